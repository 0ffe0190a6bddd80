/*
 * Lets the user broadcast a BLE advertisement that carries a local name fetched from the server,
 * at a transmit power the user picks. When the view is created, bindEvent wires four power buttons
 * and, if a token exists, posts a request to the server. A successful reply stores the local name
 * and sends message 0 to the handler, which sets up the adapter and callback through initBLE and
 * attaches a start/stop toggle to the icon. The toggle reads the progress bar's visibility as the
 * running state, so the isRunning flag passed to setChangeStateMessage also decides whether the
 * next tap starts or stops. mIsPtpRunning locks the power buttons while advertising, onDestroyView
 * stops advertising, and an empty or rejected token clears the user data and returns to the
 * settings activity.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class : BLEAdvertiseModeFragment
 * Comments : Ble 브로드캐스팅 모드 설정화면 Fragment
 */

public class BLEAdvertiseModeFragment extends BaseFragment{

    // Ble 브로드캐스트 모드로 설정된 경우, 화면에 표출되는 Ui item 들
    private ImageView mBLEAdvIconIv; // ble 아이콘
    private TextView mBLEAdvStateTv; // 현재 상태 변경 메세지
    private TextView mBLEAdvMsgTv; // 부가 설명 메세지
    private ProgressBar mBLEProgressBar; // PTP 상태가 RUNNING인 경우 보여지는 ProgressBar, IDLE시 gone으로 처리하여 가리게 된다.

    // Tx power 조절 버튼과 소개 1줄 멘트가 담긴 TextView
    private TextView mTxPowerIntroduceTv;
    /**
     * Created by requestProfBeaconInfo and null before the first request. It is dismissed in the
     * response's finally block, in the error listener and in tokenInvalidProc.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Only the selected button has red text and the others have black; each click listener sets
     * all four colours at once.
     */
    private Button mTxPowerHighBtn, mTxPowerMiddleBtn, mTxPowerLowBtn, mTxPowerUltraLowBtn;
    /**
     * Read only when startBLEAdvertising builds its settings, so a change applies at the next
     * start. It begins at HIGH, matching the button selection shown before any click.
     */
    private int mTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;


    /**
     * Created once by initBLE. The same instance is passed to startAdvertising and
     * stopAdvertising, which is how the stop call finds the advertisement to end.
     */
    private AdvertiseCallback mAdvertiseCallBack; // ble 브로드캐스팅 콜백
    /**
     * Rebuilt on every startBLEAdvertising call so that it picks up the current mTxPowerLevel.
     */
    private AdvertiseSettings mAdvertiseSettings; // ble 브로트개스팅 옵션(스펙) 설정
    /**
     * Set only by initBLE, which runs when the handler sees it null. It stays null below Lollipop
     * or when no successful reply has arrived.
     */
    private BluetoothAdapter mBluetoothAdapter; // 블루투스 어댑터

    /**
     * Set true just before startAdvertising is called and false by stopBLEAdvertising or when
     * there is no advertiser. onStartFailure does not change it; the power-button listeners check
     * it.
     */
    private boolean mIsPtpRunning;

    // Ble LocalName : 서버로부터 받아오는 LocalName
    private String mProfLocalName;

