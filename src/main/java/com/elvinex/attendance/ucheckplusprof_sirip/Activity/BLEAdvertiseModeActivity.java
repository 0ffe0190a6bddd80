package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.BLEAdvertiseModeFragment;

/**
 * 가상 비콘(PTP) 모드 화면
 */
public class BLEAdvertiseModeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            setContentFragment(new BLEAdvertiseModeFragment());
        }
    }
}
