/*
 * Shows and submits a professor's objection for one lecture week. When the view is created, the
 * fragment restores the lecture and detail items from its arguments, finds its views and wires the
 * listeners. It then asks the server for the objection's current state. A status of 1 from the
 * server shows the entry panel and fills the reason spinner; 2 or 3 shows the result panel with
 * the stored reason, detail and reply. Saving checks the inputs, asks for confirmation and posts
 * the chosen reason code and text. Both requests share one loading-dialog field and the same
 * token-invalid logout path.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.ObjectionReasonSpinnerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds views for two panels, and the server's detail response decides which one is visible; the
 * request queue and retry policy come from the base class.
 */
public class ObjectionFragment extends BaseFragment {
    /**
     * Entry panel, made visible only when the detail response reports status 1.
     */
    private LinearLayout mEntryLL;
    private Spinner mEntryReasonSpinner;
    private EditText mEntryReasonContentsEt;

    /**
     * Result panel, made visible for status 2 or 3 and filled from the same response.
     */
    private LinearLayout mResultLL;
    private EditText mResultStatusEt;
    private EditText mResultReasonEt;
    private EditText mResultReasonContentsEt;
    private EditText mResultResultContentsEt;

    /**
     * Save and cancel belong to the entry flow; close belongs to the result panel.
     */
    private Button mObjectionSaveBtn;
    private Button mObjectionCancelBtn;
    private Button mObjectionCloseBtn;

    /**
     * Both requests read their identifiers from these two items, so the items must be set before
     * either request builds its parameters.
     */
    private AttendanceLectureItem mLecItem;
    private AttendLectureViewingDetailItem mLecDetailItem;

    /**
     * Backing list shared with the spinner adapter; it is cleared and refilled in place so the
     * adapter sees changes. Once loaded, index 0 is a placeholder with an empty code.
     */
    private ArrayList<ObjectionReasonSpinnerItem> mSpinnerItemArr = new ArrayList<>();
    private ObjectionReasonSpinnerAdapter mReasonSpinnerAdapter;
    /**
     * Last item reported by the spinner listener; the save request reads its code. It stays null
     * until the spinner reports a selection.
     */
    private ObjectionReasonSpinnerItem mCurrentReasonItem;

    /**
     * One field for both requests: showing a new dialog replaces the reference, and either
     * response path dismisses whatever is stored here.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * The framework recreates fragments through a public no-argument constructor; the items then
     * come back from the arguments in onCreateView.
     */
    public ObjectionFragment(){

    }

    /**
     * The lecture and detail items given here supply every identifier that both requests send.
     * They are also kept in the arguments, which survive the fragment being recreated.
     */
    public ObjectionFragment(AttendanceLectureItem lecItem, AttendLectureViewingDetailItem detailItem){
        mLecItem = lecItem;
        mLecDetailItem = detailItem;
        // setArguments must come first, since getArguments() returns null on a fragment that has
        // no arguments bundle.
        setArguments(new Bundle());
        getArguments().putParcelable("LEC_ITEM", lecItem);
        getArguments().putParcelable("LEC_DETAIL_ITEM", detailItem);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The items are read back from the arguments every time, so a fragment rebuilt through the
        // no-argument constructor gets them too; without an arguments bundle, getArguments()
        // returns null and this line throws.
        mLecItem = getArguments().getParcelable("LEC_ITEM");
        mLecDetailItem = getArguments().getParcelable("LEC_DETAIL_ITEM");
        View v = inflater.inflate(R.layout.objection_fragment, null);
        // Binding also starts the detail request, so loading begins as soon as the view exists.
        bindEvent(v);
        return v;
    }

