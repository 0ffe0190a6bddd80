/*
 * Builds a settings screen with tab pages and two floating buttons. After the layout is inflated,
 * bindEvent finds the views and wires the buttons, then calls setRefreshData. setRefreshData
 * attaches a SettingPagerAdapter to the pager and tab strip. One button switches to beacon
 * advertise mode. The other wipes stored user data from the shared singletons and two SQLite
 * databases, then returns to the intro screen. disableProfAttend and enableProfAttend pass through
 * to the adapter only once setRefreshData has created it.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.BLEAdvertiseModeActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.SettingPagerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.Setting;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.melnykov.fab.FloatingActionButton;

public class ProfSettingFragment extends BaseFragment {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * mFab triggers the full data wipe, and mBeaconMode opens the beacon mode confirmation.
     */
    private FloatingActionButton mFab, mBeaconMode;
    private SettingPagerAdapter mSettingPagerAdapter;
    /**
     * Set true and reset to false inside one synchronous setRefreshData run, so it only stops a
     * nested call made while the adapter and tabs are being set up.
     */
    private boolean mProcessLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so it is returned unattached and the fragment
        // framework adds it to the container.
        View v = inflater.inflate(R.layout.prof_setting_fragment, null);
        bindEvent(v);
        return v;
    }


    private void bindEvent(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.setting_viewpager);
        mTabLayout = (TabLayout) v.findViewById(R.id.setting_sliding_tabs);
        mFab = (FloatingActionButton) v.findViewById(R.id.write_floating_btn);
        mBeaconMode = (FloatingActionButton) v.findViewById(R.id.beacon_mode_floating_btn);

        /**
            Disable_Virtual_Beacon_Mode_YN의 값을 기반으로 가변적으로 화면에 표시.
         */
        if(!TextUtils.isEmpty(CurrentUserData.getInstance().getDisableVirtualBeaconModeYN()) &&
                !CurrentUserData.getInstance().getDisableVirtualBeaconModeYN().equalsIgnoreCase("Y")){
            // The button shows only when the flag is non-empty and not "Y" in any case: "N" shows
            // it, while "y", "" or null hide it.
            mBeaconMode.setVisibility(FloatingActionButton.VISIBLE);
            mBeaconMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty token means no signed-in account, so a toast is shown instead of
                    // the dialog.
                    if (!TextUtils.isEmpty(CurrentUserData.getInstance().getToken())) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle(getString(R.string.dialog_tag));
                        alert.setMessage(getString(R.string.ptp_mode_change_confirm_msg));
                        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(getContext(), BLEAdvertiseModeActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an instance already in the back
                                // stack and drops the activities above it, instead of stacking a
                                // second copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel_btn), null);
                        // Showing a dialog on a finishing activity can fail because its window is
                        // going away, so the dialog is skipped then.
                        if (!getActivity().isFinishing())
                            alert.show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.switching_attend_list_warn_login_first), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else{
            // The hidden button gets no click listener.
            mBeaconMode.setVisibility(FloatingActionButton.GONE);
        }
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(getString(R.string.dialog_tag));
                alert.setMessage(getString(R.string.remove_all_user_data_warning));
                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any exception from the wipe, including a bad db_version string, is only
                        // logged, so the user stays on this screen.
                        try {
                            removeAllUserData();
                        } catch (Exception e) {
                            ULog.e("failed to remove all user data : " + e.getMessage());
                        }
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel_btn), null);
                if (!getActivity().isFinishing())
                    alert.show();
            }
        });
        // Must run after the views are found, because setRefreshData uses mViewPager and
        // mTabLayout.
        setRefreshData();
    }

    /**
     * 전자출강 탭을 노출하지 않음.
     */
    public void disableProfAttend() {
        // Before setRefreshData has run the adapter is null and the call does nothing.
        if (mSettingPagerAdapter != null) {
            ULog.e("전자 출강 체크 메뉴를 노출하지 않습니다.");
            mSettingPagerAdapter.hiddenProfAttend();
        }
    }

    /**
     * 전자출강 메뉴를 노출하도록
     */
    public void enableProfAttend() {
        if (mSettingPagerAdapter != null) {
            ULog.e("전자 출강 체크 메뉴를 노출합니다.");
            mSettingPagerAdapter.showProfAttend();
        }
    }
    /**
     * Class Data Clear.
     * <p>전체 유저 데이터 삭제 및 DB데이터 모두 삭제</P>
     */
    private void removeAllUserData() {
        // Share preferences data clear
        CurrentUserData.getInstance().clearAllData();
        // In-memory and preference data are cleared first, then the two database files.
        UserInformation.getInstance(getContext()).clearData();
        Setting.getInstance(getContext()).clearData();

        // SQLite DB data clear
        ProfSQLiteHelper db_token = new ProfSQLiteHelper(getContext(), "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));
        // getWritableDatabase opens or creates "user_token_list" at the version parsed from the
        // db_version string resource; a result of false is only logged.
        if (db_token.deleteAllUserTokenData(db_token.getWritableDatabase())) {
            ULog.i("user token db is cleared successfully");
        } else {
            ULog.e("user token db is cleared fail!");
        }
        // Each helper is closed right after use, because these helpers are local and not kept.
        db_token.close();

        // The same steps run again for the separate "user_univ_list" database.
        ProfSQLiteHelper db_univ = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));
        if (db_univ.deleteAllUserUnivData(db_univ.getWritableDatabase())) {
            ULog.i("user univ db is cleared successfully");
        } else {
            ULog.e("user univ db is cleared fail!");
        }
        db_univ.close();
        Intent intent = new Intent(getContext(), IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing the host activity keeps the back button from returning to a screen whose data
        // is gone.
        getActivity().finish();
    }

    /**
     * 세팅 데이터 Refresh를 위한 데이터 셋팅 함수.
     */
    public void setRefreshData() {
        if(!mProcessLock) {
            mProcessLock = true;
            // A new adapter is built on each call and replaces the field, so later enable and
            // disable calls act on the newest one.
            mSettingPagerAdapter = new SettingPagerAdapter(getActivity().getSupportFragmentManager(), getContext());
            mViewPager.setAdapter(mSettingPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                // The listener reads mSettingPagerAdapter when a page is selected, so it targets
                // whichever adapter is current at that moment.
                @Override
                public void onPageSelected(int position) {
                    // the Bluetooth RSSI scan only runs while page 2 is shown
                    if (position != 2) {
                        // Moving to any page other than index 2 stops the scan; selecting page 2
                        // starts nothing from here.
                        mSettingPagerAdapter.stopBluetoothRSSIScan();
                    }
                }
            });
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // setupWithViewPager builds the tabs from the adapter's pages, so it must follow
            // setAdapter.
            mTabLayout.setupWithViewPager(mViewPager);

            mProcessLock = false;
        }
    }
}
