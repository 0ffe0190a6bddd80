/*
 * Runs the professor settings screen and drives one chain of steps after each refresh: post the
 * token to the customer's info endpoint, check the app version, show global notices, offer to
 * resend or delete failed attendance records kept in log.sqlite, then copy the stored user record
 * into CurrentUserData and, when asked, auto-login. Each step calls the next directly, so a forced
 * update, an optional-update prompt or an error stops or pauses the rest. mLoadingDialog is shared
 * by the info request and each resend request, and dismissLoadingDialog is the only method here
 * that closes it. Token errors clear the session and open RegistUserActivity; most other errors
 * show a dialog whose confirm button finishes the activity.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfSettingFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendLog.AttendanceLog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_GlobalNotify.GlobalNotifyItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses mRequestQueue and mPolicy, which are not declared in this class and so are inherited; both
 * network requests here go through them.
 */
@SuppressWarnings("ALL")
public class ProfSettingActivity extends BaseFragmentActivity {

    /**
     * Created once in onCreate; every call into it below is guarded by isAdded(), so it is skipped
     * while the fragment is not attached.
     */
    private ProfSettingFragment mProfSettingFragment;
    /**
     * Set by procVersionCheck early in the chain and read by procAutoLogin later in the same
     * chain, so it only has a meaningful value after a successful info response.
     */
    private boolean mUseProAttend;
    /**
     * Same object as this, kept so anonymous listeners can pass it to dialogs, toasts, intents and
     * database helpers.
     */
    private Context mContext;
    /**
     * Holds the most recently built version-update dialog; each info response that needs one
     * overwrites it.
     */
    private AlertDialog mAlertDialog;
    /**
     * requestGetInfo and requestFailedAttending each store a new progress dialog here, and
     * dismissLoadingDialog closes whichever one is stored at that moment.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Window in milliseconds for the second back press; a press within 2000 ms of the first
     * finishes the activity.
     */
    private final long BACK_KEY_DELAY = 2000;
    /**
     * True from a first back press until either the second press or the reset message from
     * BackKeyTimerHandler.
     */
    private boolean mIsBackPressed = false;

    /**
     * Built during construction, so it uses the looper of the thread creating the activity, the
     * main thread; onCreate posts a single delayed message to it to start the first refresh.
     */
    private Handler mSettingHandler = new Handler(){
       @Override
       public void handleMessage(final Message msg){
           super.handleMessage(msg);

           // The message arrives 500 ms after onCreate and the activity may already be closing;
           // refreshing then would open dialogs on a finishing window.
           if(isFinishing()) {
               return;
           }

           refreshAll();
       }
    };

