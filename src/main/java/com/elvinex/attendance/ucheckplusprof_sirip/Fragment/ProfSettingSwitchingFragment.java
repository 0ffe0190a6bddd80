/*
 * Lists saved account entries from the "user_token_list" SQLite database and lets the user switch
 * to one or delete one. A ProfSQLiteHelper is opened in onCreateView and closed in onDestroyView,
 * and setList uses it to reload every row and rebuild the RecyclerView adapter. An empty result
 * sends the user to RegistUserActivity instead. Switching copies the chosen entry's fields into
 * CurrentUserData and then into UserInformation, and restarts the app in SitinWebViewActivity as a
 * fresh task. Deleting removes the row keyed by customer code and user number, then either goes to
 * registration when no rows remain or rebuilds the list.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.SwitchingListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.SimpleDividerItemDecoration;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;

import java.util.ArrayList;

public class ProfSettingSwitchingFragment extends BaseFragment {

    /**
     * The fragment owns this helper from onCreateView until onDestroyView, so it exists only while
     * the view does.
     */
    private ProfSQLiteHelper mProfDBHelper;
    private RecyclerView mSwitchingLv;
    private SwitchingListAdapter mSwitchingListAdapter;
    /**
     * Holds the rows read by the most recent database load, and setList or the delete handler
     * replaces it.
     */
    private ArrayList<SwitchingItem> mSwitchingItemArr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is created before bindEvent, because bindEvent calls setList and setList
        // reads from it.
        mProfDBHelper = new ProfSQLiteHelper(getContext(), "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));

        View v = inflater.inflate(R.layout.prof_setting_switching_fragment, null);
        bindEvent(v);
        return v;
    }

    private void bindEvent(View v) {
        mSwitchingLv = (RecyclerView) v.findViewById(R.id.prof_switching_lv);
        setList();
    }

    public void setList() {
        ULog.e("내부 데이터베이스로부터 사용자 대학 정보를 모두 가져온다.");
        // Every stored token row is read again on each call, so the list always matches the
        // database.
        mSwitchingItemArr = mProfDBHelper.getTokenDataFromSQLite(mProfDBHelper.getReadableDatabase());
        ULog.e("스위칭 아이템 사이즈 : " + mSwitchingItemArr.size());

        // With no saved entries the activity is replaced by registration, and no adapter is
        // attached.
        if (mSwitchingItemArr.size() == 0) {
            moveToRegistUser();
        } else {

            // A new adapter and listener are built on every setList call, including the one that
            // follows a delete.
            mSwitchingListAdapter = new SwitchingListAdapter(mSwitchingItemArr, getContext());
            mSwitchingListAdapter.setOnSwitchingListEventListener(new SwitchingListAdapter.OnSwitchingListEventListener() {
                @Override
                public void onListItemSelected(int position, int subPosition, SwitchingItem item) {
                    // Tapping a row does the same as pressing its swap button, and
                    // non-ProfSwitchingItem items are ignored.
                    if (item != null && item instanceof ProfSwitchingItem) {
                        onSwapBtnClicked(position, subPosition, item);
                    }
                }

                @Override
                public void onSwapBtnClicked(int position, int subPosition, SwitchingItem item) {
                    if (item != null && item instanceof ProfSwitchingItem) {
                        final ProfSwitchingItem pItem = (ProfSwitchingItem) item;

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.dialog_tag));
                        // The message format gets the customer name first, then the user number.
                        alert.setMessage(String.format(getString(R.string.switching_swap_confirm_tag), pItem.customer_name, pItem.user_no));
                        alert.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // CurrentUserData is filled first, and UserInformation below reads
                                // each value back from it, so both end up with the same fifteen
                                // fields.
                                CurrentUserData currentUser = CurrentUserData.getInstance();
                                currentUser.setUserId(pItem.user_id);
                                currentUser.setCustomerCode(pItem.customer_code);
                                currentUser.setCustomerName(pItem.customer_name);
                                currentUser.setCustomerEName(pItem.customer_ename);
                                currentUser.setCustomerUrl(pItem.customer_url);
                                currentUser.setHomeUrl(pItem.home_url);
                                currentUser.setToken(pItem.token);
                                currentUser.setRole(pItem.role);
                                currentUser.setUserName(pItem.user_name);
                                currentUser.setUserNo(pItem.user_no);
                                currentUser.setKakaoPfYN(pItem.kakao_pf_yn);
                                currentUser.setKakaoPfUrl(pItem.kakao_pf_url);
                                currentUser.setFingerprintUseYN(pItem.fingerprint_use_yn);
                                currentUser.setAuthcodeUseYN(pItem.authcode_use_yn);
                                currentUser.setDisableVirtualBeaconModeYN(pItem.disable_virtual_beacon_mode_yn);

                                // Every value is copied from currentUser rather than from pItem,
                                // so adding a field means adding it in both blocks.
                                UserInformation uInfo = UserInformation.getInstance(getActivity());
                                uInfo.setUserID(currentUser.getUserId());
                                uInfo.setToken(currentUser.getToken());
                                uInfo.setUserName(currentUser.getUserName());
                                uInfo.setRole(currentUser.getRole());
                                uInfo.setUserNo(currentUser.getUserNo());
                                uInfo.setCustomerCode(currentUser.getCustomerCode());
                                uInfo.setCustomerName(currentUser.getCustomerName());
                                uInfo.setCustomerEName(currentUser.getCustomerEName());
                                uInfo.setCustomerUrl(currentUser.getCustomerUrl());
                                uInfo.setHomeUrl(currentUser.getHomeUrl());
                                uInfo.setKakaoPfYN(currentUser.getKakaoPfYN());
                                uInfo.setKakaoPfUrl(currentUser.getKakaoPfUrl());
                                uInfo.setFingerprintUseYN(currentUser.getFingerprintUseYN());
                                uInfo.setAuthcodeUseYN(currentUser.getAuthcodeUseYN());
                                uInfo.setDisableVirtualBeaconModeYN(currentUser.getDisableVirtualBeaconModeYN());

                                Intent intent = new Intent(getContext(), SitinWebViewActivity.class);
                                // NEW_TASK with CLEAR_TASK drops every activity in the current
                                // task, so the web view starts on a clean stack under the new
                                // account.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // The fade and hold animations replace the default transition, and
                                // finish runs after startActivity so the new screen is already
                                // queued.
                                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                                getActivity().finish();
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel_btn), null);
                        alert.create().show();
                    }
                }

                @Override
                public void onDeleteBtnClicked(int position, int subPosition, SwitchingItem item) {
                    if (item != null && item instanceof ProfSwitchingItem) {
                        final ProfSwitchingItem pItem = (ProfSwitchingItem) item;
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.dialog_tag));
                        alert.setMessage(String.format(getString(R.string.switching_delete_confirm_tag), pItem.customer_name, pItem.user_no));
                        alert.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete is keyed on customer_code plus user_no, and a false
                                // result shows the failure toast and leaves the data as it was.
                                if (mProfDBHelper.deleteUserTokenData(mProfDBHelper.getWritableDatabase(), pItem.customer_code, pItem.user_no)) {
                                    Toast.makeText(getContext(), getString(R.string.switching_deleted_successfully_tag), Toast.LENGTH_SHORT).show();
                                    // The rows are reloaded only to check whether any remain, and
                                    // the early return skips setList because the activity is being
                                    // replaced.
                                    mSwitchingItemArr = mProfDBHelper.getTokenDataFromSQLite(mProfDBHelper.getReadableDatabase());
                                    if (mSwitchingItemArr.size() == 0) {
                                        moveToRegistUser();
                                        return;
                                    }
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.switching_deleted_failed_tag), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after a successful delete that leaves rows, and after a
                                // failed one, and both reread the database and rebuild the
                                // adapter.
                                setList();
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel_btn), null);
                        if (!getActivity().isFinishing())
                            alert.show();
                    }
                }
            });

            // 구분선은 어댑터가 아직 없는 첫 setList 에서만 붙여, 삭제 뒤 다시 불려도 겹치지 않는다
            if (mSwitchingLv.getAdapter() == null) {
                mSwitchingLv.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
            }
            // The layout manager and animator are replaced on each call, along with the adapter.
            mSwitchingLv.setLayoutManager(new LinearLayoutManager(getContext()));
            mSwitchingLv.setItemAnimator(new DefaultItemAnimator());
            // Setting the adapter here makes getAdapter non-null, which keeps later setList calls
            // from adding the divider again.
            mSwitchingLv.setAdapter(mSwitchingListAdapter);
        }
    }

    /**
     * 초기 사용자 등록 화면으로 이동 하는 함수.
     *
     * @see RegistUserActivity
     */
    private void moveToRegistUser() {
        Intent intent = new Intent(getContext(), RegistUserActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a registration screen already in the back stack, and
        // finish removes this screen so back does not return to an empty list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After closing, the field is set to null so the closed helper is not reused; the next
        // onCreateView makes a new one.
        if (mProfDBHelper != null) {
            mProfDBHelper.close();
            mProfDBHelper = null;
        }
    }
}
