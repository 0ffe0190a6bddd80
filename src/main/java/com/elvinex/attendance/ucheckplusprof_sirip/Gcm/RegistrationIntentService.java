/*
 * Fetches the current push token on IntentService's worker thread and hands it to the server
 * registration request when the user is logged in and the token differs from the last one the
 * server accepted. The SENT_TOKEN_TO_SERVER preference records the outcome: false when login data
 * is missing or an exception occurs, true when the token already matches, and for a new token it
 * is set later by GCMSendTask's response callback. A REGISTRATION_COMPLETE local broadcast is sent
 * at the end of every run and can arrive before the network request finishes.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.task.GCMSendTask;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

/**
 * 인스턴스 ID를 사용하여 토큰을 받고 서버에 토큰을 전송한다.
 */


public class RegistrationIntentService extends IntentService{

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        try  {

            // Any exception from fetching the token or from the send step lands in the catch
            // below, which records the token as not sent.
            String token = FirebaseInstanceId.getInstance().getToken();

            // 서버에 토큰 전송
            sendRegistrationToServer(token);

            ULog.e("GCM 토큰 수신 성공");

        } catch (Exception e) {
            ULog.e("onHandleIntent: Failed to complete token refresh : " + e.getMessage());

            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // 등록 처리가 끝났음을 알린다.
        Intent registrationComplete = new Intent(GCMPreferences.REGISTRATION_COMPLETE);
        // Sent on success and on failure alike, so a listener must read SENT_TOKEN_TO_SERVER to
        // learn the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * 등록 토큰을 애플리케이션 서버로 전송한다.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // sacApp2/setGcmId.do 로 GCM ID 가 전송됨.
        ULog.i("[수신된 GCM 토큰] ; " + token);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String customerUrl = CurrentUserData.getInstance().getCustomerUrl();
        String userId      = UserInformation.getInstance(this).getUserID();
        String userToken   = UserInformation.getInstance(this).getToken();
        String serverSettingGcmId = UserInformation.getInstance(this).getServerSavedGCMRegistrationToken();


        // The customer URL, user id and login token are all required; without any one of them
        // nothing is sent and the flag is reset to false.
        if (TextUtils.isEmpty(customerUrl)
                || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(userToken)) {

            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
            return;
        }

        // 새로 받은 토큰과 이전에 전송했던 토큰 비교하여, 전송 여부 결정


        if (token.equals(serverSettingGcmId)) {
            ULog.i("GCM ID가 이미 전송된 것이므로 재전송 하지 않는다 : " + serverSettingGcmId);
            sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        }else{

            GCMSendTask gcmSendTask = new GCMSendTask(this);
            // The flag is not touched here; the request's response or error callback sets it.
            gcmSendTask.sendGCMToken(customerUrl , userToken , token);

            ULog.i("GCM ID 전송시도, gcm_id : " + token);
        }

    }

}
