package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_sirip.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.nio.charset.Charset;

/**
 * 런처 화면.
 * 암호화에 쓰는 값을 넣어두고, 저장된 로그인 정보에 따라 설정(자동 로그인) 또는 로그인 화면으로 보낸다.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  AES/CBC IV. UTF-8로 정확히 16바이트여야 하며 서버와 같은 값이어야 한다.
        String strIV = "IV_PLACEHOLDER16";
        //  출석 실패 로그를 암호화하는 키 문자열.
        String strLogKey = "LOG_KEY_PLACEHOLDER";

        IntroInformation.getInstance().setIntroImageName(strIV.getBytes(Charset.forName("UTF-8")));
        IntroInformation.getInstance().setIntroImage(strLogKey.getBytes(Charset.forName("UTF-8")));

        UserInformation userInfo = UserInformation.getInstance(this);

        Intent intent;
        if (!TextUtils.isEmpty(userInfo.getToken())
                && !TextUtils.isEmpty(userInfo.getHomeUrl())
                && !TextUtils.isEmpty(userInfo.getCustomerUrl())) {

            ULog.i("저장된 로그인 정보 있음. 자동 로그인.");
            intent = new Intent(this, ProfSettingActivity.class);
            intent.putExtra("AUTO_LOGIN", true);

        } else {

            ULog.i("저장된 로그인 정보 없음. 로그인 화면으로 이동.");
            intent = new Intent(this, RegistUserActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