    /**
     * Finds every view, installs the listeners, attaches the adapter over mSpinnerItemArr, and
     * only then starts the detail request whose response fills that list and calls
     * notifyDataSetChanged on the adapter.
     */
    private void bindEvent(View view){
        mEntryLL = (LinearLayout) view.findViewById(R.id.objection_entry_ll);
        mEntryReasonSpinner = (Spinner) view.findViewById(R.id.objection_reason_entry_spinner);
        mEntryReasonContentsEt = (EditText) view.findViewById(R.id.objection_entry_reason_contents_et);

        mResultLL = (LinearLayout) view.findViewById(R.id.objection_result_ll);
        mResultStatusEt = (EditText) view.findViewById(R.id.objection_result_status_et);
        mResultReasonEt = (EditText) view.findViewById(R.id.objection_result_reason_et);
        mResultReasonContentsEt = (EditText) view.findViewById(R.id.objection_result_reason_contents_et);
        mResultResultContentsEt = (EditText) view.findViewById(R.id.objection_result_result_contents_et);

        mObjectionSaveBtn = (Button) view.findViewById(R.id.objection_save_btn);
        mObjectionCancelBtn = (Button) view.findViewById(R.id.objection_cancel_btn);
        mObjectionCloseBtn = (Button) view.findViewById(R.id.objection_result_close_btn);

        // Spinner positions map one to one onto mSpinnerItemArr, so position 2 selects the second
        // code from the server, after the placeholder.
        mEntryReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentReasonItem = mSpinnerItemArr.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mObjectionSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner's adapter wraps mSpinnerItemArr directly, so the selected position
                // indexes this list. With only the placeholder loaded, position 0 gives an empty
                // code, and before any reason is loaded there is no position; both show the "no
                // reason" toast.
                if(mEntryReasonSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION || TextUtils.isEmpty(mSpinnerItemArr.get(mEntryReasonSpinner.getSelectedItemPosition()).objectionReasonCode)){
                    Toast.makeText(getContext(), getContext().getString(R.string.objection_no_reason), Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(mEntryReasonContentsEt.getText().toString())){
                    Toast.makeText(getContext(), getContext().getString(R.string.objection_reason_warning), Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is sent until the user confirms in this dialog; choosing cancel only
                    // closes it.
                    AlertDialog.Builder objectionSaveDialog = new AlertDialog.Builder(getContext());
                    objectionSaveDialog.setTitle(getString(R.string.dialog_tag));
                    objectionSaveDialog.setMessage(getString(R.string.objection_save_tag));
                    objectionSaveDialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestObjectionSave();
                        }
                    });
                    objectionSaveDialog.setNegativeButton(getString(R.string.cancel_btn), null);

                    // Showing a dialog for an activity that is finishing would fail, so the
                    // confirmation is skipped in that case.
                    if(!getActivity().isFinishing()){
                        objectionSaveDialog.show();
                    }
                }
            }
        });

        // Cancel asks for confirmation and then finishes the host activity; no request is sent.
        mObjectionCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder objectionCancelDialog = new AlertDialog.Builder(getActivity());
                objectionCancelDialog.setTitle(getString(R.string.dialog_tag));
                objectionCancelDialog.setMessage(getString(R.string.objection_cancel_tag));
                objectionCancelDialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
                objectionCancelDialog.setNegativeButton(getString(R.string.cancel_btn), null);

                objectionCancelDialog.create().show();
            }
        });

        // The result panel has nothing to submit, so close finishes the activity directly.
        mObjectionCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // The adapter receives the same list instance, so changing mSpinnerItemArr in place and
        // notifying the adapter is enough to refresh the spinner.
        mReasonSpinnerAdapter = new ObjectionReasonSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, mSpinnerItemArr);
        mEntryReasonSpinner.setAdapter(mReasonSpinnerAdapter);

        requestObjectionDetail();
    }

    /**
     * Posts the objection to the current user's base URL plus REQ_OBJECTION. The response's
     * "result" field picks the branch: 1 is success, 0 is a server error whose message is in
     * "value", and 2 is a communication failure.
     */
    private void requestObjectionSave(){
        // Dismissed in the response's finally block or in the error listener, whichever Volley
        // calls.
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));

        String url = CurrentUserData.getInstance().getCustomerUrl();

        StringRequest objectionSaveRequest = new StringRequest(Request.Method.POST, url + UrlDefine.REQ_OBJECTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject resultObj = new JSONObject(response);
                    // optInt returns 0 when "result" is missing or not a number, so such a reply
                    // takes the failure branch below; for example {"value":"x"} is treated as
                    // result 0 with message "x".
                    int result = resultObj.optInt("result");

                    switch (result){
                        case 1 :
                            //성공
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setTitle(getString(R.string.dialog_tag));
                            alertDialog.setMessage(getString(R.string.objection_saved));
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });

                            if(!getActivity().isFinishing()){
                                alertDialog.show();
                            }

                            break;
                        case 0 :
                            //실패
                            String msg =resultObj.optString("value");

                            if(!TextUtils.isEmpty(msg)){
                                // These two messages mean the session is no longer valid, so the
                                // user is logged out instead of being shown a toast.
                                if("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)){
                                    tokenInvalidProc();
                                } else {
                                    // Any other message is turned into display text by CommonUtil
                                    // before it is shown.
                                    String errorMsg = CommonUtil.getResultMsgResFromResultString(msg, getContext());
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                ULog.e("이의신청 저장 획득 통신 실패 , result : " + result + " msg : " + msg.toString());
                            }
                            break;
                        case 2 :
                            //통신실패
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            ULog.e("이의신청 저장 통신 실패");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e){
                    ULog.e("이의신청 저장 예외 발생 : " + e.getMessage());
                } finally {
                    dismissLoadingDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        }){
            // Volley calls this when it builds the request body after the request is queued, so
            // the values are read at that moment and not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("cno", mLecDetailItem.class_no);
                params.put("lecture_week", String.valueOf(mLecDetailItem.lecture_week));
                // Takes the code from the item last reported by the spinner listener, not from the
                // position checked by the save button.
                params.put("objection_cd", mCurrentReasonItem.objectionReasonCode);
                params.put("objection_detail", mEntryReasonContentsEt.getText().toString());
                // User type is fixed at "P" for both requests from this fragment.
                params.put("user_type", "P");
                params.put("attend_type", mLecDetailItem.attend_type);
                // Language from CommonUtil, whereas the detail request takes it straight from the
                // resource configuration.
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                return params;
            }
        };

        // mPolicy and mRequestQueue are inherited from the base class; the same pair serves both
        // requests.
        objectionSaveRequest.setRetryPolicy(mPolicy);
        mRequestQueue.add(objectionSaveRequest);
    }

    /**
     * Fetches the objection's state for this lecture week and chooses the panel. The status,
     * reason code, detail and reply sit inside "value", while the reason list "objection_cd_list"
     * sits at the top level of the reply.
     */
    private void requestObjectionDetail(){
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));

        String url = CurrentUserData.getInstance().getCustomerUrl();

        StringRequest objectionDetailRequest = new StringRequest(Request.Method.POST, url + UrlDefine.REQ_OBJECTION_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject resultObj = new JSONObject(response);
                    int result = resultObj.optInt("result");

                    switch (result){
                        case 1 :
                            //성공
                            JSONObject valueObj = resultObj.optJSONObject("value");
                            if(valueObj != null){
                                String objectionStatus = valueObj.optString("objection_status");
                                // The reason list is read from the outer object, beside "value"
                                // and not inside it.
                                JSONArray cdArr = resultObj.optJSONArray("objection_cd_list");

                                // isDigitsOnly accepts an empty string, so the emptiness check is
                                // what keeps parseInt from getting "". A status such as "N"
                                // changes neither panel, and a digit string too long for an int
                                // throws and ends in the outer catch.
                                if(!TextUtils.isEmpty(objectionStatus) && TextUtils.isDigitsOnly(objectionStatus)){
                                    switch (Integer.parseInt(objectionStatus)){
                                        case 1 ://신청내역
                                            mEntryLL.setVisibility(View.VISIBLE);
                                            mResultLL.setVisibility(View.GONE);

                                            if(cdArr != null){
                                                // Clearing before refilling keeps a repeated
                                                // response from duplicating entries; the placeholder
                                                // with the empty code goes back to index 0, and the
                                                // save check rejects it.
                                                mSpinnerItemArr.clear();

                                                ObjectionReasonSpinnerItem emptyItem = new ObjectionReasonSpinnerItem();
                                                emptyItem.objectionReasonCode = "";
                                                emptyItem.objectionReasonString = getString(R.string.objection_select_reason);

                                                mSpinnerItemArr.add(emptyItem);

                                                // For a server list of two reasons, the backing list
                                                // ends with three items: the placeholder at 0 and
                                                // the reasons at 1 and 2. An element without "code"
                                                // or "string" makes getString throw, which leaves
                                                // the list partly filled and skips the adapter
                                                // notification.
                                                for(int i=0; i<cdArr.length(); i++){
                                                    ObjectionReasonSpinnerItem item = new ObjectionReasonSpinnerItem();
                                                    item.objectionReasonCode = cdArr.optJSONObject(i).getString("code");
                                                    item.objectionReasonString = cdArr.optJSONObject(i).getString("string");

                                                    mSpinnerItemArr.add(item);
                                                }

                                                mReasonSpinnerAdapter.notifyDataSetChanged();
                                            } else {
                                                ULog.e("이의신청 상태 획득 통신 실패, objection_cd_list 데이터가 없다.");
                                            }

                                            break;
                                        // Statuses 2 and 3 share the read-only result display;
                                        // CommonUtil maps the number to its label.
                                        case 2 :
                                        case 3 :
                                            mEntryLL.setVisibility(View.GONE);
                                            mResultLL.setVisibility(View.VISIBLE);

                                            // Lookup from reason code to label, built from the
                                            // same list; if a code appears twice, the later entry
                                            // wins.
                                            HashMap<String, String> reasonDataMap = new HashMap<>();

                                            if(cdArr != null){
                                                for(int i=0; i<cdArr.length(); i++){
                                                    String code = cdArr.optJSONObject(i).getString("code");
                                                    String string = cdArr.optJSONObject(i).getString("string");

                                                    reasonDataMap.put(code, string);
                                                }
                                            }

                                            String objectionCd = valueObj.optString("objection_cd");
                                            String objectionDetail = valueObj.optString("objection_detail");
                                            String objectionResult = valueObj.optString("objection_reply");

                                            mResultStatusEt.setText(CommonUtil.getStringFromObjectionCode(getContext(), Integer.parseInt(objectionStatus)));
                                            // The reason label is set only when a code is present;
                                            // a code missing from the list makes the map lookup
                                            // return null.
                                            if(!TextUtils.isEmpty(objectionCd)){
                                                mResultReasonEt.setText(reasonDataMap.get(objectionCd));
                                            }

                                            // optString renders a JSON null as the text "null", so
                                            // any value that equals "null", ignoring case, is
                                            // shown as empty.
                                            if(objectionDetail != null && objectionDetail.equalsIgnoreCase("null")){
                                                mResultReasonContentsEt.setText("");
                                            } else {
                                                if(objectionDetail == null){
                                                    mResultReasonContentsEt.setText("");
                                                } else {
                                                    mResultReasonContentsEt.setText(objectionDetail);
                                                }
                                            }

                                            // The reply field gets the same "null"-to-empty
                                            // treatment as the detail text.
                                            if(objectionResult != null && objectionResult.equalsIgnoreCase("null")){
                                                mResultResultContentsEt.setText("");
                                            } else {
                                                if(objectionResult == null){
                                                    mResultResultContentsEt.setText("");
                                                } else {
                                                    mResultResultContentsEt.setText(objectionResult);
                                                }
                                            }

                                            break;
                                        // Any other status leaves both panels as the layout
                                        // defines them.
                                        default:
                                            break;
                                    }
                                }
                            } else {
                                ULog.e("이의신청 상태 획득 통신 실패, value 데이터가 없다.");
                            }

                            break;
                        // The failure branches match the save response: logout on the two session
                        // errors, a mapped message otherwise, and a generic toast when "value" is
                        // empty.
                        case 0 :
                            //실패
                            String msg =resultObj.optString("value");

                            if(!TextUtils.isEmpty(msg)){
                                if("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)){
                                    tokenInvalidProc();
                                } else {
                                    String errorMsg = CommonUtil.getResultMsgResFromResultString(msg, getContext());
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                ULog.e("이의신청 상태 획득 통신 실패 , result : " + result + " msg : " + msg.toString());
                            }
                            break;
                        case 2 :
                            //통신실패
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            ULog.e("이의신청 상태 획득 통신 실패");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e){
                    ULog.e("이의신청 상태 획득 예외 발생 : " + e.getMessage());
                } finally {
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("cno", mLecDetailItem.class_no);
                params.put("lecture_week", String.valueOf(mLecDetailItem.lecture_week));
                // Sends the status stored in the detail item; the status in the reply, not this
                // one, decides which panel is shown.
                params.put("objection_status", mLecDetailItem.objection_status);
                params.put("user_type", "P");
                // Language code from the configuration locale, unlike the CommonUtil call used by
                // the save request.
                params.put("locale", getContext().getResources().getConfiguration().locale.getLanguage());

                return params;
            }
        };

        objectionDetailRequest.setRetryPolicy(mPolicy);
        mRequestQueue.add(objectionDetailRequest);
    }

    /**
     * Dismisses the dialog before the activity finishes, clears the stored user data, and opens
     * the settings activity. CLEAR_TOP with SINGLE_TOP reuses an existing instance of that
     * activity in the task and removes the activities above it; the host activity is then
     * finished.
     */
    private void tokenInvalidProc(){
        dismissLoadingDialog();

        CurrentUserData.getInstance().clearAllData();

        Intent loginIntent = new Intent(getContext(), ProfSettingActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
        getActivity().finish();
    }

    /**
     * Can be called more than once: the null check covers the case where no request has started,
     * and isShowing covers a dialog that has already been dismissed, as when tokenInvalidProc and
     * the finally block both call this method.
     */
    private void dismissLoadingDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }
}
