package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.RegistUnivFragment;

/**
 * 대학 등록 화면
 */
public class RegistUnivActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            setContentFragment(new RegistUnivFragment());
        }
    }
}
