package com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Encryption.AESHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.Setting;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendLog.AttendanceLog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 교수 출석/퇴실 체크 확인 다이얼로그
 * 확인을 누르면 비콘 없이 출석 처리를 요청하고, 응답이 없으면 재전송용 로그(log.sqlite)로 남긴다.
 */
public class AttendanceCheckingDialog extends BaseRequestableDialog {

    private String mTitle;
    private AttendanceLectureItem mItem;
    private int mRequestType;
    private String mCheckType;

    private View mConfirmBtn;
    private ProgressDialog mLoadingDialog;

    private OnAttendResultListener mListener;

    public interface OnAttendResultListener {
        void onAttendResult(int attend_available_type, String msg);

        void onAttendProcFinish(int lno, int request_type, int attend_type, int class_no, int lecture_week);
    }

    public AttendanceCheckingDialog(Context context, String title, AttendanceLectureItem item, int requestType, String checkType) {
        super(context);
        mTitle = title;
        mItem = item;
        mRequestType = requestType;
        mCheckType = checkType;
    }

    public void setOnAttendResultListener(OnAttendResultListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_checking_dialog);

        TextView titleTv = (TextView) findViewById(R.id.attend_dialog_title_tv);
        TextView lectureTv = (TextView) findViewById(R.id.attend_dialog_lecture_tv);
        mConfirmBtn = findViewById(R.id.attend_dialog_confirm_btn);

        titleTv.setText(mTitle);
        lectureTv.setText(mItem.curriculum_nm + "\n" + mItem.room_nm + "\n" + mItem.start_time + "~" + mItem.end_time);