    private String mProfMacName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The super call creates mRequestQueue and mPolicy in BaseFragment; requestProfBeaconInfo
        // needs both later, when the view is created.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.ble_advertise_mode_fragment, null);
        // bindEvent also starts the network request, so a request is sent every time the view is
        // recreated.
        bindEvent(view);
        return view;
    }

    /**
     * 뷰 초기화 및 이벤트 바인딩
     * @param view
     */
    private void bindEvent(final View view) {

        // Reset to empty so that an icon tap shows the "not registered" error until a server reply
        // supplies a name.
        mProfLocalName = "";

        // 각각의 UI 들과 연결
        mBLEAdvIconIv = (ImageView) view.findViewById(R.id.ble_adv_icon_iv);
        mBLEAdvStateTv = (TextView) view.findViewById(R.id.ble_adv_state_tv);
        mBLEAdvMsgTv = (TextView) view.findViewById(R.id.ble_adv_msg_tv);
        mBLEProgressBar = (ProgressBar) view.findViewById(R.id.ble_adv_progress);

        mTxPowerIntroduceTv = (TextView) view.findViewById(R.id.ble_txpower_introduce_tv);
        mTxPowerHighBtn = (Button) view.findViewById(R.id.ble_txpower_high_btn);
        mTxPowerMiddleBtn = (Button) view.findViewById(R.id.ble_txpower_middle_btn);
        mTxPowerLowBtn = (Button) view.findViewById(R.id.ble_txpower_low_btn);
        mTxPowerUltraLowBtn = (Button) view.findViewById(R.id.ble_txpower_very_low_btn);

        // Each power listener follows the same pattern. While advertising it only shows a warning
        // toast. Otherwise, tapping the level already selected does nothing, and a new level
        // updates mTxPowerLevel, the red/black text colours and the intro line.
        mTxPowerHighBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsPtpRunning) {
                    Toast.makeText(getContext(), getString(R.string.ptp_setting_txpower_running_warn), Toast.LENGTH_SHORT).show();
                } else {

                    if(mTxPowerLevel != AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) {
                        mTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
                        mTxPowerHighBtn.setTextColor(Color.RED);
                        mTxPowerMiddleBtn.setTextColor(Color.BLACK);
                        mTxPowerLowBtn.setTextColor(Color.BLACK);
                        mTxPowerUltraLowBtn.setTextColor(Color.BLACK);
                        mTxPowerIntroduceTv.setText(getString(R.string.ptp_setting_txpower_high_introduce));
                    }
                }
            }
        });

        // Same pattern as above for MEDIUM.
        mTxPowerMiddleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsPtpRunning) {
                    Toast.makeText(getContext(), getString(R.string.ptp_setting_txpower_running_warn), Toast.LENGTH_SHORT).show();
                } else {
                    if(mTxPowerLevel != AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM) {
                        mTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
                        mTxPowerHighBtn.setTextColor(Color.BLACK);
                        mTxPowerMiddleBtn.setTextColor(Color.RED);
                        mTxPowerLowBtn.setTextColor(Color.BLACK);
                        mTxPowerUltraLowBtn.setTextColor(Color.BLACK);
                        mTxPowerIntroduceTv.setText(getString(R.string.ptp_setting_txpower_middle_introduce));
                    }
                }
            }
        });

        // Same pattern for LOW.
        mTxPowerLowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mIsPtpRunning) {
                    Toast.makeText(getContext(), getString(R.string.ptp_setting_txpower_running_warn), Toast.LENGTH_SHORT).show();
                } else {
                    if(mTxPowerLevel != AdvertiseSettings.ADVERTISE_TX_POWER_LOW) {
                        mTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
                        mTxPowerHighBtn.setTextColor(Color.BLACK);
                        mTxPowerMiddleBtn.setTextColor(Color.BLACK);
                        mTxPowerLowBtn.setTextColor(Color.RED);
                        mTxPowerUltraLowBtn.setTextColor(Color.BLACK);
                        mTxPowerIntroduceTv.setText(getString(R.string.ptp_setting_txpower_low_introduce));
                    }
                }

            }
        });

        // Same pattern for ULTRA_LOW.
        mTxPowerUltraLowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mIsPtpRunning) {
                    Toast.makeText(getContext(), getString(R.string.ptp_setting_txpower_running_warn), Toast.LENGTH_SHORT).show();
                } else {
                    if(mTxPowerLevel != AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW) {
                        mTxPowerLevel = AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW;
                        mTxPowerHighBtn.setTextColor(Color.BLACK);
                        mTxPowerMiddleBtn.setTextColor(Color.BLACK);
                        mTxPowerLowBtn.setTextColor(Color.BLACK);
                        mTxPowerUltraLowBtn.setTextColor(Color.RED);
                        mTxPowerIntroduceTv.setText(getString(R.string.ptp_setting_txpower_very_low_introduce));
                    }
                }

            }
        });

        // With a stored token the server is asked for the local name; an empty or null token sends
        // the user straight back to setup.
        String token = CurrentUserData.getInstance().getToken();
        if(!TextUtils.isEmpty(token)) {
            requestProfBeaconInfo(token);
        } else {
            tokenInvalidProc();
        }

    }

    /**
     * Only the backgrounds change: white when usable and gray when locked. Clicks still reach the
     * listeners, which reject them through mIsPtpRunning.
     */
    private void setTxPowerButtonEnable(boolean isEnable) {
        if(isEnable) {
            mTxPowerHighBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_white);
            mTxPowerMiddleBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_white);
            mTxPowerLowBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_white);
            mTxPowerUltraLowBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_white);
        } else {
            mTxPowerHighBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_gray);
            mTxPowerMiddleBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_gray);
            mTxPowerLowBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_gray);
            mTxPowerUltraLowBtn.setBackgroundResource(R.drawable.border_black_solid_thin_square_fill_gray);
        }
    }

    /**
     * The dialog is dismissed before the activity finishes. CLEAR_TOP with SINGLE_TOP brings an
     * existing ProfSettingActivity to the front instead of stacking a new one, and then this
     * activity is finished.
     */
    private void tokenInvalidProc(){
        dismissLoadingDialog();
        CurrentUserData.getInstance().clearAllData();
        Intent intent = new Intent(getContext(), ProfSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so every exit path can call
     * it.
     */
    private void dismissLoadingDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * BLE 어댑터 인스턴스 생성 및 콜백 기본값 설정
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initBLE() {

        // Any exception, such as a null adapter on a device without Bluetooth, leaves
        // mAdvertiseCallBack null and shows the failed state. The handler then skips the idle
        // message, so this error stays on screen.
        try {
            // ble 어댑터 인스턴스 생성
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // ble 사용 가능 설정
            if(!mBluetoothAdapter.isEnabled()) {
                // enable() only requests that Bluetooth turn on and returns before it does, so the
                // adapter may still be off when advertising starts.
                mBluetoothAdapter.enable();
            }

            // 브로드캐스팅 콜백 초기화
            mAdvertiseCallBack = new AdvertiseCallback() {

                /**
                 * 광고 시작 성공
                 * @param settingsInEffect
                 */
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    // Passing true shows the progress bar, and the icon listener reads that
                    // visibility, so after this the next tap stops advertising.
                    setChangeStateMessage(R.drawable.device_on_200px, getString(R.string.ptp_state_running), getString(R.string.ptp_msg_running), true);

                }

                /**
                 * 광고 시작 실패
                 * @param errorCode
                 */
                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);

                    // The switch maps the AdvertiseCallback error constants to short English text;
                    // any other code falls to the default and shows the raw number.
                    String title = "";
                    switch (errorCode) {
                        case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                            title = "Feature unsupported.";
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                            title = "Too many advertisers.";
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE :
                            title = "Data too large.";
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED :
                            title = "Already started.";
                            break;
                        case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR :
                            title = "Internal error.";
                            break;
                        default:
                            title = "Unknown Error, Code : " + errorCode;
                            break;
                    }

                    // Passing false hides the progress bar, so the next icon tap tries to start
                    // again. For example, errorCode 1 shows the start-failure text with "1", then
                    // a new line and "Data too large.".
                    setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), String.format(getString(R.string.ptp_error_start_failure), String.valueOf(errorCode)) + "\n" + title, false);
                }
            };


        }catch (Exception e) {
            // Here the exception message, not an error code, fills the placeholder of the format
            // string.
            setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), String.format(getString(R.string.ptp_error_start_failure), e.getMessage()), false);
        }
    }

    /**
     * 화면에 표출되는 ble 브로드캐스팅 상태 정보를 수정한다.
     * @param deviceIcon        ble 아이콘
     * @param title             현재 상태에 대한 간략한 문자열 ( Running / Idle / Failed )
     * @param explanation       부가 설명(지속적인 상태 모니터링 필요하거나, 실패한 경우에 대한 에러 메시지 등을 노출시키기 위함)
     * @param isRunning         true 인 경우 ProgressBar 를 보여주고, 아니면 가린다.
     */
    private void setChangeStateMessage(final int deviceIcon, final String title, final String explanation, final boolean isRunning){
        // Passing 0 keeps the current icon and updates only the texts and the progress bar.
        if(deviceIcon != 0) {
            mBLEAdvIconIv.setImageResource(deviceIcon);
        }
        mBLEAdvStateTv.setText(title);
        mBLEAdvMsgTv.setText(explanation);

        // This visibility doubles as the running flag read by the icon click listener, so every
        // state change must pass the matching isRunning value.
        if(isRunning) {
            mBLEProgressBar.setVisibility(View.VISIBLE);
        } else {
            mBLEProgressBar.setVisibility(View.GONE);
        }



    }

    /**
     * Created without a Looper, so it runs on the thread that created the fragment, the main
     * thread, and can update views directly.
     */
    private Handler mBLEAdvertiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 is sent only after a successful reply that contains a value object; other
            // message codes are ignored.
            if(msg.what == 0) {

                // The LE advertising APIs start at Lollipop, so older devices get only an error
                // and no icon listener.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), getString(R.string.ptp_error_not_supported_with_low_sdk), false);
                }
                else {
                    // Initialising only once keeps the same callback across repeated messages, so
                    // a stop matches the advertisement started with that callback.
                    if(mBluetoothAdapter == null) {
                        initBLE();
                    }

                    // initBLE 가 실패했으면(콜백 없음) 실패 표시를 대기 상태로 덮지 않는다.
                    if(mAdvertiseCallBack != null) {
                        setChangeStateMessage(R.drawable.device_off_200px, getString(R.string.ptp_state_idle), getString(R.string.ptp_msg_idle), false);
                    }

                    // Attached here rather than in bindEvent, so taps on the icon do nothing until
                    // the name request has succeeded. It is attached even when initBLE failed.
                    mBLEAdvIconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // ProgressBar 가 숨겨져 있으면(IDLE) 광고를 시작하고, 보이고 있으면(RUNNING) 중지한다.
                            if (mBLEProgressBar.getVisibility() == View.GONE) {

                                // An empty local_name from the server counts as not registered.
                                if (!TextUtils.isEmpty(mProfLocalName)) {
                                    startBLEAdvertising(mProfLocalName);
                                } else {
                                    setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), getString(R.string.ptp_error_not_registered), false);

                                }
                            } else {
                                stopBLEAdvertising();
                            }
                        }
                    });

                }
            }
        }
    };

    /**
     * Posts the token and the device locale as form parameters to the customer base URL plus the
     * beacon-info path. A result of 1 means success and 0 carries an error code in "value". -1 and
     * any other value only close the loading dialog, through finally.
     */
    private void requestProfBeaconInfo(final String token){
        // The dialog stays up until one of the response paths dismisses it.
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_loading) + "\n" + getString(R.string.waiting));
        String url = CurrentUserData.getInstance().getCustomerUrl() + UrlDefine.REQ_PROF_PTP_BEACON_INFO;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    // optInt returns 0 when "result" is missing or not a number, so such a reply
                    // takes the error branch.
                    int result = obj.optInt("result");
                    switch (result) {
                        case -1:
                            break;
                        case 0:

                            // optString returns an empty string when "value" is missing, which
                            // leads to the generic network-error toast.
                            String msg = obj.optString("value");
                            if(!TextUtils.isEmpty(msg)) {
                                // These two server codes mean the session can no longer be used,
                                // so the user is logged out instead of being shown a message.
                                if("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                    tokenInvalidProc();
                                } else {
                                    String err = CommonUtil.getResultMsgResFromResultString(msg, getContext());
                                    Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                ULog.e("이의신청 상태 획득 통신 실패 , result : " + result + " msg : " + msg.toString());
                            }
                            // The activity is closed after any error result, including after
                            // tokenInvalidProc has already finished it.
                            getActivity().finish();

                            break;
                        case 1:
                            JSONObject profInfoObj = obj.optJSONObject("value");
                            if(profInfoObj != null) {
                                // optString gives an empty string when local_name is missing,
                                // which the icon listener later treats as not registered.
                                mProfLocalName = profInfoObj.optString("local_name");
                                // Sending through the handler makes the BLE setup run after this
                                // callback returns.
                                mBLEAdvertiseHandler.sendEmptyMessage(0);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.failed))
                                        .setMessage(getString(R.string.network_error))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().finish();
                                            }
                                        });
                                // Showing a dialog on an activity that is already finishing is
                                // skipped, so the finish goes ahead without it.
                                if(!getActivity().isFinishing()) {
                                    builder.show();
                                }
                            }

                            break;
                    }
                } catch (Exception e){
                    // JSON parse errors and any exception thrown in the branches above end up here
                    // with the same failure dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.failed))
                            .setMessage(getString(R.string.network_error))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                    if(!getActivity().isFinishing()) {
                        builder.show();
                    }
                } finally {
                    // Runs on every path, so the loading dialog is closed even after an exception.
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on timeouts and HTTP errors once the retries allowed by
                // mPolicy are used up; each attempt has a 10-second timeout.
                ULog.e("오류, requestProfBeaconInfo onErrorResponse : " + error.getMessage());
                dismissLoadingDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.failed))
                        .setMessage(getString(R.string.network_error))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        });
                if(!getActivity().isFinishing()) {
                    builder.show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these entries as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // mPolicy and mRequestQueue come from BaseFragment.onCreate, so this must run after that
        // call.
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);

    }

    /**
     * ble 브로드캐스팅 시작
     * @param localName 브로드캐스팅 할때 폰의 localName으로 설정할 이름</br>
     *                  이때 localName은 서버로부터 획득한 값이다.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startBLEAdvertising(final String localName) {

        // Stopping first resets the running flag and the button lock, and it ends any
        // advertisement started earlier with the same callback before a new start.
        try {

            // 이미 동작중이면 멈추고 다시 시작한다.
            stopBLEAdvertising();

            ULog.i("startBLEAdvertising");
            if(!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }

            // 셋팅정보 초기화
            if(mAdvertiseSettings != null){
                mAdvertiseSettings = null;
            }

            // Low-latency mode, not connectable, and no timeout, so it advertises until stopped,
            // at the power chosen with the buttons.
            AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
            mAdvertiseSettings = builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setConnectable(false)                       // 기기가 이 비콘에 연결할 수 있는지 설정
                    .setTimeout(0)                            // 설정값이 0인 경우 멈출때까지 무기한으로 설정하기 위함
                    .setTxPowerLevel(mTxPowerLevel)
                    .build();

            byte mac[] = new byte[6];
            if(!TextUtils.isEmpty(mProfMacName) && (mProfMacName.split(":").length == mac.length)) {
                ULog.e("mac addr exist, length = " + CommonUtil.getByteArrfromHexString(mProfMacName.replace(":","").toUpperCase()).length);
            }

            // 광고로 보낼 데이터들 설정
            AdvertiseData adData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .build();

            // 광고설정 응답값 설정
            AdvertiseData scanResponse = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .build();

            ULog.e("ptp localName = " + localName);
            // 브로드캐스팅 시작, 이때 localName 은 서버로부터 획득한 값이 된다.
            mBluetoothAdapter.setName(localName);
            // getBluetoothLeAdvertiser returns null when Bluetooth is off or the hardware cannot
            // advertise; both cases show the hardware error here.
            if(mBluetoothAdapter.getBluetoothLeAdvertiser() != null) {
                // Set before the result arrives. The displayed state comes later from
                // onStartSuccess or onStartFailure.
                mIsPtpRunning = true;
                mBluetoothAdapter.getBluetoothLeAdvertiser().startAdvertising(mAdvertiseSettings, adData, scanResponse, mAdvertiseCallBack);
            } else {
                mIsPtpRunning = false;
                setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), getString(R.string.ptp_error_not_supported_with_hardware), false);
            }

            // The power buttons are locked only when a start was actually attempted.
            setTxPowerButtonEnable(!mIsPtpRunning);

        } catch (Exception e) {
            ULog.e("start advertise exception e : " + e.getMessage());
            // Shows the failure with the exception message and hides the progress bar, so the next
            // icon tap attempts a start.
            setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), String.format(getString(R.string.ptp_error_start_failure), e.getMessage()), false);
        }
    }

    /**
     * BLE 브로드캐스팅 중지
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopBLEAdvertising() {

        try {
            ULog.i("stopBLEAdvertising");
            // The flag is cleared and the buttons are unlocked before the adapter is touched, so
            // the UI unlocks even if the adapter calls throw.
            mIsPtpRunning = false;
            setTxPowerButtonEnable(!mIsPtpRunning);
            // When Bluetooth is off, nothing is stopped and the status text is left as it was.
            if(mBluetoothAdapter.isEnabled()) {
                if(mBluetoothAdapter.getBluetoothLeAdvertiser() != null) {
                    mBluetoothAdapter.getBluetoothLeAdvertiser().stopAdvertising(mAdvertiseCallBack);
                    // The idle state hides the progress bar, so the next icon tap starts
                    // advertising again.
                    setChangeStateMessage(R.drawable.device_off_200px, getString(R.string.ptp_state_idle), getString(R.string.ptp_msg_idle), false);
                } else {
                    setChangeStateMessage(R.drawable.device_error_200px, getString(R.string.ptp_state_failed), getString(R.string.ptp_error_not_supported_with_hardware), false);
                }
            }
        } catch (Exception e) {
            // Errors, such as a null adapter when initBLE never ran, are only logged. This matters
            // because startBLEAdvertising and onDestroyView call this method unconditionally.
            ULog.e("stop advertise exception e : " + e.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here keeps the broadcast from continuing after this screen's view is gone.
        stopBLEAdvertising();
    }
}
