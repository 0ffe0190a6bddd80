/*
 * Wraps the private "Setting" preferences file and the device ANDROID_ID behind one shared
 * instance. Every getInstance call replaces the stored Context and preferences handle with the
 * caller's, so getAndroidID and clearData use the most recently passed context.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * @설정정보
 */

public class Setting {

    private SharedPreferences mSharedPref=null;
    private Context mContext=null;
    private static Setting mInstance = null;

    private Setting() { }

    public static Setting getInstance(Context context) {

        if( mInstance == null )
            mInstance = new Setting();

        mInstance.mContext = context;
        mInstance.mSharedPref = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        return mInstance;
    }

    //단말의 ANDROID_ID를 얻어온다. 실패하면 null
    public String getAndroidID()
    {
        String android_id = null;
        try {

            // Any exception is swallowed, so the method returns null instead of throwing.
            android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        } catch (Exception e) { }

        return android_id;
    }

    public void clearData()
    {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.clear();
        // apply clears the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }
}
