package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.content.Intent;
import android.view.View;

import com.elvinex.attendance.ucheckplusprof_sirip.R;

/**
 * 푸시 알림을 눌렀을 때 앱으로 들어갈지, 메시지 안의 링크를 열지 고르는 화면.
 * 링크가 없으면 바로 앱으로 들어간다.
 */
public class PushProcessSelectActivity extends PushAlertDialogActivity {

    @Override
    protected void bindData(Intent intent) {
        String[] urls = intent.getStringArrayExtra("URLS");

        //  링크가 없으면 고를 것이 없으므로 바로 앱으로.
        if (urls == null || urls.length == 0) {
            openApp();
            return;
        }

        //  앱 이름은 다이얼로그 제목줄에 이미 나오고, 알림에서는 링크만 넘어온다.
        mTitleTv.setVisibility(View.GONE);
        mMessageTv.setVisibility(View.GONE);
        mButtonLL.removeAllViews();

        //  앱으로 들어가기
        addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });

        //  링크 열기
        for (final String url : urls) {
            addButton(url, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(url);
                    finish();
                }
            });
        }
    }

    private void openApp() {
        //  세션은 인트로에서 다시 만든다.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
