/*
 * When the push token is refreshed, starts RegistrationIntentService, which reads the new token
 * and sends it to the customer server.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 *  FCM Instance Token Service
 */



public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }



}
