package com.elvinex.attendance.ucheckplusprof_sirip.Gcm;

/**
 * FCM 관련 설정 키 상수.
 */

public class GCMPreferences {

    /**
     * Key under which other components can listen for the local broadcast marking the end of a
     * registration attempt.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Boolean preference key: true only after the server confirmed this token or it matched the
     * stored one; failures reset it to false.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
