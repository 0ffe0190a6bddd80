/*
 * Shows a list of universities fetched from a server, lets the user filter it by name and pick
 * one, then stores the pick in SQLite, saves its home URL and moves on to RegistUserActivity.
 * onCreateView wires the views and adapter, then calls setUnivList, which sends
 * requestCustomerList; the response fills mRegistUnivItems, sorts it and copies it into
 * mRegistUnivAllItems, which searchCustomerInResult filters. A tap on a list row writes the name
 * into the input box, whose TextWatcher re-runs the filter. mProcessLock is set when a load starts
 * and cleared only in dismissLoadingDialog, so a second load cannot start while one is running.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.RegistUnivListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.RegistUnivListItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistUnivFragment extends BaseFragment{
    private EditText mUnivInputEt;
    private ImageView mUnivSearchBtnIv;
    private Button mRegistUnivBtn;
    private RecyclerView mUnivListLv;

    /**
     * Full sorted list from the last successful response; the filter always reads from this, so
     * clearing the keyword can restore every entry.
     */
    private ArrayList<RegistUnivListItem> mRegistUnivAllItems;
    /**
     * List handed to the adapter's constructor; responses are written here first, and the register
     * button looks here for the selected entry.
     */
    private ArrayList<RegistUnivListItem> mRegistUnivItems;
    private RegistUnivListAdapter mUnivListAdapter;

    private ProgressDialog mLoadingDialog;
    /**
     * True from the moment setUnivList starts a request until dismissLoadingDialog runs.
     */
    private boolean mProcessLock;
    public RegistUnivFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindEvent must run before anything below, since every view field it assigns is used
        // right after.
        View rootView = inflater.inflate(R.layout.regist_univ_fragment, null);

        bindEvent(rootView);

        mRegistUnivAllItems = new ArrayList<>();
        mRegistUnivItems = new ArrayList<>();

        mUnivListAdapter = new RegistUnivListAdapter(mRegistUnivItems, getContext());

        mUnivListLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mUnivListLv.setItemAnimator(new DefaultItemAnimator());
        mUnivListLv.setAdapter(mUnivListAdapter);

        // Type 0 marks a university row, the only type the response parser creates. Setting the
        // text also fires the TextWatcher, so picking a row narrows the list to names containing
        // the picked name, and deselecting one (isSelect 0) empties the box and brings back the
        // full list.
        mUnivListAdapter.setOnRegistUnivListEventListener(new RegistUnivListAdapter.OnRegistUnivListEventListener() {
            @Override
            public void onListItemSelected(int position, int type, RegistUnivListItem item) {
                if(type == 0){
                    UnivItemRegistUnivListItem customer = (UnivItemRegistUnivListItem) item;
                    if(customer.isSelect == 0){
                        mUnivInputEt.setText("");
                    }
                    else{
                        mUnivInputEt.setText(customer.customer_name);
                        mUnivInputEt.setSelection(mUnivInputEt.getText().length());
                    }
                }
            }
        });

        mUnivInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, not only on the search icon.
                searchCustomerInResult(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the first load; the adapter and lists must already exist because the response
        // writes into them.
        setUnivList();

        return rootView;
    }

    /**
     * An empty keyword hands the adapter the full list with no highlight word. Otherwise each
     * university row is kept when its name or English name contains the keyword, ignoring case.
     * Example: "SEO" keeps a row named "Seoul National" but not "Busan". The keyword is passed
     * along with the matches.
     */
    private void searchCustomerInResult(String keyword) {
        if(mUnivListAdapter == null)
            return;

        ArrayList<RegistUnivListItem> searchItems = new ArrayList<>();

        if(TextUtils.isEmpty(keyword)){
            mUnivListAdapter.setItems(mRegistUnivAllItems, null);
        }
        else{
            // Rows that are not UnivItemRegistUnivListItem never survive a non-empty search.
            for (int i = 0; i < mRegistUnivAllItems.size(); i++) {
                if (mRegistUnivAllItems.get(i) instanceof UnivItemRegistUnivListItem) {
                    UnivItemRegistUnivListItem item = (UnivItemRegistUnivListItem) mRegistUnivAllItems.get(i);

                    if ((!TextUtils.isEmpty(item.customer_name) && item.customer_name.toLowerCase().contains(keyword.toLowerCase())) ||
                            !TextUtils.isEmpty(item.customer_ename) && item.customer_ename.toLowerCase().contains(keyword.toLowerCase())) {
                        searchItems.add(item);
                    }
                }
            }

            mUnivListAdapter.setItems(searchItems, keyword);
        }
    }

    private void bindEvent(View rootView) {
        mUnivInputEt = rootView.findViewById(R.id.regist_univ_input_et);
        mUnivSearchBtnIv = rootView.findViewById(R.id.regist_univ_btn_iv);
        mUnivListLv = rootView.findViewById(R.id.regist_univ_recycler_list);
        mRegistUnivBtn = rootView.findViewById(R.id.regist_univ_btn);

        mUnivSearchBtnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only filters; an empty box shows a message instead of restoring the
                // full list.
                if(TextUtils.isEmpty(mUnivInputEt.getText())){
                    Toast.makeText(getContext(), getString(R.string.no_system_code), Toast.LENGTH_SHORT).show();
                }
                else{
                    searchCustomerInResult(mUnivInputEt.getText().toString());
                }
            }
        });

        mRegistUnivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first university row in mRegistUnivItems whose isSelect is nonzero;
                // with none selected, only a message is shown.
                UnivItemRegistUnivListItem userUniv = null;

                for(int i = 0; i < mRegistUnivItems.size(); i++){
                    if(mRegistUnivItems.get(i).type == 0){
                        UnivItemRegistUnivListItem univ = (UnivItemRegistUnivListItem) mRegistUnivItems.get(i);
                        if(univ.isSelect != 0) {
                            userUniv = univ;
                            break;
                        }
                    }
                }

                if(userUniv != null){
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.dialog_tag));
                    alert.setMessage(String.format(getString(R.string.confirm_regist_univ_tag), userUniv.customer_name));
                    // Copied into a final local so the anonymous dialog listener can use it.
                    final UnivItemRegistUnivListItem finalUserUniv = userUniv;
                    alert.setPositiveButton(getString(R.string.confirm_btn), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ULog.e("로그인창으로 넘어가는 대학 : " + finalUserUniv.customer_name + " home url : " + finalUserUniv.home_url);
                            registUserUniv(finalUserUniv);
                        }
                    });

                    alert.setNegativeButton(getString(R.string.cancel_btn), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling clears every selection and, unless a load is already
                            // running, fetches the list again.
                            setUnivList();
                        }
                    });
                    // Showing a dialog on a finishing activity is skipped.
                    if(!getActivity().isFinishing())
                        alert.show();

                }
                else{
                    Toast.makeText(getContext(), getString(R.string.no_univ_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A failed insert only shows a message and does not stop the flow. A university already stored
     * also makes the insert return false, so that message appears, yet navigation still happens
     * when home_url is set. An empty home_url leaves the user on this screen with only a log line.
     */
    private void registUserUniv(UnivItemRegistUnivListItem item) {
        if(!insertUnivDataToSQLite(item)){
            Toast.makeText(getContext(), getString(R.string.failed_to_insert_univ_data), Toast.LENGTH_SHORT).show();
        }

        if(!TextUtils.isEmpty(item.home_url)){
            UserInformation.getInstance(getContext()).setHomeUrl(item.home_url);
            Intent intent = new Intent(getContext(), RegistUserActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing RegistUserActivity on the back stack
            // and removes the activities above it; the host activity is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
        else{
            ULog.e("home url is empty: " + item.home_url);
        }
    }

    private boolean insertUnivDataToSQLite(UnivItemRegistUnivListItem item) {
        // The database version is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException here.
        ProfSQLiteHelper sqLiteHelper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));

        boolean isInserted = false;
        // Inserts only when no row has this customer_code. Any exception in the insert is logged
        // and the method returns false.
        if(checkUnivHasAlreadyExistInDB(item.customer_code) == 0){
            //정상
            try {
                SQLiteDatabase sqLiteDatabase = sqLiteHelper.getWritableDatabase();
                isInserted = sqLiteHelper.insertUserUnivData(sqLiteDatabase, item);
                sqLiteDatabase.close();
            }
            catch (Exception e){
                ULog.e("insert univ data error : "+ e.getMessage());
            }
            finally {
                sqLiteHelper.close();
            }
        }
        else{
            // The existence query runs a second time just to print its count.
            ULog.e("이미 등록된 대학. : " + checkUnivHasAlreadyExistInDB(item.customer_code));
        }

        return isInserted;
    }


    /**
     * POSTs the two form parameters from getParams and handles the JSON reply on the main thread.
     * Result 0 and 2 carry an error key in "value" that CommonUtil turns into a message; result 1
     * carries an array of university objects; any other result leaves the list empty.
     */
    private void requestCustomerList(String url) {
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // Both lists are cleared before parsing, so an error reply or unreadable
                    // response leaves an empty list on screen.
                    mRegistUnivAllItems.clear();
                    mRegistUnivItems.clear();
                    mUnivListAdapter.notifyDataSetChanged();

                    JSONObject jsonObject = new JSONObject(response);
                    String resultString;
                    String resultMsg;
                    int result = jsonObject.optInt("result");
                    switch (result) {
                        case 0:
                            resultString = jsonObject.optString("value");
                            resultMsg = CommonUtil.getResultMsgResFromResultString(resultString, getContext());
                            Toast.makeText(getContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            break;
                        case 1: {
                            JSONArray customerArray = jsonObject.optJSONArray("value");
                            if (customerArray != null) {
                                // optString returns an empty string for a missing key, so absent
                                // fields become "" rather than null. A non-object array element
                                // makes optJSONObject return null, which throws here and is
                                // reported by the catch below.
                                for (int i = 0; i < customerArray.length(); i++) {
                                    UnivItemRegistUnivListItem item = new UnivItemRegistUnivListItem();
                                    item.type = 0;
                                    item.customer_code = customerArray.optJSONObject(i).optString("customer_code");
                                    item.customer_name = customerArray.optJSONObject(i).optString("customer_name");
                                    item.customer_ename = customerArray.optJSONObject(i).optString("customer_ename");
                                    item.customer_url = customerArray.optJSONObject(i).optString("customer_url");
                                    item.mobile_open_yn = customerArray.optJSONObject(i).optString("mobile_open_yn");
                                    item.customer_contacts = customerArray.optJSONObject(i).optString("customer_contacts");
                                    item.home_url = customerArray.optJSONObject(i).optString("home_url");
                                    item.kakao_pf_yn = customerArray.optJSONObject(i).optString("kakao_pf_yn");
                                    item.kakao_pf_url = customerArray.optJSONObject(i).optString("kakao_pf_url");
                                    item.fingerprint_use_yn = customerArray.optJSONObject(i).optString("fingerprint_use_yn");
                                    item.authcode_use_yn = customerArray.optJSONObject(i).optString("authcode_use_yn");
                                    item.disable_virtual_beacon_mode_yn = customerArray.optJSONObject(i).optString("disable_virtual_beacon_mode_yn");

                                    mRegistUnivItems.add(item);
                                }

                                // Sorting happens before the copy, so both lists hold the same
                                // objects in the same order.
                                sortUnivListItemWithWord();

                                mRegistUnivAllItems.addAll(mRegistUnivItems);

                                mUnivListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        case 2:
                            resultString = jsonObject.optString("value");
                            resultMsg = CommonUtil.getResultMsgResFromResultString(resultString, getContext());
                            Toast.makeText(getContext(), resultMsg, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    // 읽을 수 없는 응답이면 빈 목록만 남기지 않고 알린다
                    if (isAdded()) {
                        Toast.makeText(getContext(), getString(R.string.error_api_unknown), Toast.LENGTH_SHORT).show();
                    }
                }
                finally {
                    // Runs on every outcome of onResponse, including exceptions, so the lock is
                    // always released on this path.
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 화면을 떠난 뒤에 온 에러면 알릴 화면도, 닫을 대화상자의 창도 이미 없다
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> param = new HashMap<>();
                param.put("is_dev_yn", "N");
                // The device language lets the server localize names and messages.
                param.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // mPolicy and mRequestQueue are inherited fields; the request is sent asynchronously once
        // queued.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * Clears the lock even when the dialog was never shown or is already closed.
     */
    private void dismissLoadingDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        mProcessLock = false;
    }

    /**
     * Clears every selection first, even when a load is already running, so the register button
     * finds nothing selected afterwards.
     */
    public void setUnivList() {
        for(RegistUnivListItem item : mRegistUnivItems){
            if(item instanceof UnivItemRegistUnivListItem){
                ((UnivItemRegistUnivListItem)item).isSelect = 0;
            }
        }
        if(!mProcessLock){
            mProcessLock = true;
            // Clearing the text triggers the TextWatcher with an empty keyword, putting the
            // adapter back on the full list before the new data arrives.
            mUnivInputEt.setText("");
            mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.searching), getString(R.string.waiting));
            // A non-cancelable dialog means only dismissLoadingDialog closes it.
            mLoadingDialog.setCancelable(false);

            requestCustomerList("https://um.example/api/ucheck/customer/list.do");
        }
    }

    /**
     * Returns how many stored rows share this customer_code, using a bound parameter rather than
     * string concatenation. Any exception leaves the count at 0, which insertUnivDataToSQLite
     * treats as not yet stored.
     */
    private int checkUnivHasAlreadyExistInDB(String customerCode){
        int result = 0;
        ProfSQLiteHelper sqLiteHelper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));

        try{
            SQLiteDatabase sqLiteDatabase = sqLiteHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM user_univ_list WHERE customer_code=?;";
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{customerCode});
            cursor.moveToFirst();
            result = cursor.getCount();

            cursor.close();
            sqLiteDatabase.close();
        }
        catch (Exception e){

        }
        finally {
            sqLiteHelper.close();
        }

        return result;
    }

    /**
     * Orders the loaded rows by customer_name using String.compareTo, which is case-sensitive and
     * compares UTF-16 code units: "Zeta" sorts before "alpha", and "Busan" before "Seoul". Pairs
     * that are not both university rows, or whose comparison throws, count as equal and keep their
     * relative order, since Collections.sort is stable.
     */
    private void sortUnivListItemWithWord(){
        if(mRegistUnivItems == null || mRegistUnivItems.size() == 0)
            return;

        Collections.sort(mRegistUnivItems, new Comparator<RegistUnivListItem>() {
            @Override
            public int compare(RegistUnivListItem o1, RegistUnivListItem o2) {
                try {
                    if(o1 instanceof UnivItemRegistUnivListItem && o2 instanceof UnivItemRegistUnivListItem)
                        return ((UnivItemRegistUnivListItem)o1).customer_name.compareTo(((UnivItemRegistUnivListItem)o2).customer_name);
                }
                catch (Exception e){
                    ULog.e("sortUnivListItemWithWord compare failed : " + e.getMessage());
                }


                return 0;
            }
        });
    }
}
