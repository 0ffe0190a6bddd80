package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;

/**
 * 앱 사용 중에 받은 푸시 메시지를 다이얼로그 형태로 보여주는 화면.
 * 메시지 안의 링크마다 버튼을 하나씩 만든다.
 */
public class PushAlertDialogActivity extends AppCompatActivity {

    protected TextView mTitleTv;
    protected TextView mMessageTv;
    protected LinearLayout mButtonLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog_activity);

        mTitleTv = (TextView) findViewById(R.id.push_title_tv);
        mMessageTv = (TextView) findViewById(R.id.push_message_tv);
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

        //  보여주는 중에 새 푸시가 오면 새 내용으로 바꾼다.
        setIntent(intent);
        bindData(intent);
    }

    protected void bindData(Intent intent) {
        mTitleTv.setText(intent.getStringExtra("TITLE"));
        mMessageTv.setText(intent.getStringExtra("MESSAGE"));

        mButtonLL.removeAllViews();
        String[] urls = intent.getStringArrayExtra("URLS");
        if (urls == null) {
            return;
        }

        for (final String url : urls) {
            addButton(url, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(url);
                }
            });
        }
    }

    protected void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        mButtonLL.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected void openLink(String url) {
        //  메시지에서 뽑은 링크는 스킴이 없을 수 있다 (www.~).
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        CommonUtil.openWebpageByUrl(this, url);
    }
}
