package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

/**
 * 푸시 알림을 눌렀을 때 앱으로 들어갈지, 메시지 안의 링크를 열지 고르는 화면.
 * 링크가 없으면 바로 앱으로 들어간다.
 */
public class PushProcessSelectActivity extends AppCompatActivity {

    private LinearLayout mButtonLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog_activity);

        //  앱 이름은 다이얼로그 제목줄에 이미 나온다.
        findViewById(R.id.push_title_tv).setVisibility(View.GONE);
        findViewById(R.id.push_message_tv).setVisibility(View.GONE);
        mButtonLL = (LinearLayout) findViewById(R.id.push_button_ll);

        findViewById(R.id.push_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        bindData(intent);
    }

    private void bindData(Intent intent) {
        String[] urls = intent.getStringArrayExtra("URLS");

        //  링크가 없으면 고를 것이 없으므로 바로 앱으로.
        if (urls == null || urls.length == 0) {
            openApp();
            return;
        }

        mButtonLL.removeAllViews();

        //  앱으로 들어가기
        Button appBtn = new Button(this);
        appBtn.setText(getString(R.string.ok));
        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });
        addButton(appBtn);

        //  링크 열기
        for (final String url : urls) {
            Button linkBtn = new Button(this);
            linkBtn.setText(url);
            linkBtn.setAllCaps(false);
            linkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(url);
                    finish();
                }
            });
            addButton(linkBtn);
        }
    }

    private void addButton(Button button) {
        mButtonLL.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void openApp() {
        //  세션은 인트로에서 다시 만든다.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openLink(String url) {
        //  메시지에서 뽑은 링크는 스킴이 없을 수 있다 (www.~).
        if (!url.contains("://")) {
            url = "http://" + url;
        }

        try {
            CommonUtil.openWebpageByUrl(this, url);
        } catch (Exception e) {
            ULog.e("[오류] 링크 열기 실패 : " + url);
        }
    }
}
