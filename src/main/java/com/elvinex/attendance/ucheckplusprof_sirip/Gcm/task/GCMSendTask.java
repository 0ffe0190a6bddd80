/*
 * Posts push-related form requests to the customer's server through a Volley queue created for
 * each instance: registering the device's push token and acknowledging receipt of a numbered
 * notice. Both methods build the URL from the customer base URL plus a path from UrlDefine, use a
 * 10-second timeout with Volley's default retry count and backoff, and read a JSON "result" code
 * from the response body. Only the registration callbacks have side effects, updating the
 * SENT_TOKEN_TO_SERVER preference and the saved server token; the acknowledgement only logs.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Gcm.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.GCMPreferences;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * GCM Token 전송 Task
 */

public class GCMSendTask
{
    /**
     * Timeout per attempt in milliseconds: 10000 ms, i.e. 10 seconds, before Volley retries or
     * reports an error.
     */
    protected final int      SOCKET_TIMEOUT = 10000;
    /**
     * Rebuilt by each send method just before its request is queued.
     */
    protected RetryPolicy    mPolicy        = null;
    protected RequestQueue   mRequestQueue  = null;


    private Context mContext;


    public GCMSendTask(Context context){
        mContext       = context;
        // Each instance creates its own request queue, and the services above create a new
        // instance for every token send or acknowledgement.
        mRequestQueue  = Volley.newRequestQueue(mContext);
    }


    /**
     * userToken is the user login token sent as "token"; gcmToken is the push token sent as "gcm_id"
     * and saved on success.
     */
    public void sendGCMToken(String customerUrl , String userToken , String gcmToken){

        // The callbacks below run after this method has returned, once the server answers or all
        // retries fail.
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        StringRequest request = new StringRequest(Request.Method.POST, customerUrl + UrlDefine.REQ_SEND_PUSH_GCM_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {

                        try {

                            JSONObject jsonInfo = new JSONObject(response);
                            // A missing or non-numeric result reads as 0. Results 0 and 2 mark the
                            // token as not sent; 1 saves gcmToken as the server's copy and marks
                            // it sent, which lets RegistrationIntentService skip the same token
                            // next time; any other value leaves the flag unchanged.
                            int nResult = jsonInfo.optInt("result", 0);

                            switch (nResult) {
                                case 0:
                                    sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
                                    break;
                                case 1:
                                    UserInformation.getInstance(mContext).setServerSavedGCMRegistrationToken(gcmToken);  // 이전 GCM ID 정보 수정
                                    sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                                    break;
                                case 2:
                                    sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
                                    break;
                            }
                        }catch(Exception e) {

                        }
                    } // end onResponse

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error)  {
                // Network errors, timeouts after all retries and HTTP error statuses all record
                // the token as not sent.
                sharedPreferences.edit().putBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false).apply();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: the login token, a fixed gubun of P, the device language and the
                // push token.
                Map<String,String> parameters = new HashMap<String, String>();

                parameters.put("token",  userToken);
                parameters.put("gubun",  "P");
                parameters.put("locale", CommonUtil.getDeviceLanguage(mContext));
                parameters.put("gcm_id", gcmToken);


                return parameters;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }



    /**
     * notificationNumber is the notice being acknowledged and token is the push token, sent as
     * gcm_id; the customer base URL comes first, as in sendGCMToken.
     */
    public void responseGCMNotification(String customerUrl , String notificationNumber , String token){
        mPolicy = new DefaultRetryPolicy(SOCKET_TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        StringRequest request = new StringRequest(Request.Method.POST, customerUrl + UrlDefine.REQ_PUSH_RECEIVED_RESULT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonInfo = new JSONObject(response);
                            // The result code only picks a log line: 0 and 2 log failure, 1 logs
                            // success, and other values or a body that is not JSON are ignored.
                            int nResult = jsonInfo.optInt("result", 0);

                            switch (nResult) {
                                case 0:
                                    ULog.e("[오류] 공지푸시 피드백 전송 실패, 0");
                                    break;
                                case 1:
                                    ULog.i("공지푸시 피드백 전송 성공 : " + token);
                                    break;
                                case 2:
                                    ULog.e("[오류] 공지푸시 피드백 전송 실패, 2");
                                    break;

                            }
                        } catch (Exception e) { }
                    } // end onResponse

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)  {    //서버 접속 오류

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> parameters = new HashMap<String, String>();

                parameters.put("notify_no", notificationNumber);
                parameters.put("locale",    CommonUtil.getDeviceLanguage(mContext));
                // Unlike sendGCMToken, no login token is sent, so the server can match the notice
                // to the device only through gcm_id.
                parameters.put("gcm_id",    token);


                return parameters;
            }
        };
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);

    } // end responseGCMNotification
}
