package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Robolectric 위에서 앱을 Android 처럼 띄우고 따라가는 시험용 호스트 */
public final class AppHost {

    private AppHost() { }

    /** 메인 루퍼를 돌리며(Volley 응답은 메인 루퍼로 온다) 조건이 설 때까지 기다린다 */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 300 rounds of 50 ms, about 15 s of both real and looper time, then fails with an
        // assertion.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("기다린 조건이 서지 않음", condition.getAsBoolean());
    }

    /** 실제 시간과 Robolectric 시계를 함께 ms 만큼 보낸다 */
    public static void idle(long ms) {
        try {
            // A real sleep lets background threads progress; idling the looper then runs what they
            // posted to it.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 앞 시험이 남긴 메모리 세션을 지운다 (프로세스가 새로 뜬 것처럼) */
    public static void freshProcess() {
        // Clears only in-memory data; database rows stay.
        CurrentUserData.getInstance().clearAllData();
    }

    /** 매니페스트의 MAIN/LAUNCHER 액티비티를 시작하고, 스스로 끝나며 다른 화면을 여는 동안 따라간다 */
    public static Activity launch() throws Exception {
        // 실제 기기처럼 ANDROID_ID 가 있다 (Robolectric 은 비워 둔다)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if no launcher activity is declared; the first match is used.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return follow(start(main));
    }

    /** activity 가 끝나면서 연 화면을 차례로 띄워, 머무는 화면을 돌려준다 */
    public static Activity follow(Activity activity) throws Exception {
        while (true) {
            // Gives the activity up to 40 × 50 ms, about 2 s, to finish by itself.
            for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
                idle(50);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops on a screen that stays open, or on one that finished without starting another.
            if (!activity.isFinishing() || next == null) {
                return activity;
            }
            activity = start(next);
        }
    }

    /**
     * 런처부터 로그인 화면에서 아이디와 비밀번호를 넣고 로그인해, 성공 대화상자의 확인으로 열린 웹 홈 화면을 돌려준다.
     * (stand-in 서버가 떠 있어야 한다)
     */
    public static Activity login(String id, String password) throws Exception {
        Activity loginScreen = launch();
        ((EditText) loginScreen.findViewById(R.id.id_input_et)).setText(id);
        ((EditText) loginScreen.findViewById(R.id.password_input_et)).setText(password);
        loginScreen.findViewById(R.id.login_btn).performClick();
        // ProgressDialog is an AlertDialog, so it is excluded to wait past the loading spinner for
        // the result dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        // This expects the positive click to have started the next screen; a null intent fails
        // inside start.
        return start(shadowOf(loginScreen).getNextStartedActivity());
    }

    /** 시작된 Intent 로 그 액티비티를 띄운다 */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; an implicit intent has a null getComponent.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through creation to resumed and visible, so its views can be
        // found right away.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(50);
        return activity;
    }

    /** 대화상자의 버튼을 누른다 (버튼의 리스너는 메인 루퍼로 온다) */
    public static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(50);
    }

    public static android.app.AlertDialog waitDialog(String text) {
        waitUntil(() -> showing(text) != null);
        return showing(text);
    }

    /** 떠 있는 대화상자 중 text 를 담은 마지막 것 */
    public static android.app.AlertDialog showing(String text) {
        android.app.AlertDialog found = null;
        // Dialogs are scanned in shown order and the last match is kept, so the most recent dialog
        // containing the text wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof android.app.AlertDialog && !(d instanceof ProgressDialog)
                    && String.join("\n", texts(d.getWindow().getDecorView())).contains(text)) {
                found = (android.app.AlertDialog) d;
            }
        }
        return found;
    }

    /** 화면에 보이는 글, 떠 있는 대화상자의 글, 마지막 토스트 */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("화면: " + activity.getClass().getSimpleName() + "\n");
        sb.append("글: ").append(texts(activity.getWindow().getDecorView())).append("\n");
        // Only the most recent dialog is described.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("대화상자: ").append(texts(dialog.getWindow().getDecorView())).append("\n");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("토스트: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        }
        return sb.toString();
    }

    /** 목록의 pos 행 (보이도록 옮긴 뒤) */
    public static View row(ListView list, int pos) {
        // Rows off screen are not children, so the list scrolls first. Child indexes are relative
        // to the first visible row: first visible 3 and pos 5 give child 2.
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            idle(100);
        }
        // null if the row is still not laid out after scrolling.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Invisible or gone views are skipped with all their children, so the result matches what
        // is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
