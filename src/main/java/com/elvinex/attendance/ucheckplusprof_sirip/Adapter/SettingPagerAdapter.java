/*
 * Feeds the settings screen's ViewPager with tabs. The title array sets the page count, which is
 * one tab titled by setting_tab1_tag. getItem builds a new fragment for the position and remembers
 * the last one it built in mFragment, so stopBluetoothRSSIScan can stop a beacon scan on it.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.BeaconScanFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfSettingAttendListFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfSettingSwitchingFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.R;

public class SettingPagerAdapter extends FragmentPagerAdapter {

	private int mPageCount;
	private String [] mTabTitle;
	private Context mContext;
	private Fragment mFragment;

	public SettingPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
		mTabTitle = new String[]{mContext.getString(R.string.setting_tab1_tag)};
		// The page count is derived from the title array's length, here 1.
		mPageCount = mTabTitle.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Fragment getItem(int position) {
		return findFragmentFromPosition(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabTitle[position];
	}

	/**
	 * Both this method and showProfAttend rebuild the same one-title array, reset the count and
	 * redraw the pager.
	 */
	public void hiddenProfAttend(){
		mTabTitle = new String[]{mContext.getString(R.string.setting_tab1_tag)};
		mPageCount = mTabTitle.length;
		notifyDataSetChanged();
	}

	public void showProfAttend(){
		mTabTitle = new String[]{mContext.getString(R.string.setting_tab1_tag)};
		mPageCount = mTabTitle.length;
		notifyDataSetChanged();
	}

	/**
	 * Position 0 gives ProfSettingSwitchingFragment, 1 ProfSettingAttendListFragment, 2
	 * BeaconScanFragment, and any other position a blank Fragment. Each call makes a new instance
	 * and overwrites mFragment.
	 */
	private Fragment findFragmentFromPosition(int position) {
		switch(position){
			case 0:
				mFragment = new ProfSettingSwitchingFragment();
				break;
			case 1:
				mFragment = new ProfSettingAttendListFragment();
				break;
			case 2:
				mFragment = new BeaconScanFragment();
				break;
			default:
				mFragment = new Fragment();
				break;
		}
		return mFragment;
	}

	/**
	 * Acts only when the most recently created fragment is a BeaconScanFragment that is still
	 * attached; in every other case nothing happens.
	 */
	public void stopBluetoothRSSIScan() {
		if (mFragment != null) {
			if (mFragment.isAdded() && mFragment instanceof BeaconScanFragment) {
				((BeaconScanFragment)mFragment).stopScanningProc();
			}
		}
	}

}
