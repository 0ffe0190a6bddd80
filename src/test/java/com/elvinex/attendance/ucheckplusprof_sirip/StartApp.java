package com.elvinex.attendance.ucheckplusprof_sirip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * README 의 시작 명령: stand-in 서버를 띄우고 런처부터 앱을 시작해 머무는 화면을 출력하고 target/start.png 로 저장한다.
 * (시험이 아니다: mvn test 의 기본 대상 이름이 아니며 -Dtest=StartApp 으로만 돈다)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        try {
            Activity activity = AppHost.launch();
            System.out.println(AppHost.describe(activity));

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("그림: target/start.png");
        } finally {
            StubServer.stop();
        }
    }
}
