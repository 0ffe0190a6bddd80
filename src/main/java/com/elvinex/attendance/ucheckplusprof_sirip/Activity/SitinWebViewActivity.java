/*
 * Hosts the attendance web page in a fragment and admits the user only while CurrentUserData holds
 * a usable session. onCreate takes one of three paths: open the page at once, refresh the token
 * first, or clear all data and send the user to settings. A successful refresh writes the new
 * credentials into CurrentUserData, UserInformation and the token database, then fetches the
 * university list so that init() loads the current home URL. Requests from the page come back
 * through the fragment's listener and can log the user out through tokenInvalidProc(), which
 * deletes the stored token row and opens university registration. The shared loading dialog is
 * closed on each path the refresh can take.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.SitinWebViewFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.RegistrationIntentService;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry screen that shows the web page inside SitinWebViewFragment. It only stays open when the
 * in-memory token, user number and user name are all present. A user arriving from login goes
 * straight to init(). Anyone else first has the token refreshed against the server, and init()
 * runs once the university data requested after a successful refresh has returned.
 */
public class SitinWebViewActivity extends BaseFragmentActivity {

    /**
     * Request code for Google's resolution dialog in checkPlayServices(). Its result arrives in
     * onActivityResult, which passes it only to the fragment.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;    //  Google Play Service 버전 체크용

    /**
     * Created only in init(), so it stays null on the settings path and while a refresh is
     * pending. The back-key and activity-result handlers check it for null and isAdded() before
     * use.
     */
    private SitinWebViewFragment mSitinWebViewFragment;
    /**
     * Kept so that a second "sessionexpired" message, arriving while this dialog is still showing,
     * does not build and show another dialog.
     */
    private AlertDialog mDialog;