    /**
     * Sets the title, shows the settings fragment and schedules the first refresh; no network work
     * starts inside onCreate itself.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mContext = this;

        String settingTitle = getString(R.string.setting_title_tag);
        String givenTitle = settingTitle+ " - 1.0.5(6) - ";
        getSupportActionBar().setTitle(givenTitle);
        setNavigationItemVisibility(View.VISIBLE);

        mProfSettingFragment = new ProfSettingFragment();
        setContentFragment(mProfSettingFragment);

        // The refresh runs 500 ms later instead of here; if the fragment is still not attached by
        // then, the isAdded() checks in the chain skip it.
        mSettingHandler.sendEmptyMessageDelayed(0, 500);

        // The toolbar home button asks for confirmation before leaving for the web screen, and
        // does nothing while the fragment is not attached.
        setOnToolBarClickListener(new OnToolBarClickListener() {
            @Override public void onClickHomeBtn() {

                if(mProfSettingFragment != null && mProfSettingFragment.isAdded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.dialog_tag));
                    builder.setMessage(getString(R.string.move_to_home));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which){
                            moveToLastWebScreen();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_btn),null);

                    if(!isFinishing()) {
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP means that if SitinWebViewActivity is already in the task, the
     * activities above it are removed and the existing instance receives the intent instead of a
     * new one being created; this activity then finishes.
     */
    private void moveToLastWebScreen() {
        Intent intent = new Intent(mContext, SitinWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
        finish();
    }

    /**
     * Single entry point for a refresh, used by the delayed handler message, the Retry button of
     * the network error dialog and the refresh menu item.
     */
    private void refreshAll(){
        requestGetInfo();
    }

    /**
     * Shows a one-button dialog; when isFinish is true its confirm button finishes the activity.
     * Nothing is shown while the activity is finishing, and an exception thrown while creating or
     * showing the dialog is logged instead of propagated.
     */
    protected void showAlertDialog(String title, String msg, boolean cancelable, final boolean isFinish){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);

        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which){

                if(isFinish){
                    finish();
                }
            }
        });

        try{

            if(isFinishing()){
                return;
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }catch(Exception ee){
            ULog.e("[오류] 다이얼로그를 표시할 수 없습니다 : "+ee.getMessage());
        }
    }






    /**
     * 네트워크 통신 예외 처리에 대한 부분.
     * 전용토큰 오류, 네트워크, 서버 통신 에러 등을 상태에 맞게 처리함
     * @param msg
     */
    private void errProcess(String msg){
        dismissLoadingDialog();

        // An empty or null message only closes the loading dialog, for example when an exception
        // whose getMessage() is null reaches the catch block in procVersionCheck.
        if(!TextUtils.isEmpty(msg)) {
            // For these three codes a toast shows the mapped message and tokenInvalidProc clears
            // the session and opens RegistUserActivity; no error dialog is shown.
            if ("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)
                    || "error.api.mac_dup_check".equalsIgnoreCase(msg)) {
                // 에러 메시지 띄우고 토큰 삭제.
                Toast.makeText(mContext, CommonUtil.getResultMsgResFromResultString(msg, mContext), Toast.LENGTH_SHORT).show();
                tokenInvalidProc();
            } else {
                // Any other text, raw exception messages included, is passed through
                // getResultMsgResFromResultString and shown in a non-cancelable dialog whose
                // confirm button finishes the activity.
                String errMsg = CommonUtil.getResultMsgResFromResultString(msg, mContext);
                showAlertDialog(getString(R.string.error), errMsg, false, true);
                dismissLoadingDialog();
                ULog.e("통신 실패,  msg : " + msg);
            }
        }
    }

    /**
     * Reads "version" and "extends_data" from a successful info response, stores the attendance
     * settings, then picks a forced update, an optional update or a direct move to
     * globalNotifyCheck. A missing object makes a call on null throw inside the try, which ends in
     * errProcess.
     */
    private void procVersionCheck(JSONObject getInfoJsonObj){
        try{
            JSONObject verObj = getInfoJsonObj.optJSONObject("version");
            JSONObject extendObj = getInfoJsonObj.optJSONObject("extends_data");

            JSONArray globalNotifyArray = extendObj.optJSONArray("global_notify_value");
            String decKey = extendObj.optString("attend_decrypt_key");
            String allowAllTimeYN = extendObj.optString("allow_all_time_attending_yn");

            // proAttendYN is the literal "N" here, so the first branch runs: mUseProAttend becomes
            // false and the fragment's professor attendance is disabled, which later makes
            // procAutoLogin send auto-login users to the web screen.
            String proAttendYN = "N";
            ULog.e("pro_attend_yn : "+proAttendYN);
            if(!TextUtils.isEmpty(proAttendYN) && !proAttendYN.equalsIgnoreCase("Y")){
                mUseProAttend = false;

                if(mProfSettingFragment.isAdded()) {
                    mProfSettingFragment.disableProfAttend();
                }
            }else{
                mUseProAttend = true;

                if(mProfSettingFragment.isAdded()) {
                    mProfSettingFragment.enableProfAttend();
                }
            }


            // An empty allow_all_time_attending_yn leaves the value already held by
            // CurrentUserData unchanged.
            if(!TextUtils.isEmpty(allowAllTimeYN)){
                CurrentUserData.getInstance().setAllowAllTimeAttendingYN(allowAllTimeYN);
            }

            // The decrypt key is stored as UTF-8 bytes; without it the chain stops here, and
            // because this text is not a token code errProcess shows a dialog that finishes the
            // activity.
            if(!TextUtils.isEmpty(decKey)){
                IntroInformation.getInstance().setIntroImage2(decKey.getBytes(Charset.forName("UTF-8")));
            }else{
                errProcess("버전체크 암호화 키 다운로드 실패 : "+decKey);
                return;
            }

            // 버전체크 가져오기
            int essentialVer = Integer.valueOf(verObj.optString("essential"));
            // Like essential above, latest arrives as a string; an empty or non-numeric value
            // makes Integer.valueOf throw NumberFormatException, which the catch below hands to
            // errProcess.
            int latestVer = Integer.valueOf(verObj.optString("latest"));
            int curVer = CommonUtil.getCurrentVersionCode(mContext);
            ULog.i("버전체크결과\n필수버전 : "+essentialVer+" 최신버전 : "+latestVer+" 현재버전 : "+curVer);

            // Example with essential 5 and latest 7: current 4 gets the forced dialog, current 6
            // gets the optional dialog, current 7 or higher goes straight to globalNotifyCheck.
            if(curVer < essentialVer) {
                // 강제업데이트
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The forced dialog cannot be cancelled and both of its buttons finish this
                // activity, so notices, failed-attendance handling and completeProcess never run
                // on this path.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.version_upgrade_dialog_essential_title));
                builder.setMessage(getString(R.string.version_upgrade_dialog_essential_message));
                builder.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    }

                });

                builder.setNegativeButton(getString(R.string.version_upgrade_dialog_exit_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                mAlertDialog = builder.create();
                if(!isFinishing()) {
                    mAlertDialog.show();
                }
            }else if(curVer < latestVer){
                // Optional update: the store button only opens the market page and does not
                // continue the chain; only the close button goes on to globalNotifyCheck.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.version_upgrade_dialog_title));
                builder.setMessage(getString(R.string.version_upgrade_dialog_message));

                builder.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id="+getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                });

                builder.setNegativeButton(getString(R.string.version_upgrade_dialog_close_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ULog.i("responseGetInfo : 버전체크 통과.. 업데이트 있으나 속행");
                        globalNotifyCheck(globalNotifyArray);
                    }
                });

                mAlertDialog = builder.create();
                mAlertDialog.show();
            }else if (curVer >= latestVer){
                ULog.i("responseGetInfo : 버전체크 통과.. 최신버전");
                globalNotifyCheck(globalNotifyArray);
            }
        }catch(Exception ee){
            // Any failure while parsing or building dialogs in this method, or in the steps it
            // calls directly, reaches errProcess with only the exception message.
            errProcess(ee.getMessage());
        }
    }

    /**
     * 로그인 완료, 화면 표시
     */
    private void completeProcess(){
        ULog.i("getInfo 처리 완료, completeProcess");
        dismissLoadingDialog();

        // The persisted user record is copied into the CurrentUserData singleton only when both a
        // token and a home URL are stored; otherwise the singleton keeps what it already had.
        UserInformation info = UserInformation.getInstance(mContext);

        if(!TextUtils.isEmpty(info.getToken()) && !TextUtils.isEmpty(info.getHomeUrl())){
            ULog.i("현재 사용자 데이터 주입");

            CurrentUserData data = CurrentUserData.getInstance();
            data.setUserId(info.getUserID());
            data.setToken(info.getToken());
            data.setUserName(info.getUserName());
            data.setRole(info.getRole());
            data.setUserNo(info.getUserNo());
            data.setCustomerCode(info.getCustomerCode());
            data.setCustomerName(info.getCustomerName());
            data.setCustomerEName(info.getCustomerEName());
            data.setCustomerUrl(info.getCustomerUrl());
            data.setHomeUrl(info.getHomeUrl());
            data.setKakaoPfYN(info.getKakaoPfYN());
            data.setKakaoPfUrl(info.getKakaoPfUrl());
            data.setFingerprintUseYN(info.getFingerprintUseYN());
            data.setAuthcodeUseYN(info.getAuthcodeUseYN());
            data.setDisableVirtualBeaconModeYN(info.getDisableVirtualBeaconModeYN());
        }

        // Auto-login runs only when the launching intent carries AUTO_LOGIN set to true; without
        // it the user stays on the settings screen.
        if(getIntent().getBooleanExtra("AUTO_LOGIN", false)) {
            procAutoLogin();
        }
    }





    /**
     * 통합 정보를 요청하고, 버전체크와 공지 표시를 수행한다.
     */
    private void requestGetInfo(){
        // Non-cancelable, so the user cannot dismiss it; it is closed by errProcess, the error
        // listener below or completeProcess.
        mLoadingDialog = ProgressDialog.show(mContext, getString(R.string.system_in_progress),
                getString(R.string.system_in_loading)+"\n"+getString(R.string.waiting));
        mLoadingDialog.setCancelable(false);

        UserInformation user = UserInformation.getInstance(mContext);
        // The endpoint is built from the customer base URL stored in UserInformation, so each
        // customer's own server is addressed.
        String url = user.getCustomerUrl() + UrlDefine.REQ_GET_INFO;

        ULog.i("통합 API 요청 개시 : "+url);

        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
            @Override public void onResponse(String response){
                try{
                    // 응답에 암호화 키가 포함되므로 본문은 기록하지 않는다.
                    ULog.i("requestGetInfo : 응답 수신");

                    if(!TextUtils.isEmpty(response)){
                        try{
                            JSONObject jsonObj = new JSONObject(response);
                            // optInt gives 0 when "result" is missing or not numeric, so such a
                            // reply is handled as a failure; a value other than 0, 1 or 2 matches
                            // no case.
                            int result = jsonObj.optInt("result");

                            switch(result){
                                case 0:

                                    // 에러 처리
                                    String value = jsonObj.optString("value");
                                    // A failure without a "value" code falls back to
                                    // error.api.system_err so errProcess still receives a
                                    // non-empty message.
                                    if(!TextUtils.isEmpty(value)){
                                        errProcess(value);
                                    }else{
                                        errProcess("error.api.system_err");
                                    }

                                    break;

                                case 1:
                                    // 성공값 처리
                                    ULog.d("responseGetInfo : 통신 결과 성공");
                                    // Only result 1 continues the chain.
                                    procVersionCheck(jsonObj);
                                    break;

                                case 2:
                                    // 자료없음.
                                    errProcess("error.api.data_not_found");
                                    break;
                            }
                        }catch(Exception ee){
                            ULog.e("getInfo 알 수 없는 오류"+ee.getMessage());
                            // Malformed JSON is reported to the user as error.api.system_err.
                            errProcess("error.api.system_err");
                        }
                    }
                }catch(Exception ee){
                }
            }
        }, new Response.ErrorListener(){
            @Override public void onErrorResponse(VolleyError error){
                // Network failure: the toast and the dialog both use network_error; Retry runs
                // refreshAll again with a new loading dialog, and Close finishes the activity.
                dismissLoadingDialog();
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.network_error));
                builder.setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        refreshAll();
                    }
                });
                builder.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        finish();
                    }
                });

                if(!isFinishing()) {
                    builder.show();
                }
            }
        }){
            // Volley calls this when it builds the POST body, so the token is read from
            // UserInformation at send time and sent form-encoded.
            @Override protected Map<String, String> getParams(){
                Map<String, String> map = new HashMap();

                String token = UserInformation.getInstance(mContext).getToken();
                map.put("token", token);
                map.put("os_type", "ap2");
                return map;
            }
        };

        // Both requests in this class share this retry policy and request queue.
        req.setRetryPolicy(mPolicy);

        mRequestQueue.add(req);
    }






    /**
     * 출결 내부 DB가 있는지 체크
     * 전송을 수행하지 못한 강좌 정보가 있는지 확인
     */
    private SparseArray<String> checkLogDB(){

        // Stays null when opening or reading the database throws SQLiteException;
        // procPrevFailedAttending treats null the same as an empty result.
        SparseArray<String> result = null;
        AttendFailedLogSQLiteHelper dbHelper;
        SQLiteDatabase db;

        try{
            // The file name and version resource must match removeFailedAttendingData and
            // requestFailedAttending, since all three open the same log.sqlite.
            dbHelper = new AttendFailedLogSQLiteHelper(mContext, "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));
            db = dbHelper.getReadableDatabase();
            // readLog treats each value as Base64 text and each key as the row id it later passes
            // to deleteLog.
            result = dbHelper.selectLog(db);
            db.close();
            dbHelper.close();
        }catch(SQLiteException ee){
            // 이전 DB를 찾지 못하는 상태, 오류로 보지 않고 아무런 처리도 하지 않는다.
        }

        return result;
    }

    /**
     * 로컬 DB에서 실패한 출결 데이터를 삭제한다.
     * @param id
     */
    private void removeFailedAttendingData(int id){
        // Opens log.sqlite for writing and deletes one row by id; a false result from deleteLog is
        // shown to the user as a toast rather than only logged.
        AttendFailedLogSQLiteHelper dbHelper = new AttendFailedLogSQLiteHelper(mContext, "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean isDeleted = dbHelper.deleteLog(db, id);
        db.close();
        if(isDeleted){
            ULog.i("실패강좌 이미 처리된 항목이라 삭제함 ID : "+id);
        }else {
            Toast.makeText(mContext, getString(R.string.log_send_task_failed_remove_failed), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Decodes each stored record into an AttendanceLog, then resends it when
     * previouslyAlreadySucceed is false or deletes its row when it is true. Records that fail
     * decryption or deserialization are neither sent nor deleted in either mode.
     */
    private void readLog(SparseArray<String> base64Logs, boolean previouslyAlreadySucceed){

        if(base64Logs == null || base64Logs.size() <= 0){
            return;
        }

        SparseArray<AttendanceLog> result = new SparseArray();

        for(int ii = 0 ; ii < base64Logs.size() ; ii++){
            int id = base64Logs.keyAt(ii);
            String log = base64Logs.get(id);

            // Key and IV are rebuilt on every pass from the byte arrays held by IntroInformation,
            // read as UTF-8 text.
            Key key = AESHelper.makeHashKey(new String(IntroInformation.getInstance().getIntroImage(), Charset.forName("UTF-8")));
            String iv = new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8"));

            byte[] decoded = BaseEncoding.base64().decode(log);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // decrypt writes the plain bytes into baos and reports success; on false the record is
            // skipped.
            if(AESHelper.decrypt(key, iv, decoded, baos)){
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                ObjectInput ois = null;

                AttendanceLog resultObj = null;

                try{
                    // The plain bytes are a Java-serialized AttendanceLog; if readObject throws,
                    // resultObj stays null and nothing is stored for that id.
                    ois = new ObjectInputStream(bais);
                    resultObj = (AttendanceLog)ois.readObject();
                    ois.close();

                    // The finally block still runs after this continue, but it stores nothing
                    // because resultObj is null.
                    if(resultObj == null){
                        continue;
                    }
                }catch(ClassNotFoundException | IOException ee){
                    if(resultObj != null){
                        result.put(id, resultObj);
                    }
                }finally{
                    if(resultObj != null){
                        result.put(id, resultObj);
                    }
                }
            }
        }

        // Second pass over every decoded record; the keys are the database row ids from
        // checkLogDB.
        if(result.size() > 0){
            ULog.i("실패된 항목 출석 체크 개시, 사이즈 : "+result.size());

            for(int ii = 0 ; ii < result.size() ; ii++){
                try{
                    int id = result.keyAt(ii);

                    if(result.get(id) == null){
                        ULog.i(ii + " 번 실패 항목 항목 데이터 null, continue");
                        continue;
                    }

                    // Remove mode deletes the row without sending anything.
                    if(previouslyAlreadySucceed){
                        ULog.i(ii + " 번 실패 항목 항목 데이터 파기됨, continue ");

                        removeFailedAttendingData(id);
                        continue;
                    }
                    String failedDate = result.get(id).date;

                    // Every entry gets its own proAttendCheck request. requestFailedAttending
                    // closes the previous loading dialog before it assigns a new one to
                    // mLoadingDialog, so only one is showing at a time.
                    requestFailedAttending(result.get(id), result.get(id).attend_request_type, failedDate+"", id);
                }catch(Exception e){
                    // An exception for one record is logged and the loop moves on to the next.
                    ULog.e("출석 기록 오류 : "+ii+" msg : "+e.getMessage() + " obj : "+result);
                }
            }

            dismissLoadingDialog();
        }else{
            ULog.i("암호화된 출석 데이터 없음");
        }
    }


    /**
     * Filters notices by their date window and by the user's saved "no more" list, shows the rest,
     * then always continues with procPrevFailedAttending, even when the array is null or empty.
     */
    private void globalNotifyCheck(JSONArray globalNotifyArray){

        if(globalNotifyArray != null) {
            ArrayList<GlobalNotifyItem> notifyValues = new ArrayList();
            GlobalNotifyItem item;
            for (int ii = 0; ii < globalNotifyArray.length(); ii++) {
                item = new GlobalNotifyItem();

                try {
                    JSONObject jsonItem = globalNotifyArray.optJSONObject(ii);

                    if (jsonItem != null) {
                        item.globalNotifyTitle = jsonItem.optString("global_notify_title");
                        item.globalNotifyContents = jsonItem.optString("global_notify_contents");
                        // The notice number is read as an int and turned into text so it can be
                        // compared with the saved ';'-separated list; a missing number becomes
                        // "0".
                        item.globalNotifyNo = String.valueOf(jsonItem.optInt("global_notify_no"));
                        item.globalNotifyStartDate = jsonItem.optString("global_notify_start_date");
                        item.globalNotifyEndDate = jsonItem.optString("global_notify_end_date");
                    }
                } catch (Exception e) {
                    ULog.e("globalNotifyCheck : " + e.getMessage());
                }

                try {
                    Calendar now = Calendar.getInstance();
                    Calendar sTime = Calendar.getInstance();
                    Calendar eTime = Calendar.getInstance();

                    // Start and end are parsed with yyyyMMddHHmmss in the device's default time
                    // zone; any exception in this block, a parse failure included, only logs and
                    // leaves the notice out.
                    SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                    String noMoreGlobalNotifyNo = UserInformation.getInstance(mContext).getNoMoreGlobalNotifyNo();

                    now.setTime(new Date());
                    sTime.setTime(transFormat.parse(item.globalNotifyStartDate));
                    eTime.setTime(transFormat.parse(item.globalNotifyEndDate));

                    // A notice is shown only while its start is strictly before now and its end is
                    // strictly after now. It is also skipped when its number is one of the
                    // ';'-separated entries of the saved "no more" string.
                    if (sTime.before(now) && eTime.after(now) && !Arrays.asList(noMoreGlobalNotifyNo.split(";")).contains(item.globalNotifyNo)) {
                        notifyValues.add(item);
                    }
                } catch (Exception ee) {
                    ULog.e("failed to parse date");
                }
            }

            if (notifyValues.size() > 0) {
                showGlobalNotifies(notifyValues);
            } else {
                ULog.i("전역 공지가 한 건도 없습니다.");
            }
        }else{
            ULog.i("전역 공지가 없습니다.");
        }

        // Reached on every path through this method, so failed-attendance handling runs whether or
        // not notices were shown.
        procPrevFailedAttending();
    }


    /**
     * Creates and shows one dialog per notice in a single loop, so all of them are open at once
     * with the last one on top. The positive button passes the notice number to
     * addNoMoreGlobalNotifyNo; Close and cancel only dismiss.
     */
    private void showGlobalNotifies(ArrayList<GlobalNotifyItem> values){
        for(int ii = 0 ; ii < values.size() ; ii++){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(values.get(ii).globalNotifyTitle);
            builder.setMessage(values.get(ii).globalNotifyContents);

            // Copied into a final local so each dialog's listener keeps the number of its own
            // notice.
            final String CURRENT_GLOBAL_NOTIFY_NO = values.get(ii).globalNotifyNo;
            builder.setPositiveButton(getString(R.string.nomore_show), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    UserInformation.getInstance(mContext).addNoMoreGlobalNotifyNo(CURRENT_GLOBAL_NOTIFY_NO);
                }
            });

            builder.setNegativeButton(getString(R.string.close), null);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override public void onCancel(DialogInterface dialog){

                }
            });

            if(!isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }



    /**
     * 실패한 출석 데이터가 있는지 확인
     * 실패 출석 데이터가 있다면, 싱크 작업을 수행한다.
     */
    private void procPrevFailedAttending(){
        final SparseArray<String> base64Logs = checkLogDB();

        // OK resends the records through readLog in send mode; Remove opens a second confirmation
        // whose confirm button calls readLog in delete mode.
        if(base64Logs != null && base64Logs.size() > 0){
            ULog.i("저장된 실패 출결 정보 발견, 처리 필요");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.notification));
            builder.setMessage(getString(R.string.log_send_dialog_default_message));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    readLog(base64Logs, false);
                }
            });
            builder.setNegativeButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getString(R.string.dialog_tag));
                    builder.setMessage(getString(R.string.log_send_task_failed_remove_confirm));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            readLog(base64Logs, true);
                            Toast.makeText(mContext, getString(R.string.log_send_task_failed_removed), Toast.LENGTH_SHORT).show();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_btn), null);

                    if(!isFinishing()) {
                        AlertDialog removeDialog = builder.create();
                        removeDialog.show();
                    }
                }
            });
            builder.show();
        }else{
            ULog.i("저장된 실패 출결 정보가 없다.");
        }

        // Runs on both branches right after the prompt is shown, so the user data copy and
        // auto-login happen before the user answers it.
        completeProcess();
    }


    /**
     * Sends one stored record as form parameters, with the original failure time as err_date. A
     * null record, a request type below 1 or an empty date is only logged and nothing is sent.
     */
    private synchronized void requestFailedAttending(final AttendanceLog recoveredLectureItem, final int attendRequestType, final String failedDate, final int id){
        if(recoveredLectureItem != null && attendRequestType >= 1 && !TextUtils.isEmpty(failedDate)){
            // 앞 건의 진행 대화상자는 필드를 덮어쓰기 전에 닫는다. 덮어쓰면 다시 닫을 수 없다.
            dismissLoadingDialog();
            mLoadingDialog = ProgressDialog.show(mContext, getString(R.string.system_in_progress),
                    getString(R.string.system_in_loading)+"\n"+getString(R.string.waiting));
            mLoadingDialog.setCancelable(false);

            // The customer URL comes from CurrentUserData, which completeProcess fills; resends
            // start from a dialog button, and completeProcess has already run by then.
            String url = CurrentUserData.getInstance().getCustomerUrl() + UrlDefine.REQ_ATTENDING_TYPE_COMMON;
            ULog.e("실패 출석 개시 : "+url);

            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
                @Override
                public void onResponse(String response){
                    try{
                        AttendFailedLogSQLiteHelper dbHelper = new AttendFailedLogSQLiteHelper(mContext, "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));
                        SQLiteDatabase db;

                        JSONObject obj = new JSONObject(response);

                        int result = obj.optInt("result");
                        String msg = obj.optString("value");

                        switch(result){
                            case 0:

                                // 처리실패.
                                if(!TextUtils.isEmpty(msg)){
                                    Toast.makeText(mContext, CommonUtil.getResultMsgResFromResultString(msg, mContext), Toast.LENGTH_SHORT).show();

                                    // 이미 처리되었거나 더 이상 출석할 수 없는 항목은 로컬에서 삭제한다.
                                    if("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)){
                                        tokenInvalidProc();
                                    }else{
                                        // For these four codes the row is deleted; any other
                                        // failure code keeps it, so the record is offered again on
                                        // the next refresh.
                                        if("error.api.already_processed".equalsIgnoreCase(msg) || "error.api.attendance_not_time".equalsIgnoreCase(msg)
                                                || "error.api.middle_check_no_start".equalsIgnoreCase(msg) || "error.api.attend_info_is_null".equalsIgnoreCase(msg)){
                                            removeFailedAttendingData(id);
                                        }else{
                                            String resultMsg = CommonUtil.getResultMsgResFromResultString(msg, mContext);
                                            Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    dismissLoadingDialog();
                                }else{
                                    // 알 수 없는 오류..,
                                    ULog.e("[오류] 실패출석체크 실패 : "+obj.toString()+" url : "+url);
                                }

                                break;
                            case 1:
                                // Accepted: the row is deleted through removeFailedAttendingData,
                                // which shows a toast if the delete fails.
                                removeFailedAttendingData(id);

                                Toast.makeText(mContext, getString(R.string.log_send_task_success), Toast.LENGTH_SHORT).show();
                                dismissLoadingDialog();

                                break;

                            case 2:

                                // Result 2 with a message deletes the row directly through the
                                // helper, so a failed delete is not reported; with no message the
                                // row is kept.
                                if(!TextUtils.isEmpty(msg)){
                                    Toast.makeText(mContext, CommonUtil.getResultMsgResFromResultString(msg, mContext), Toast.LENGTH_SHORT).show();
                                    db = dbHelper.getWritableDatabase();
                                    dbHelper.deleteLog(db, id);

                                    db.close();
                                }

                                dismissLoadingDialog();
                                break;
                        }
                    }catch(Exception ee){
                        // A reply that is not JSON, or any exception above, closes the loading
                        // dialog and is logged.
                        dismissLoadingDialog();
                        ULog.e("[오류] 재시도 출결 통신 실패 : "+ee.getMessage());
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    ULog.e("[오류] 출석실패한 강좌 재출석 에러 응답 : "+error.toString());
                }
            }){
                // Built when Volley sends the request; memo is computed per record from its
                // lecture_no and class_no.
                @Override protected Map<String, String> getParams(){
                    Map<String, String> map = new HashMap();

                    // The plain text is the user ID, Android ID, lecture_no and class_no joined
                    // with no separator. It is encrypted with the key saved from
                    // attend_decrypt_key and the stored IV, then sent as upper-case hex in the
                    // "memo" field, as the live check sends it.
                    String genKey = AttendanceCheckingDialog.makeMemo(mContext, recoveredLectureItem.lecture_no, recoveredLectureItem.class_no);

                    map.put("token", UserInformation.getInstance(mContext).getToken());
                    map.put("cno", String.valueOf(recoveredLectureItem.class_no));
                    map.put("lecture_week", String.valueOf(recoveredLectureItem.lecture_week));
                    map.put("check_type", String.valueOf(recoveredLectureItem.check_type));
                    map.put("memo", genKey);
                    map.put("room_cd", recoveredLectureItem.room_cd);
                    map.put("lno", String.valueOf(recoveredLectureItem.lecture_no));
                    map.put("err_date", failedDate);

                    return map;
                }
            };

            req.setRetryPolicy(mPolicy);
            mRequestQueue.add(req);

        }else{
            ULog.e("[오류] 추가 출석에 필요한 데이터를 수신받지 못했다.");
            return;
        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates the refresh menu; returning true makes the menu show.
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Refresh reruns the whole info chain (version check, notices, failed-attendance prompt,
        // completeProcess) and asks the fragment to reload, but only while it is attached.
        if(item.getItemId() == R.id.refresh_menu_item){
            if(mProfSettingFragment.isAdded()){
                refreshAll();
                mProfSettingFragment.setRefreshData();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 새로고침 중 토큰 삭제가 일어난 경우,
     * 사용자 로그인 화면으로 이동시킨다.
     */
    private void tokenInvalidProc(){

        ULog.e("토큰 무효화 처리, 사용자 로그인 화면으로 이동한다.");
        dismissLoadingDialog();

        // Only the in-memory CurrentUserData is cleared here; this method does not change
        // UserInformation, which supplies the token for requests.
        CurrentUserData.getInstance().clearAllData();

        // CLEAR_TOP with SINGLE_TOP reuses an existing RegistUserActivity in the task and removes
        // the activities above it.
        Intent intent = new Intent(mContext, RegistUserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 오토로그인,
     * 최종 토큰정보가 없다면, 사용자 로그인 화면으로 이동한다.
     * 최종 토큰정보가 있다면, 복사하고, 등록/상세 화면으로 이동할지 결정한다.
     */
    private void procAutoLogin(){

        ULog.e("오토 로그인을 위해 최종 로그인했던 데이터가 있는지 검사");
        UserInformation user = UserInformation.getInstance(mContext);
        // Auto-login needs both a stored token and a home URL; without either, tokenInvalidProc
        // sends the user to registration.
        if(!TextUtils.isEmpty(user.getToken()) && !TextUtils.isEmpty(user.getHomeUrl())){
            // 데이터가 있다면, 오토로그인 가능.
            ULog.i("최종 로그인 데이터가 있다. 최종 사용자 데이터로 내부 DB를 갈아 쓸 필요가 있다.");
            ProfSQLiteHelper dbHelper = new ProfSQLiteHelper(mContext, "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Only a true result from insertTokenData lets auto-login continue; false is handled
            // the same way as an invalid token.
            boolean isCompleted = dbHelper.insertTokenData(db);
            dbHelper.close();

            // 에러가 없을 때에만 업데이트가 유효하다.
            if(isCompleted){
                if(mProfSettingFragment.isAdded()) {
                    mProfSettingFragment.setRefreshData();
                }

                // With mUseProAttend false, as procVersionCheck sets it, the user leaves for the
                // web screen; otherwise they stay on this screen.
                if(mUseProAttend == false){
                    ULog.i("전자출강체크를 사용하지 않는 교수님입니다. 웹 화면으로 이동합니다.");

                    moveToLastWebScreen();
                }else{
                    ULog.i("전자출강체크를 사용하는 교수님입니다. 웹 화면으로 이동하지 않습니다.");
                }
            }else{
                tokenInvalidProc();
            }

        }else{
            // 데이터가 없다면... 오토로그인 불가능...
            ULog.i("최종 로그인 데이터가 없다.");
            tokenInvalidProc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Two presses within BACK_KEY_DELAY exit: the first shows the exit toast and starts the
        // reset timer, and the second finishes the activity. Back and menu return false without
        // calling super, so the base onKeyDown does not handle them.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!mIsBackPressed){
                mIsBackPressed = true;
                Toast.makeText(mContext, getString(R.string.exit), Toast.LENGTH_SHORT).show();
                startBackKeyTimer();
            }else{
                mIsBackPressed = false;
                finish();
            }

            return false;
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startBackKeyTimer(){
        // A new handler is created for each first press; its message 1818 arrives after 2000 ms
        // and clears mIsBackPressed.
        new BackKeyTimerHandler().sendEmptyMessageDelayed(1818, BACK_KEY_DELAY);
    }

    private class BackKeyTimerHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            // Messages with any other what value leave the flag unchanged.
            if(msg.what == 1818){
                mIsBackPressed = false;
            }
        }
    }

    private void dismissLoadingDialog(){
        // Can be called repeatedly, or before any dialog exists; it only dismisses the dialog
        // stored in mLoadingDialog, and only while that dialog is showing.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }
}
