package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Firebase 의 FirebaseInstanceId 대역(stubs/): 설치마다 토큰 하나를 처음 요청될 때 만들어 보관한다.
 * 새 토큰을 만들면 실제 Firebase 처럼 앱의 INSTANCE_ID_EVENT 서비스를 깨운다.
 */
public class FirebaseInstanceId {

    private static final String PREF_NAME = "firebase_instance_id";
    private static final String TOKEN_KEY = "token";
    private static final FirebaseInstanceId mInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return mInstance;
    }

    public synchronized String getToken() {
        Context context;
        try {
            // 실행 중인 앱의 Application (실제 Firebase 는 FirebaseApp 이 갖고 있다)
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(TOKEN_KEY, token).commit();
            context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName()));
        }
        return token;
    }
}