    /**
     * Created only on the refresh path and null when the user arrives from login.
     * dismissLoadingDialog() checks for null, so every caller can use it either way.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Calls checkAuth() first. With a full session the extra decides between init() and a refresh;
     * without one, init() is never reached and no fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ULog.e("SitinWebViewActivity 진입.");

        // Hides the toolbar that BaseFragmentActivity provides. This screen shows only the
        // fragment's content.
        setToolBarVisibility(View.GONE);

        //  Memory에 사용자의 token정보가 있는지 체크.
        if (checkAuth()) {

            ULog.e("메모리에 사용자 토큰 존재. refreshToken 시도.");

            // The extra defaults to false, so any launch that does not carry it, not only the
            // login screen's own launch, goes through the token refresh.
            if (getIntent().getBooleanExtra("IS_FROM_USER_LOGIN", false)) {

                ULog.e("로그인하여 진입한 사용자임, refreshToken이 불필요. 실시하지 않는다.");

                //  이 화면에서는 초기화만 수행한다.
                init();

            } else {

                ULog.e("로그인하여 진입한 사용자가 아님, refreshToken 필요. 실시한다.");

                //  Token Refresh
                mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.loading), getString(R.string.waiting));
                // The dialog cannot be cancelled. It is closed only by dismissLoadingDialog(),
                // which the university-data request calls in its finally block and its error
                // listener, the refresh calls on each failure before finishing, and tokenInvalidProc()
                // calls.
                mLoadingDialog.setCancelable(false);

                // init() is not called here. It runs after the university data that a successful
                // refresh (result 1) requests, so the web view is created only after the token and
                // the home URL have been replaced.
                requestRefreshToken(getContext());
            }

        } else {

            // checkAuth() failed because the token, the user number or the user name is empty. The
            // remaining in-memory data is cleared so that a partial session cannot reach the web
            // view later.
            ULog.e("메모리에 사용자 토큰 없음, 로그인창으로 쫓아낸다.");

            //  메모리 내의 모든 데이터 초기화.
            CurrentUserData.getInstance().clearAllData();

            //  요류 메시지 토스트.
            Toast.makeText(getContext(), getString(R.string.no_user_information) + "\n" + getString(R.string.certificate_warning), Toast.LENGTH_SHORT).show();

            //  세팅 화면으로 이동.
            openSettingActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the fragment is attached, back navigates the page's history instead of the
        // activity. Before init() has run, or once the fragment is detached, the default key
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                mSitinWebViewFragment != null &&
                mSitinWebViewFragment.isAdded()) {

            mSitinWebViewFragment.dispatchHistoryBack();

            return false;

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 초기화
     */
    private void init() {

        //  1. Player Service 체크 및 GCM 푸시 등록 서비스 시작
        //  2. UniCheck Web URL 로딩

        //  UniCheck Web
        String homeUrl = CurrentUserData.getInstance().getHomeUrl();

        // TextUtils.isEmpty treats null and "" alike. Either one closes the screen before push
        // registration or the fragment starts, and the toast then shows "null" or nothing after
        // the colon.
        if (TextUtils.isEmpty(homeUrl)) {

            Toast.makeText(getContext(), "Home Url이 없습니다! : " + homeUrl, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //  Check Play Service
        if (checkPlayServices()) {

            //  Push Service
            Intent intent = new Intent(SitinWebViewActivity.this, RegistrationIntentService.class);
            // Push registration starts only when checkPlayServices() returned true. The web page
            // below still loads when the check fails.
            startService(intent);

            ULog.i("푸시 등록 서비스 시작");

        } else {

            ULog.e("플레이스토어 체크 실패");
        }

        //  Unicheck Web View Fragment로 시작한다.
        mSitinWebViewFragment = new SitinWebViewFragment(homeUrl, true);
        // The fragment is attached before its listener is set. Any scheme callback from the page
        // afterwards goes through the handlers below.
        setContentFragment(mSitinWebViewFragment);
        // Splits the page's scheme requests four ways: load a URL in this same fragment, open an
        // app screen, session control messages, and errors that are only logged.
        mSitinWebViewFragment.setOnSitinWebViewListener(new SitinWebViewFragment.OnSitinWebViewListener() {

            @Override
            public void onLoadWebPage(String url) {
                ULog.i("웹뷰 url 요청 스킴 수신 : " + url);

                // The URL is loaded only while the fragment is still attached to this activity.
                // Otherwise the request is dropped.
                if (mSitinWebViewFragment != null && mSitinWebViewFragment.isAdded()) {

                    mSitinWebViewFragment.loadWebUrl(url);
                }
            }

            @Override
            public void onOpenAppPage(String command) {
                ULog.i("앱 화면 요청 스킴 수신 : " + command);

                openAppPageFromWeb(command);
            }

            @Override
            public void onControlSession(String message) {
                ULog.i("세션 컨트롤 요청 : " + message);

                // A null or empty control message is ignored entirely: no toast, no logout, no log
                // line beyond the one above.
                if (!TextUtils.isEmpty(message)) {

                    // Matching ignores case, so "SessionExpired" and "sessionexpired" both take
                    // this branch. The same holds for the "invalidtoken" and "validtoken" checks
                    // below.
                    if (message.toLowerCase().equalsIgnoreCase("sessionexpired")) {

                        // When the fragment reports that a login has been sent, the user sees a
                        // dialog first. Both of its buttons call tokenInvalidProc(), so either
                        // choice logs the user out; the dialog only delays the logout.
                        if (mSitinWebViewFragment.mIsSendLogin) {

                            // Builds a new dialog only when none exists or the last one has
                            // closed. This keeps repeated expiry messages to a single dialog.
                            if (mDialog == null || !mDialog.isShowing()) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SitinWebViewActivity.this);
                                builder.setTitle(getString(R.string.dialog_tag));
                                builder.setMessage(getString(R.string.web_session_expired_msg));
                                builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        tokenInvalidProc();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        tokenInvalidProc();
                                    }
                                });
                                mDialog = builder.create();

                                // Showing is skipped while the activity is finishing, so no dialog
                                // is attached to a window that is going away. mDialog is still
                                // assigned.
                                if (!isFinishing()) {

                                    mDialog.show();
                                }
                            }

                        } else {

                            //  로그인 요청 전이면 바로 토큰 무효 처리를 진행한다.
                            tokenInvalidProc();
                        }

                    } else if (message.toLowerCase().equalsIgnoreCase("invalidtoken")) {

                        // The server rejected the token. The user gets a toast and then the full
                        // logout: the database row is deleted and the screen switches to
                        // university registration.
                        Toast.makeText(getContext(), getString(R.string.invalid_token_msg), Toast.LENGTH_SHORT).show();
                        tokenInvalidProc();

                    } else if (message.toLowerCase().equalsIgnoreCase("validtoken")) {

                        // Only shows a success toast. No session data or stored token changes
                        // here.
                        Toast.makeText(getContext(), getString(R.string.login_successfully), Toast.LENGTH_SHORT).show();

                    } else {

                        // Unknown control codes are logged and otherwise ignored.
                        ULog.e("알 수 없는 컨트롤 코드 수신 : " + message);
                    }
                }
            }

