/*
 * Holds the signed-in user's session and company values in memory through one shared instance,
 * created the first time getInstance is called. Nothing here is written to storage, so values last
 * until clearAllData runs or the process ends. Every field except the two trailing flags starts as
 * null, and those two start as "". clearAllData resets the fields and drops the static reference.
 * The next getInstance then builds a new object, while any caller still holding the old reference
 * sees the emptied one.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Model;

/**
 * @ 앱에서 사용되는 사용자 정보
 */

public class CurrentUserData {
    /**
     * Created on the first getInstance call and set back to null by clearAllData, which makes the
     * following getInstance create a fresh object.
     */
    private static CurrentUserData mInstance = null;
    /**
     * Getters for these fields return null until a setter has stored a value, and again after
     * clearAllData.
     */
    private String token = null;                                        //토큰
    private String user_id = null;                                   //id
    private String user_name = null;                                  //사용자명
    private String role = null;                                       //역할
    private String user_no = null;                                  //사용자번호
    private String customer_code = null;
    private String customer_name = null;
    private String customer_ename = null;
    private String customer_url = null;
    private String mobile_open_yn = null;
    private String customer_contacts = null;
    private String home_url = null;
    private String kakao_pf_yn = null;
    private String kakao_pf_url = null;
    private String fingerprint_use_yn = null;                          //지문사용 여부
    private String authcode_use_yn = null;

    /**
     * These two flags start as "" and clearAllData restores "", so unlike the fields above their
     * getters do not return null unless a caller explicitly sets null.
     */
    private String disable_virtual_beacon_mode_yn = "";                 //가상 비컨모드 비활성화 여부
    private String allow_all_time_attending_yn = "";                    //모든시간에 출퇴근가능

    public String getCustomerCode() { return customer_code; }
    public void setCustomerCode(String customer_code) { this.customer_code = customer_code; }

    public String getCustomerName() { return this.customer_name; }
    public void setCustomerName(String customer_name) { this.customer_name = customer_name; }

    public String getCustomerEName() { return this.customer_ename; }
    public void setCustomerEName(String customer_ename) { this.customer_ename = customer_ename; }

    public String getCustomerUrl() { return this.customer_url; }
    public void setCustomerUrl(String customer_url) { this.customer_url = customer_url; }

    public String getMobileOpenYN() { return this.mobile_open_yn; }
    public void setMobileOpenYN(String mobile_open_yn) { this.mobile_open_yn = mobile_open_yn; }

    public String getCustomerContacts() { return this.customer_contacts; }
    public void setCustomerContacts(String customer_contacts) { this.customer_contacts = customer_contacts; }

    public String getHomeUrl() { return this.home_url; }
    public void setHomeUrl(String home_url) { this.home_url = home_url; }

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {return this.user_name;}
    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getRole() { return this.role; }
    public void setRole(String role) { this.role = role; }

    public String getUserNo() { return this.user_no; }
    public void setUserNo(String user_no) { this.user_no = user_no; }

    public String getUserId() { return this.user_id; }
    public void setUserId(String user_id) { this.user_id = user_id; }

    //가상비콘모드 비활성화 여부 설정
    public String getDisableVirtualBeaconModeYN() { return this.disable_virtual_beacon_mode_yn; }
    public void setDisableVirtualBeaconModeYN(String disable_virtual_beacon_mode_yn) {
        this.disable_virtual_beacon_mode_yn = disable_virtual_beacon_mode_yn;
    }

    //Pagekakao 사용여부 설정
    public void setKakaoPfYN(String kakao_pf_yn) { this.kakao_pf_yn = kakao_pf_yn; }
    public String getKakaoPfYN() { return this.kakao_pf_yn; }

    //Pagekakao url 설정
    public void setKakaoPfUrl(String kakao_pf_url) { this.kakao_pf_url = kakao_pf_url; }
    public String getKakaoPfUrl() { return this.kakao_pf_url; }

    public void setFingerprintUseYN(String fingerprint_use_yn) { this.fingerprint_use_yn = fingerprint_use_yn; }
    public String getFingerprintUseYN() {
        return this.fingerprint_use_yn;
    }

    //인증코드 설정
    public void setAuthcodeUseYN(String authcode_use_yn) { this.authcode_use_yn = authcode_use_yn; }

    public String getAllowAllTimeAttendingYN() {
        return allow_all_time_attending_yn;
    }
    public void setAllowAllTimeAttendingYN(String allow_all_time_attending_yn) {
        this.allow_all_time_attending_yn = allow_all_time_attending_yn;
    }

    public String getAuthcodeUseYN() { return this.authcode_use_yn; }

    /**
     * Builds the object only when the static reference is null, so every caller shares the same
     * instance until clearAllData drops it.
     */
    public static CurrentUserData getInstance() {
        if( mInstance == null )
            mInstance = new CurrentUserData();

        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CurrentUserData() {}

    /**
     * Resets each of the eighteen fields to its declared starting value before releasing the
     * shared reference, so any new field must also be reset here to be cleared.
     */
    public void clearAllData() {
        this.token = null;
        this.user_name = null;
        this.role = null;
        this.user_no = null;
        this.customer_code = null;
        this.customer_name = null;
        this.customer_ename = null;
        this.customer_url = null;
        this.mobile_open_yn = null;
        this.customer_contacts = null;
        this.home_url = null;
        this.user_id = null;
        this.kakao_pf_yn = null;
        this.kakao_pf_url = null;
        this.fingerprint_use_yn = null;
        this.authcode_use_yn = null;
        this.disable_virtual_beacon_mode_yn = "";
        this.allow_all_time_attending_yn = "";
        // The fields are cleared first because callers that cached the old instance keep using it;
        // after this line they hold an empty object that getInstance no longer returns.
        mInstance = null;
    }
}
