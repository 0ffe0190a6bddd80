/*
 * Persists user and company profile values as strings in the private "UserData" SharedPreferences
 * file, one key per value. Access goes through a shared instance whose preferences handle is
 * refreshed on every getInstance call. Each setter writes with apply, so the next getter sees the
 * change at once while the disk write finishes in the background. Getters return null when a key
 * was never stored, except getNoMoreGlobalNotifyNo, which returns "". addNoMoreGlobalNotifyNo
 * keeps a ";"-separated list of notice numbers, and clearData removes every key in the file.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.Arrays;

/**
 * @사용자 개인정보
 */

public class UserInformation {

    private SharedPreferences mSharedPref=null;
    private static UserInformation mInstance = null;

    private UserInformation() { }

    public static UserInformation getInstance(Context context) {

        if( mInstance == null )
            mInstance = new UserInformation();

        // Reassigned on every call; because the constructor is private, any instance reached
        // through getInstance has a non-null handle.
        mInstance.mSharedPref = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);

        return mInstance;
    }

    //토큰값을 설정한다.
    private static final String TOKEN_KEY = "Token";
    /**
     * Returns null when nothing is stored; passing null to a setter removes the key, so the getter
     * falls back to that null default again.
     */
    public String getToken() { return mSharedPref.getString(TOKEN_KEY, null); }
    public void setToken(String value) { mSharedPref.edit().putString(TOKEN_KEY, value).apply(); }

    private static final String HOMEURL_KEY = "HomeUrl";
    public String getHomeUrl() { return mSharedPref.getString(HOMEURL_KEY, null); }
    public void setHomeUrl(String value) { mSharedPref.edit().putString(HOMEURL_KEY, value).apply(); }

    //역할을 설정한다.
    private static final String ROLE_KEY = "Role";
    public String getRole() {
        return mSharedPref.getString(ROLE_KEY, null);
    }
    public void setRole(String value) {
        mSharedPref.edit().putString(ROLE_KEY, value).apply();
    }

    //사용자 아이디를 설정한다.
    private static final String USER_ID_KEY = "UserID";
    public String getUserID() { return mSharedPref.getString(USER_ID_KEY, null); }
    public void setUserID(String value) {mSharedPref.edit().putString(USER_ID_KEY, value).apply(); }

    //사용자 번호를 설정한다.
    private static final String USER_NO_KEY = "UserNo";
    public String getUserNo() { return mSharedPref.getString(USER_NO_KEY, null); }
    public void setUserNo(String value) { mSharedPref.edit().putString(USER_NO_KEY, value).apply(); }

    //사용자 명을 설정한다.
    private static final String USER_NAME_KEY = "UserName";
    public String getUserName() { return mSharedPref.getString(USER_NAME_KEY, null); }
    public void setUserName(String value) { mSharedPref.edit().putString(USER_NAME_KEY, value).apply(); }

    //발송이 완료된 푸시토큰 설정
    private static final String SERVER_SAVED_GCM_REGISTRATION_TOKEN_KEY = "ServerSavedGCDRegistrationToken";
    public String getServerSavedGCMRegistrationToken() { return mSharedPref.getString(SERVER_SAVED_GCM_REGISTRATION_TOKEN_KEY, null); }
    public void setServerSavedGCMRegistrationToken(String value) { mSharedPref.edit().putString(SERVER_SAVED_GCM_REGISTRATION_TOKEN_KEY, value).apply(); }

    //기업코드
    private static final String CUSTOMER_CODE_KEY = "CustomerCode";
    public void setCustomerCode(String value) {
        mSharedPref.edit().putString(CUSTOMER_CODE_KEY, value).apply();
    }
    public String getCustomerCode() { return mSharedPref.getString(CUSTOMER_CODE_KEY, null); }

    //기업명
    private static final String CUSTOMER_NAME_KEY = "CustomerName";
    public void setCustomerName(String value) {
        mSharedPref.edit().putString(CUSTOMER_NAME_KEY, value).apply();
    }
    public String getCustomerName() { return mSharedPref.getString(CUSTOMER_NAME_KEY, null); }

    //기업명[영문]
    private static final String CUSTOMER_ENAME_KEY = "CustomerEName";
    public void setCustomerEName(String value) {
        mSharedPref.edit().putString(CUSTOMER_ENAME_KEY, value).apply();
    }
    public String getCustomerEName() { return mSharedPref.getString(CUSTOMER_ENAME_KEY, null); }

    //기업 url
    private static final String CUSTOMER_URL_KEY = "CustomerUrl";
    public void setCustomerUrl(String value) {
        mSharedPref.edit().putString(CUSTOMER_URL_KEY, value).apply();
    }
    public String getCustomerUrl() { return mSharedPref.getString(CUSTOMER_URL_KEY, null); }

    //카카오톡 비즈계정 사용 여부
    private static final String KAKAO_PF_YN_KEY = "KakaoPfYN";
    public void setKakaoPfYN(String value) {mSharedPref.edit().putString(KAKAO_PF_YN_KEY, value).apply();}
    public String getKakaoPfYN() { return mSharedPref.getString(KAKAO_PF_YN_KEY, null); }

    //카카오톡 비즈계정 주소
    private static final String KAKAO_PF_URL_KEY = "KakaoPfUrl";
    public void setKakaoPfUrl(String value) {mSharedPref.edit().putString(KAKAO_PF_URL_KEY, value).apply();}
    public String getKakaoPfUrl() { return mSharedPref.getString(KAKAO_PF_URL_KEY, null); }

    //지문사용 여부
    private static final String FINGERPRINT_USE_YN_KEY = "FingerprintUseYN";
    public void setFingerprintUseYN(String value) {
        mSharedPref.edit().putString(FINGERPRINT_USE_YN_KEY, value).apply();
    }
    public String getFingerprintUseYN() {
        return mSharedPref.getString(FINGERPRINT_USE_YN_KEY, null);
    }

    //인증코드사용 여부
    private static final String AUTHCODE_USE_YN_KEY = "AuthcodeUseYN";
    public void setAuthcodeUseYN(String value) {
        mSharedPref.edit().putString(AUTHCODE_USE_YN_KEY, value).apply();
    }
    public String getAuthcodeUseYN() {
        return mSharedPref.getString(AUTHCODE_USE_YN_KEY, null);
    }

    //가상비콘모드 비활성화 여부
    private static final String DISABLE_VIRTUAL_BEACON_MODE_YN_KEY = "DisableVirtualBeaconModeYN";
    public void setDisableVirtualBeaconModeYN(String value) {
        mSharedPref.edit().putString(DISABLE_VIRTUAL_BEACON_MODE_YN_KEY, value).apply();
    }
    public String getDisableVirtualBeaconModeYN() {
        return mSharedPref.getString(DISABLE_VIRTUAL_BEACON_MODE_YN_KEY, null);
    }

    //전역알람 그만받기 설정 (";"로 구분해 누적 저장)
    private static final String NO_MORE_GLOBAL_NOTIFY_NO_KEY = "NoMoreGlobalNotifyNo";
    /**
     * Reads the current list and appends only unseen numbers. With "3;7" stored, adding "9" stores
     * "3;7;9", while adding "7" rewrites "3;7" unchanged. When nothing is stored yet, value is
     * saved as the whole list.
     */
    public void addNoMoreGlobalNotifyNo(String value) {
        String nowNoMoreGlobalNotifyNo = getNoMoreGlobalNotifyNo();
        if(!TextUtils.isEmpty(nowNoMoreGlobalNotifyNo)) {
            // Splitting before the contains check compares whole entries, so with "12" stored,
            // adding "1" is still appended rather than matched as a substring.
            if ( !Arrays.asList(nowNoMoreGlobalNotifyNo.split(";")).contains(value) ) {
                nowNoMoreGlobalNotifyNo = nowNoMoreGlobalNotifyNo + ";" + value;
                value = nowNoMoreGlobalNotifyNo;
            } else {
                value = nowNoMoreGlobalNotifyNo;
            }
        }
        mSharedPref.edit().putString(NO_MORE_GLOBAL_NOTIFY_NO_KEY, value).apply();
    }
    public String getNoMoreGlobalNotifyNo() {
        // Defaults to "" instead of null so addNoMoreGlobalNotifyNo and other callers can test or
        // split it without a null check.
        return mSharedPref.getString(NO_MORE_GLOBAL_NOTIFY_NO_KEY,"");
    }

    public void clearData()
    {
        // Removes every key in the "UserData" file, including the notice list; the separate
        // "Setting" file is not affected.
        ULog.e("데이터 초기화됨");
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.clear();
        editor.apply();
    }
}