            @Override
            public void onSchemeError(String message) {

                // Scheme errors are only logged. The page stays as it is and no dialog or logout
                // follows.
                ULog.e("스킴 오류 : " + message);
            }
        });
    }

    /**
     * 사용자의 대학 정보를 갱신한다.
     * 결과는 CurrentUserData 객체에 모두 저장된다.
     */
    private void requestRefreshCurrentUnivData(final String customerCode) {

        // A fixed endpoint that does not depend on the university's customer URL, unlike the token
        // refresh, which builds its URL from CurrentUserData.
        String url = "https://um.attendance-service.example/api/ucheck/customer/list.do";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject responseObj = new JSONObject(response);
                            // optInt returns 0 when "result" is missing or not a number. Such a
                            // response therefore takes the case 0 path, which shows the message
                            // for "value".
                            int resultValue = responseObj.optInt("result");

                            // A result other than 0, 1 or 2 matches no case and shows nothing.
                            // init() still runs from the finally block.
                            switch (resultValue) {

                                case 0:
                                    Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(responseObj.optString("value"), getContext()), Toast.LENGTH_SHORT).show();
                                    break;

                                case 1:

                                    final JSONArray univInfoValueArr = responseObj.optJSONArray("value");

                                    if (univInfoValueArr != null) {

                                        // Scans the list for the entry whose customer_code equals
                                        // customerCode, ignoring case. Entries with another code
                                        // or an empty one are skipped.
                                        for (int i = 0; i < univInfoValueArr.length(); i++) {

                                            String univCode = univInfoValueArr.optJSONObject(i).optString("customer_code");

                                            // A non-object element makes optJSONObject(i) return
                                            // null, and the call on it throws. The catch below
                                            // handles that, and finally still runs init() with the
                                            // previous data.
                                            if (TextUtils.isEmpty(univCode) || !univCode.equalsIgnoreCase(customerCode)) {

                                                ULog.i("사용자 대학 정보 업데이트 완료.");
                                                continue;
                                            }

                                            //  Memory 내의 대학정보 전체 갱신.
                                            CurrentUserData data = CurrentUserData.getInstance();

                                            //  대학코드
                                            data.setCustomerCode(univInfoValueArr.optJSONObject(i).optString("customer_code"));

                                            //  대학명
                                            data.setCustomerName(univInfoValueArr.optJSONObject(i).optString("customer_name"));

                                            //  대학명(영문)
                                            data.setCustomerEName(univInfoValueArr.optJSONObject(i).optString("customer_ename"));

                                            //  대학 Url
                                            data.setCustomerUrl(univInfoValueArr.optJSONObject(i).optString("customer_url"));

                                            //  점검여부
                                            data.setMobileOpenYN(univInfoValueArr.optJSONObject(i).optString("mobile_open_yn"));

                                            //  연락처
                                            data.setCustomerContacts(univInfoValueArr.optJSONObject(i).optString("customer_contacts"));

                                            //  Home Url
                                            data.setHomeUrl(univInfoValueArr.optJSONObject(i).optString("home_url"));

                                            //  Kakao PF 여부
                                            data.setKakaoPfYN(univInfoValueArr.optJSONObject(i).optString("kakao_pf_yn"));

                                            //  Kakao PF URL
                                            data.setKakaoPfUrl(univInfoValueArr.optJSONObject(i).optString("kakao_pf_url"));

                                            //  Fringerprint 사용여부
                                            data.setFingerprintUseYN(univInfoValueArr.optJSONObject(i).optString("fingerprint_use_yn"));

                                            //  Authcode 사용여부
                                            data.setAuthcodeUseYN(univInfoValueArr.optJSONObject(i).optString("authcode_use_yn"));

                                            //  가상비콘 모드 실행 여부 (대학별 선택사항)
                                            data.setDisableVirtualBeaconModeYN(univInfoValueArr.optJSONObject(i).optString("disable_virtual_beacon_mode_yn"));

                                            // Only the first matching entry is copied. If no entry
                                            // matches, CurrentUserData keeps its earlier
                                            // university values, including the old home URL that
                                            // init() will then load.
                                            break;
                                        }

                                        // Logs the stored customer code whether or not a match was
                                        // applied. An unchanged code is printed the same way.
                                        ULog.i("사용자 대학 정보 업데이트 완료, 대학 코드 : " + CurrentUserData.getInstance().getCustomerCode());

                                    } else {

                                        // With no "value" array, the university data stays
                                        // unchanged and only a no-data toast appears.
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case 2:
                                    // For result 2, "value" holds an error code that CommonUtil
                                    // turns into a readable message for the toast.
                                    String errorCode = responseObj.optString("value");
                                    String errorMsg = CommonUtil.getResultMsgResFromResultString(errorCode, getContext());

                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        } finally {

                            // finally runs after every case and after any parse exception. The
                            // dialog is closed and init() loads whatever home URL CurrentUserData
                            // now holds; if that is empty, init() closes the screen.
                            dismissLoadingDialog();

                            //  갱신된 대학 정보(Home Url)로 웹뷰 화면을 초기화한다.
                            init();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure also falls back to init() with the stored university data
                // rather than closing the screen.
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();

                //  대학 정보를 받지 못하면 저장된 Home Url로 초기화한다.
                init();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends the customer code that the refresh read from CurrentUserData, a fixed "N"
                // for is_dev_yn, and the device language as locale.
                params.put("customer_code", customerCode);
                params.put("is_dev_yn", "N");

                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Adds no extra headers; the request uses Volley's default headers.
                return super.getHeaders();
            }
        };

        // Uses the retry policy field and the queue held by the base activity.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    /**
     * synchronized locks on the activity instance. The only call shown here is from onCreate,
     * after checkAuth() has confirmed a non-empty token.
     */
    private synchronized void requestRefreshToken(final Context context) {

        ULog.e("requestRefreshToken 실시, 토큰을 새로 고칩니다. 기존 토큰 존재 여부 : " + !TextUtils.isEmpty(CurrentUserData.getInstance().getToken()));

        String univCustomerUrl = CurrentUserData.getInstance().getCustomerUrl();
        // The refresh endpoint is the university's own customer URL from CurrentUserData with a
        // fixed path appended. An empty customer URL leaves only the path.
        String url = univCustomerUrl + UrlDefine.REQ_AUTH_TOKEN_REFRESH;

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        //  요청 성공

                        try {

                            // An empty or null body closes the screen without any toast. The
                            // stored token is left in place.
                            if (!TextUtils.isEmpty(response)) {

                                JSONObject responseObj = new JSONObject(response);

                                int result = responseObj.optInt("result");
                                // For result 1, "value" is an object holding the new credentials.
                                // For 0 and 2 it is a string read with optString, so the null this
                                // call returns there is never used.
                                JSONObject value = responseObj.optJSONObject("value");

                                // Java matches case labels by value, not by position. Placing
                                // default before case 0 does not stop result 0 from reaching case
                                // 0. Any value other than 0, 1 or 2 shows the message toast and
                                // closes the screen, as result 2 does.
                                switch (result) {

                                    case 1:
                                        //  토큰 정상 발급

                                        ULog.e("토큰 정상 재발급함 : " + !TextUtils.isEmpty(value.optString("token")));

                                        //  토큰 값 갱신
                                        String tokenValue = value.optString("token");
                                        // optString gives "" for a missing key. A missing field
                                        // therefore stores an empty string, and an empty user
                                        // number or name would later fail checkAuth().
                                        String role = value.optString("role");
                                        String userId = value.optString("user_id");
                                        String userName = value.optString("user_nm");
                                        String userNo = value.optString("user_no");

                                        //  Current User Data
                                        CurrentUserData data = CurrentUserData.getInstance();
                                        // The in-memory singleton must be updated first, because
                                        // updateTokenData below reads the token back through
                                        // data.getToken().
                                        data.setToken(tokenValue);
                                        data.setRole(role);
                                        data.setUserId(userId);
                                        data.setUserNo(userNo);
                                        data.setUserName(userName);

                                        //  User Information
                                        UserInformation userInformation = UserInformation.getInstance(getContext());
                                        // Mirrors the same five values into UserInformation, which
                                        // takes a Context.
                                        userInformation.setToken(tokenValue);
                                        userInformation.setRole(role);
                                        userInformation.setUserID(userId);
                                        userInformation.setUserNo(userNo);
                                        userInformation.setUserName(userName);

                                        //  로그인 되어있던 토큰 값 교체.
                                        ProfSQLiteHelper dbHelper = new ProfSQLiteHelper(getContext(), "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));
                                        // The helper above opens "user_token_list" with a version
                                        // parsed from a string resource. A non-numeric resource
                                        // throws NumberFormatException, which the catch turns into
                                        // closing the screen.
                                        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

                                        // Writes the new token into the stored login row. A false
                                        // result is treated like a rejected token and logs the
                                        // user out.
                                        boolean isTokenUpdated = dbHelper.updateTokenData(sqLiteDatabase, data.getToken());
                                        // The helper is closed right after the single update. The
                                        // delete in tokenInvalidProc() opens its own helper.
                                        dbHelper.close();

                                        if (isTokenUpdated) {

                                            ULog.i("사용자 토큰 업데이트 성공했습니다.");

                                            String customerCode = data.getCustomerCode();

                                            // The customer code is needed to pick the university
                                            // from the list. Without one the session cannot be
                                            // rebuilt, so the user is logged out instead.
                                            if (!TextUtils.isEmpty(customerCode)) {

                                                ULog.i("사용자 대학 정보를 업데이트 합니다.");
                                                // The request is asynchronous. init() runs from its
                                                // response, after the home URL has been updated.
                                                requestRefreshCurrentUnivData(data.getCustomerCode());

                                            } else {

                                                ULog.i("사용자 대학 정보 업데이트 불가, 최종 로그인 대학 코드 없음.");
                                                tokenInvalidProc();
                                            }

                                        } else {

                                            ULog.i("사용자 토큰 업데이트에 실패했습니다.");

                                            Toast.makeText(getContext(), getString(R.string.invalid_token_msg), Toast.LENGTH_SHORT).show();

                                            tokenInvalidProc();
                                        }
                                        break;

                                    // Result 2 shows the error message and closes the screen.
                                    // Unlike a token-invalid result, the stored token and the
                                    // database row are kept.
                                    case 2:
                                        Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(responseObj.optString("value"), getContext()), Toast.LENGTH_SHORT).show();
                                        dismissLoadingDialog();
                                        finish();
                                        break;

                                    default:
                                        Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(responseObj.optString("value"), getContext()), Toast.LENGTH_SHORT).show();
                                        dismissLoadingDialog();
                                        finish();
                                        break;

                                    case 0:

                                        Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(responseObj.optString("value"), getContext()), Toast.LENGTH_SHORT).show();

                                        ULog.e("토큰 재발급 오류!! : " + CommonUtil.getResultMsgResFromResultString(responseObj.optString("value"), getContext()));

                                        // Only the exact code "error.api.tokeninvalid" (any case)
                                        // logs the user out. Other result-0 errors show a toast
                                        // and close the screen.
                                        if (!TextUtils.isEmpty(responseObj.optString("value")) &&
                                                responseObj.optString("value").equalsIgnoreCase("error.api.tokeninvalid")) {

                                            tokenInvalidProc();

                                        } else {

                                            dismissLoadingDialog();
                                            finish();
                                        }

                                        break;
                                }

                            } else {

                                dismissLoadingDialog();
                                finish();
                            }

                        } catch (Exception e) {
                            //  응답 처리 오류: 대화상자를 닫고 화면을 닫는다.
                            dismissLoadingDialog();
                            finish();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                //  요청 실패

                //  토큰 재발급 실패.
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                // A network error closes the screen but keeps the stored token and row, so the
                // next launch with a restored session tries the refresh again.
                dismissLoadingDialog();
                finish();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends the current in-memory token, which checkAuth() found non-empty before this
                // request was queued.
                params.put("token", CurrentUserData.getInstance().getToken());

                //  기기 언어 설정 param
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                return params;
            }
        };

        // Takes the retry policy and the queue from the base activity's getters.
        request.setRetryPolicy(getRequestPolicy());
        getRequestQueue().add(request);
    }

    /**
     * checkAuth
     * Memory 상에 존재하는 User Token 값으로 access 가능한가.
     */
    private boolean checkAuth() {

        CurrentUserData currentUserData = CurrentUserData.getInstance();

        String token = currentUserData.getToken();

        ULog.e("웹뷰 진입, 메모리에 있는 토큰 존재 여부 확인 : " + !TextUtils.isEmpty(token));

        // All three values must be non-empty. For example, a stored token with an empty user name
        // returns false, and onCreate then sends the user to settings.
        return !TextUtils.isEmpty(token) &&
                !(TextUtils.isEmpty(currentUserData.getUserNo())) &&
                !(TextUtils.isEmpty(currentUserData.getUserName()));
    }

    /**
     * Setting Activity로 이동하고, 기존 Activity는 종료한다.
     */
    private void openSettingActivity() {

        Intent intent = new Intent(getContext(), ProfSettingActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing settings instance in the task is brought
        // forward and the activities above it are cleared. This screen then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);

        finish();
    }

    /**
     * Recognizes "setting", "ptp" and "close", ignoring case. An empty command or any other value
     * does nothing.
     */
    private void openAppPageFromWeb(String page) {

        if (!TextUtils.isEmpty(page)) {

            if (page.equalsIgnoreCase("setting")) {

                //  앱 세팅 페이지 이동

                AlertDialog.Builder builder = new AlertDialog.Builder(SitinWebViewActivity.this);
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.pref_btn_warn_tag));
                // The positive button opens settings and closes this screen. The neutral button
                // only closes this screen. The negative button has no listener, so it just
                // dismisses the dialog and the page stays open.
                builder.setPositiveButton(getString(R.string.pref_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //  설정 화면 이동
                        Intent intent = new Intent(getContext(), ProfSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);

                        finish();
                    }
                });
                builder.setNeutralButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), null);

                // The dialog is not shown while the activity is finishing.
                if (!isFinishing()) {

                    builder.show();
                }

            } else if (page.equalsIgnoreCase("ptp")) {
                //  가상비콘 설정 화면 이동

                AlertDialog.Builder builder = new AlertDialog.Builder(SitinWebViewActivity.this);
                builder.setTitle(getString(R.string.dialog_tag));
                builder.setMessage(getString(R.string.ptp_mode_change_confirm_msg));
                // Confirming opens the BLE advertise screen on top of this one, and this screen
                // stays in the stack. Cancel only dismisses the dialog.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(getContext(), BLEAdvertiseModeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_btn), null);

                builder.show();

            } else if (page.equalsIgnoreCase("close")) {

                // "close" finishes this screen with no confirmation and no change to session data.
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only while the fragment is attached. Otherwise the base class's
        // handling is all that happens.
        if (mSitinWebViewFragment != null && mSitinWebViewFragment.isAdded()) {

            mSitinWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Only SUCCESS returns true. A user-resolvable error shows Google's resolution dialog and
        // returns false. Any other error also finishes the activity, though init() goes on to
        // attach the fragment after the false return.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(resultCode)) {

                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {

                ULog.e("GCM 비지원");
                finish();
            }
            return false;
        }

        if (resultCode == ConnectionResult.SUCCESS) {

            ULog.i("GCM 체크 성공");
        }
        return true;
    }

    /**
     * Does nothing when the dialog was never created or is already closed. This lets several
     * response paths, including the finally block, call it without checks.
     */
    private void dismissLoadingDialog() {

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {

            mLoadingDialog.dismiss();
        }
    }

    /**
     * 토큰이 유효하지 않은 경우.
     * 토큰을 삭제하고 대학 등록 화면으로 돌려보낸다.
     */
    private void tokenInvalidProc() {

        // Closes the loading dialog first, because this method can be reached while a refresh is
        // still showing it.
        dismissLoadingDialog();

        //  DB 내에 해당 User 정보 삭제.
        String userNo = CurrentUserData.getInstance().getUserNo();
        // Both keys must be read before clearAllData() below, which empties them. The database
        // delete uses these local copies.
        String customerCode = CurrentUserData.getInstance().getCustomerCode();

        //  Static Data도 삭제한다.
        CurrentUserData.getInstance().clearAllData();

        //  DB 업데이트
        ProfSQLiteHelper dbHelper = new ProfSQLiteHelper(getContext(), "user_token_list", null, Integer.parseInt(getString(R.string.db_version)));
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        // Deletes the row matching this customer code and user number. Success and failure are
        // only logged; the user is sent to registration either way.
        boolean result = dbHelper.deleteUserTokenData(sqLiteDatabase, customerCode, userNo);
        dbHelper.close();

        if (result) {

            ULog.i("무효인 토큰을 가진 로그인 정보를 삭제하였습니다 : userNo : " + userNo + " customerCode : " + customerCode);

        } else {

            ULog.e("무효인 토큰을 가진 로그인 정보를 삭제하지 못했습니다. : userNo : " + userNo + " customerCode : " + customerCode);
        }

        //  화면 전환
        Intent i = new Intent(getContext(), RegistUnivActivity.class);
        // Opens university registration with the same CLEAR_TOP and SINGLE_TOP flags, then
        // finishes this screen, so back does not return to the web view.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        finish();
    }
}
