/*
 * Registers a user on this device by checking their ID and password against the server of a
 * university chosen from a locally stored list, then saving the returned session data.
 * onCreateView calls bindEvent, which finds the views, builds the login-type list and loads the
 * university list from SQLite through notifyUnivListSpinner. onResume then moves the university
 * spinner to a default entry. The spinner listeners keep mCurrentUnivItem and
 * mCurrentLoginTypeItem up to date, and the login button reads both. requestAuthUser posts the
 * encrypted credentials; on success it fills CurrentUserData, the token table and UserInformation,
 * then opens SitinWebViewActivity.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.LoginTypeListSpinnerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.UnivListSpinnerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.Setting;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegistUserFragment extends BaseFragment {
    private Spinner mUnivSpinner;
    private Spinner mLoginTypeSpinner;
    private EditText mInputIDEt;
    private EditText mInputPwdEt;

    private Button mLoginBtn;
    /**
     * Each pair holds a display label first and a code second; the code is sent as the "type"
     * parameter, and list order must match spinner positions because the listener indexes this
     * list by position.
     */
    private ArrayList<Pair<String,String>> mLoginTypeArr;
    /**
     * Rows read from the "user_univ_list" database; the same list instance is given to the
     * university adapter, so spinner positions index straight into it.
     */
    private ArrayList<UnivItemRegistUnivListItem> mRegistUnivItems;

    /**
     * Stays null until the university spinner reports a selection; the login button checks for
     * null before any request is made.
     */
    private UnivItemRegistUnivListItem mCurrentUnivItem;
    /**
     * Starts as the Professor entry, so the "type" parameter has a value ("0") even if the
     * login-type listener never fires.
     */
    private Pair<String,String> mCurrentLoginTypeItem = new Pair("Professor", "0");
    private UnivListSpinnerAdapter mUnivSpinnerAdapter;
    private LoginTypeListSpinnerAdapter mLoginTypeListSpinnerAdapter;

    /**
     * Shown when requestAuthUser starts and dismissed in the response listener's finally block or
     * in the error listener.
     */
    private ProgressDialog mLoadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_user_fragment, null);
        bindEvent(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen puts the university spinner back on
        // the default entry; it relies on mRegistUnivItems having been loaded in bindEvent during
        // onCreateView.
        setDefaultSpinner();
    }

    private void bindEvent(View view){
        mUnivSpinner = view.findViewById(R.id.univ_select_spinner);
        mLoginTypeSpinner = view.findViewById(R.id.login_type_select_spinner);

        mInputIDEt = view.findViewById(R.id.id_input_et);
        mInputPwdEt = view.findViewById(R.id.password_input_et);

        mLoginBtn = view.findViewById(R.id.login_btn);

        // Entry order fixes the spinner positions, so position 0 is Professor with code "0" and
        // position 1 is TA with code "1".
        mLoginTypeArr = new ArrayList<>();
        mLoginTypeArr.add(new Pair("Professor", "0"));
        mLoginTypeArr.add(new Pair("TA", "1"));

        // Must come after mLoginTypeArr is filled, because the login-type adapter is built from
        // that list here.
        notifyUnivListSpinner();

        // With both spinners disabled the user cannot change them, so their values come only from
        // setDefaultSpinner and the spinner's own initial selection.
        mUnivSpinner.setEnabled(false);
        mLoginTypeSpinner.setEnabled(false);

        mUnivSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only valid while the adapter wraps mRegistUnivItems; notifyUnivListSpinner
                // replaces the list and the adapter together, which keeps positions aligned.
                mCurrentUnivItem = mRegistUnivItems.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLoginTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentLoginTypeItem = mLoginTypeArr.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: university, then ID, then password; only the first
                // failing check shows a toast. When all pass, the request URL is the university's
                // customer_url followed by the REQ_AUTH_USER path.
                if(mCurrentUnivItem == null || TextUtils.isEmpty(mCurrentUnivItem.customer_code)){
                    Toast.makeText(getContext(), getString(R.string.select_univ_warning), Toast.LENGTH_SHORT).show();
                }else {
                    if(TextUtils.isEmpty(mInputIDEt.getText().toString())){
                        Toast.makeText(getContext(), getString(R.string.id_warning), Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(mInputPwdEt.getText().toString())){
                        Toast.makeText(getContext(), getString(R.string.pw_warning), Toast.LENGTH_SHORT).show();
                    }else{
                        requestAuthUser(mCurrentUnivItem.customer_url+UrlDefine.REQ_AUTH_USER);
                    }
                }
            }
        });
    }

    private void setDefaultSpinner(){
        // Picks the first item whose customer_code equals "UOS" ignoring case, and skips items
        // with a null code; for example, codes [null, "abc", "uos"] select index 2. If nothing
        // matches, the selection stays as it was.
        if(mRegistUnivItems != null && mRegistUnivItems.size() > 0){
            for(int i=0; i < mRegistUnivItems.size(); i++){
                if(mRegistUnivItems.get(i).customer_code != null && mRegistUnivItems.get(i).customer_code.equalsIgnoreCase("UOS")){
                    mUnivSpinner.setSelection(i, true);
                    break;
                }
            }
        }else{
            ULog.d("univ item is 0 or null");
        }

    }

    /**
     * Public, so it can be called again to reload: each call reads fresh rows and builds new
     * adapters for both spinners. The database version comes from a string resource, so
     * Integer.parseInt throws NumberFormatException if that resource is not a plain integer.
     */
    public void notifyUnivListSpinner(){
        ProfSQLiteHelper dbHelper = new ProfSQLiteHelper(getContext(), "user_univ_list", null, Integer.parseInt(getString(R.string.db_version)));
        mRegistUnivItems = dbHelper.getUnivDataFromSQLite(dbHelper.getReadableDatabase(), getContext());
        // The rows are already copied into mRegistUnivItems, so the helper can be closed right
        // away.
        dbHelper.close();

        mUnivSpinnerAdapter = new UnivListSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, mRegistUnivItems);

        mUnivSpinner.setAdapter(mUnivSpinnerAdapter);


        mLoginTypeListSpinnerAdapter = new LoginTypeListSpinnerAdapter(getContext(), android.R.layout.simple_spinner_item, mLoginTypeArr);
        mLoginTypeSpinner.setAdapter(mLoginTypeListSpinnerAdapter);

    }


    /**
     * 인증에 성공 및 실패 여부에 따라 앱의 정책에 맞게 끔 전처리를 하고 로그인을 진행하도록 한다.
     */
    public void requestAuthUser(final String _url){

        // The dialog is shown before the request is queued and must be dismissed on every outcome;
        // both listeners do this.
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_loading) + "\n" + getString(R.string.waiting));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, _url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    // optInt returns 0 when "result" is missing or not a number, so such a
                    // response takes the case 0 branch.
                    int result = object.optInt("result");

                    // Results 0 and 2 both show a message built from the string in "value"; 1
                    // means success with an object in "value"; any other code does nothing apart
                    // from the dialog being dismissed in finally.
                    switch(result){
                        case 0 : {
                            String data = object.optString("value");
                            if(!TextUtils.isEmpty(data)){
                                Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(data, getContext()), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }

                        case 1 : {
                            // optJSONObject returns null when "value" is absent or not an object;
                            // in that case the success branch does nothing and no screen change
                            // happens.
                            JSONObject header = object.optJSONObject("value");
                            if(header != null){
                                ULog.e("getToken 수신");

                                String token = header.optString("token");
                                String userName = header.optString("user_nm");
                                String role = header.optString("role");
                                String userNo = header.optString("user_no");

                                // The user ID is taken from the input field as typed when the
                                // response arrives, not in its encrypted form.
                                CurrentUserData.getInstance().setUserId(mInputIDEt.getText().toString());

                                CurrentUserData.getInstance().setToken(token);
                                ULog.e("getToken 메모리에 기억");
                                CurrentUserData.getInstance().setUserName(userName);
                                CurrentUserData.getInstance().setRole(role);
                                CurrentUserData.getInstance().setUserNo(userNo);
                                // University fields come from mCurrentUnivItem as it stands when
                                // the response arrives.
                                CurrentUserData.getInstance().setCustomerCode(mCurrentUnivItem.customer_code);
                                CurrentUserData.getInstance().setCustomerName(mCurrentUnivItem.customer_name);
                                CurrentUserData.getInstance().setCustomerEName(mCurrentUnivItem.customer_ename);
                                CurrentUserData.getInstance().setCustomerUrl(mCurrentUnivItem.customer_url);
                                CurrentUserData.getInstance().setMobileOpenYN(mCurrentUnivItem.mobile_open_yn);
                                CurrentUserData.getInstance().setCustomerContacts(mCurrentUnivItem.customer_contacts);
                                ULog.e("홈 url 주입됨 : "+mCurrentUnivItem.home_url);
                                CurrentUserData.getInstance().setHomeUrl(mCurrentUnivItem.home_url);
                                CurrentUserData.getInstance().setKakaoPfYN(mCurrentUnivItem.kakao_pf_yn);
                                CurrentUserData.getInstance().setKakaoPfUrl(mCurrentUnivItem.kakao_pf_url);
                                CurrentUserData.getInstance().setFingerprintUseYN(mCurrentUnivItem.fingerprint_use_yn);
                                CurrentUserData.getInstance().setAuthcodeUseYN(mCurrentUnivItem.authcode_use_yn);
                                CurrentUserData.getInstance().setDisableVirtualBeaconModeYN(mCurrentUnivItem.disable_virtual_beacon_mode_yn);

                                // The token is stored in a separate "user_token_list" database
                                // after the CurrentUserData fields above have been set.
                                ProfSQLiteHelper dbHelper = new ProfSQLiteHelper(getContext(), "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));
                                boolean isSuccess = dbHelper.insertTokenData(dbHelper.getWritableDatabase());
                                dbHelper.close();

                                if(isSuccess){
                                    //회원정보 주입
                                    UserInformation userInfo = UserInformation.getInstance(getContext());
                                    userInfo.clearData();
                                    userInfo.setUserID(CurrentUserData.getInstance().getUserId());
                                    userInfo.setToken(CurrentUserData.getInstance().getToken());
                                    ULog.e("getToken 로컬 파일에 기록");
                                    userInfo.setUserName(CurrentUserData.getInstance().getUserName());
                                    userInfo.setRole(CurrentUserData.getInstance().getRole());
                                    userInfo.setUserNo(CurrentUserData.getInstance().getUserNo());
                                    userInfo.setCustomerCode(CurrentUserData.getInstance().getCustomerCode());
                                    userInfo.setCustomerName(CurrentUserData.getInstance().getCustomerName());
                                    userInfo.setCustomerEName(CurrentUserData.getInstance().getCustomerEName());
                                    userInfo.setCustomerUrl(CurrentUserData.getInstance().getCustomerUrl());
                                    CurrentUserData.getInstance().setMobileOpenYN(CurrentUserData.getInstance().getMobileOpenYN());
                                    CurrentUserData.getInstance().setCustomerContacts(CurrentUserData.getInstance().getCustomerContacts());
                                    userInfo.setHomeUrl(CurrentUserData.getInstance().getHomeUrl());
                                    userInfo.setKakaoPfYN(CurrentUserData.getInstance().getKakaoPfYN());
                                    userInfo.setKakaoPfUrl(CurrentUserData.getInstance().getKakaoPfUrl());
                                    userInfo.setFingerprintUseYN(CurrentUserData.getInstance().getFingerprintUseYN());
                                    userInfo.setAuthcodeUseYN(CurrentUserData.getInstance().getAuthcodeUseYN());
                                    userInfo.setDisableVirtualBeaconModeYN(CurrentUserData.getInstance().getDisableVirtualBeaconModeYN());

                                    //인증 완료 후 alert 창을 띄우고 확인 시 웹뷰 화면으로 넘어간다.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    // Not cancelable, so the only way out of the dialog is the OK
                                    // button that opens the web view.
                                    builder.setCancelable(false);
                                    builder.setTitle(getString(R.string.success))
                                            .setMessage(getString(R.string.certification_complete))
                                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent goWebViewIntent = new Intent(getContext(), SitinWebViewActivity.class);
                                                    // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                    // SitinWebViewActivity and removes any activities
                                                    // above it, instead of stacking a new copy; the
                                                    // extra tells that screen it was opened from a user
                                                    // login.
                                                    goWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    goWebViewIntent.putExtra("IS_FROM_USER_LOGIN", true);
                                                    startActivity(goWebViewIntent);
                                                    getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                                                    getActivity().finish();
                                                }
                                            })
                                            .show();
                                }else{
                                    ULog.e("로그인 실패");
                                    // When the token cannot be stored, the session data set above
                                    // is cleared before the app returns to the professor settings
                                    // screen, so no partial login remains in memory.
                                    CurrentUserData.getInstance().clearAllData();
                                    Intent goProfSettingIntent = new Intent(getContext(), ProfSettingActivity.class);
                                    goProfSettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(goProfSettingIntent);
                                    getActivity().finish();
                                }
                            }

                            break;
                        }

                        case 2: {
                            String data = object.optString("value");
                            if(!TextUtils.isEmpty(data)){
                                Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(data, getContext()), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }

                        default: break;

                    }

                } catch (Exception e) {
                    // Reached when the body is not valid JSON or any step above throws; the same
                    // network-error dialog as the error listener is shown, but only while the
                    // activity is not finishing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.failed))
                            .setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), null);
                    if (!getActivity().isFinishing()) {
                        builder.show();
                    }
                } finally {
                    // Runs after every branch, including success, so the loading dialog is gone
                    // once the success alert appears.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 화면을 떠난 뒤에 온 에러면 실패 창을 띄울 화면도, 닫을 대화상자의 창도 이미 없다
                if (!isAdded()) {
                    return;
                }
                // Volley calls this on failure instead of onResponse, so this path must dismiss
                // the loading dialog itself.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ULog.e("error : " + error.getMessage());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.failed))
                        .setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), null);
                if (!getActivity().isFinishing()) {
                    builder.show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body. The ID and password are each
                // encrypted with the same key and the same second argument, and each result is
                // hex-encoded with Guava's base16.
                Map<String,String> params = new HashMap<String, String>();

                String id_for_hash = mInputIDEt.getText().toString();
                String pwd_for_hash = mInputPwdEt.getText().toString();
                String id_encoded = null;
                String pwd_encoded = null;

                // The key comes from CommonUtil.getAESHash; the second encrypt argument is the
                // IntroInformation byte value decoded as UTF-8.
                Key key = AESHelper.makeHashKey(CommonUtil.getAESHash());
                ByteArrayOutputStream encodedIdStream = new ByteArrayOutputStream();
                boolean isIdEncodeSuccess = AESHelper.encrypt(key, new String(IntroInformation.getInstance().getIntroImageName(),
                                Charset.forName("UTF-8")),
                        id_for_hash.getBytes(Charset.forName("UTF-8")), encodedIdStream);
                // id_encoded is set only when encrypt reports success; otherwise it keeps its
                // initial null value when it is put into the map.
                if(isIdEncodeSuccess){
                    id_encoded = BaseEncoding.base16().encode(encodedIdStream.toByteArray());
                }

                ByteArrayOutputStream encodedPwdStream = new ByteArrayOutputStream();
                boolean isPwdEncodeSuccess = AESHelper.encrypt(key, new String(IntroInformation.getInstance().getIntroImageName(),
                                Charset.forName("UTF-8")),
                        pwd_for_hash.getBytes(Charset.forName("UTF-8")), encodedPwdStream);
                if(isPwdEncodeSuccess){
                    pwd_encoded = BaseEncoding.base16().encode(encodedPwdStream.toByteArray());
                }

                try{
                    encodedPwdStream.close();
                }catch (Exception e){

                }

                String os_release = android.os.Build.VERSION.RELEASE;
                String model = Build.MODEL;

                params.put("id", id_encoded);
                params.put("pwd", pwd_encoded);
                params.put("maddr", Setting.getInstance(getContext()).getAndroidID());
                params.put("apptype", "ap2");
                // Locale.ROOT keeps the digits ASCII whatever the device language is; for release
                // "9" and model "Pixel 3" the value is "9;Pixel 3;6".
                params.put("mos", String.format(Locale.ROOT, "%s;%s;%d", os_release, model, 6));

                // Sends the code half of the selected pair, for example "1" for TA.
                params.put("type", mCurrentLoginTypeItem.second);
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                ULog.e("id : "+params.get("id"));
                ULog.e("maddr : "+params.get("maddr"));
                ULog.e("apptype : "+params.get("apptype"));
                ULog.e("mos : "+params.get("mos"));
                ULog.e("locale : "+params.get("locale"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // The retry policy and the request queue come from mPolicy and mRequestQueue; add only
        // queues the request, and Volley later delivers the result to one of the listeners above
        // on the main thread.
        stringRequest.setRetryPolicy(mPolicy);

        mRequestQueue.add(stringRequest);
    }


}