        findViewById(R.id.attend_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAttend();
            }
        });
    }

    //--------------------------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------------------------

    /**
     * 출석 처리 요청 (proAttendCheck.do), 재전송과 같은 항목을 보내되 err_date 는 보내지 않는다
     */
    private void requestAttend() {
        mConfirmBtn.setEnabled(false);
        mLoadingDialog = ProgressDialog.show(getContext(), getContext().getString(R.string.system_in_progress),
                getContext().getString(R.string.system_in_loading) + "\n" + getContext().getString(R.string.waiting));
        mLoadingDialog.setCancelable(false);

        final String url = CurrentUserData.getInstance().getCustomerUrl() + UrlDefine.REQ_ATTENDING_TYPE_COMMON;
        ULog.i("출석 체크 요청 : " + url);

        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    int result = obj.optInt("result");

                    switch (result) {
                        case 1:
                            // value : {attend_type, msg}
                            JSONObject value = obj.optJSONObject("value");
                            int attendType = value != null ? value.optInt("attend_type") : 0;
                            String msg = value != null ? value.optString("msg") : "";
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(msg, getContext()), Toast.LENGTH_SHORT).show();
                            }
                            if (mListener != null) {
                                mListener.onAttendProcFinish(mItem.lecture_no, mRequestType, attendType, mItem.class_no, mItem.lecture_week);
                            }
                            dismiss();
                            break;
                        case 0:
                        case 2:
                            String errMsg = obj.optString("value");
                            Toast.makeText(getContext(), CommonUtil.getResultMsgResFromResultString(errMsg, getContext()), Toast.LENGTH_SHORT).show();
                            if (mListener != null) {
                                mListener.onAttendResult(result, errMsg);
                            }
                            dismiss();
                            break;
                        default:
                            ULog.e("[오류] 알 수 없는 출석 체크 응답 : " + response);
                            mConfirmBtn.setEnabled(true);
                            break;
                    }
                } catch (Exception e) {
                    ULog.e("[오류] 출석 체크 응답 처리 실패 : " + e.getMessage());
                    mConfirmBtn.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ULog.e("[오류] 출석 체크 에러 응답 : " + error.toString());
                dismissLoadingDialog();
                // 응답을 받지 못한 출석은 다음 설정 화면 로딩 때 재전송하도록 저장한다
                saveFailedAttendLog();
                Toast.makeText(getContext(), getContext().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", UserInformation.getInstance(getContext()).getToken());
                map.put("cno", String.valueOf(mItem.class_no));
                map.put("lecture_week", String.valueOf(mItem.lecture_week));
                map.put("check_type", String.valueOf(mCheckType));
                map.put("memo", makeMemo(getContext(), mItem.lecture_no, mItem.class_no));
                map.put("room_cd", mItem.room_cd);
                map.put("lno", String.valueOf(mItem.lecture_no));
                return map;
            }
        };

        req.setRetryPolicy(mPolicy);
        mRequestQueue.add(req);
    }

    /**
     * 사용자 ID + Android ID + 강좌번호 + 분반번호 를 출석 키(attend_decrypt_key)로 암호화한 memo 값.
     * 암호화 중 예외가 나면 고정 문자열을 보낸다. (재전송 ProfSettingActivity 도 이 값을 쓴다)
     */
    public static String makeMemo(Context context, int lectureNo, int classNo) {
        String rawKey = UserInformation.getInstance(context).getUserID() + Setting.getInstance(context).getAndroidID()
                + lectureNo + classNo;

        String genKey;
        try {
            Key key = AESHelper.makeKey(new String(IntroInformation.getInstance().getIntroImage2(), Charset.forName("UTF-8")));
            String iv = new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8"));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            AESHelper.encrypt(key, iv, rawKey.getBytes(Charset.forName("UTF-8")), baos);
            genKey = BaseEncoding.base16().encode(baos.toByteArray());
            baos.close();
        } catch (Exception e) {
            genKey = "1234567890abcdefghij";
        }
        return genKey;
    }

    /**
     * 실패한 출석을 AttendanceLog 로 만들어 직렬화, 암호화(AES), base64 후 log.sqlite 에 저장한다
     * ProfSettingActivity.readLog 가 이 역순으로 읽는다.
     */
    private void saveFailedAttendLog() {
        SQLiteDatabase db = null;
        try {
            AttendanceLog log = new AttendanceLog();
            log.attend_request_type = mRequestType;
            log.check_type = mCheckType;
            log.class_no = mItem.class_no;
            log.curriculum_nm = mItem.curriculum_nm;
            log.customer_code = CurrentUserData.getInstance().getCustomerCode();
            log.customer_name = CurrentUserData.getInstance().getCustomerName();
            log.customer_url = CurrentUserData.getInstance().getCustomerUrl();
            log.lecture_no = mItem.lecture_no;
            log.lecture_week = mItem.lecture_week;
            log.room_cd = mItem.room_cd;
            log.room_nm = mItem.room_nm;
            log.user_no = CurrentUserData.getInstance().getUserNo();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            log.date = dateFormat.format(new Date());

            ByteArrayOutputStream serialized = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(serialized);
            oos.writeObject(log);
            oos.close();

            Key key = AESHelper.makeHashKey(new String(IntroInformation.getInstance().getIntroImage(), Charset.forName("UTF-8")));
            String iv = new String(IntroInformation.getInstance().getIntroImageName(), Charset.forName("UTF-8"));

            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            if (!AESHelper.encrypt(key, iv, serialized.toByteArray(), encrypted)) {
                ULog.e("[오류] 실패 출석 로그 암호화 실패");
                return;
            }

            AttendFailedLogSQLiteHelper dbHelper = new AttendFailedLogSQLiteHelper(getContext(), "log.sqlite", null,
                    Integer.parseInt(getContext().getString(R.string.log_db_version)));
            db = dbHelper.getWritableDatabase();
            if (dbHelper.insertLog(db, BaseEncoding.base64().encode(encrypted.toByteArray()))) {
                ULog.i("실패 출석 로그 저장 : lno " + log.lecture_no + " date " + log.date);
            } else {
                ULog.e("[오류] 실패 출석 로그 저장 실패");
            }
        } catch (Exception e) {
            ULog.e("[오류] 실패 출석 로그 저장 실패 : " + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                //Nothing..
            }
        }
        mLoadingDialog = null;
    }
}
