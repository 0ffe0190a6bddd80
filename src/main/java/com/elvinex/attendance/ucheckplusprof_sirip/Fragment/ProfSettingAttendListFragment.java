/*
 * Shows the professor's attendance-check lecture list. When a login token exists, it POSTs the
 * token and locale to the customer's lecture-list endpoint. Each returned JSON object becomes an
 * AttendanceLectureItem, and the list is sorted by date and start time. A Handler message then
 * builds the adapter and switches between the list and the empty-state panel. Without a token it
 * shows a login prompt over an empty list. Adapter callbacks open a detail screen or an
 * AttendanceCheckingDialog, and a finished dialog writes the new state code into the matching item
 * of the shared list. An invalid-token reply clears the user data and returns to the settings
 * activity.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfAttendViewingDetailActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.AttendanceLectureListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.LectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog.AttendanceCheckingDialog;
import com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView.ExpandingListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 출석체크 기능 탭 - 리스트
public class ProfSettingAttendListFragment extends BaseFragment {

    /**
     * Rebuilt on every initAttendanceLectureListAdapter call over mAttendanceLectureListItemArr,
     * so calling notifyDataSetChanged on it reflects in-place edits made to that same list object.
     */
    private AttendanceLectureListAdapter mAttendanceLectureListAdapter;

    private ArrayList<LectureItem> mAttendanceLectureListItemArr; // 출석체크 기능 대상 강좌의 시간표를 관리할 멤버 변수

    /**
     * Empty-state panel shown instead of mAttendanceLectureLv whenever the list holds no items;
     * mNoLectureTv inside it carries the login warning text.
     */
    private RelativeLayout mNoLectureRL;
    private ExpandingListView mAttendanceLectureLv;
    private TextView mNoLectureTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout attributes that need a parent are not applied
        // here; the fragment manager attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.prof_attend_check_fragment, null);

        bindEvent(fragmentView);
        return fragmentView;
    }

    /**
     * The three views are looked up before setList runs, because both branches of setList and the
     * later Handler message write to them.
     */
    private void bindEvent(View view){
        mAttendanceLectureLv = (ExpandingListView) view.findViewById(R.id.attendance_check_list);
        mNoLectureRL = (RelativeLayout) view.findViewById(R.id.attendance_no_lecture_rl);
        mNoLectureTv = (TextView) view.findViewById(R.id.attendance_no_lecture_tv);
        setList();
    }

    /**
     * Each call replaces the list field with a fresh empty list, so any items shown before are
     * dropped until the server reply or the logged-out branch rebuilds the adapter.
     */
    public void setList(){
        try{
            mAttendanceLectureListItemArr = new ArrayList<LectureItem>();
            if(!TextUtils.isEmpty(CurrentUserData.getInstance().getToken())){ // 로그인 된 경우에는 시간표 요청, 리스트 표시
                // Asynchronous: the list is filled later in the Volley response, and the
                // visibility switch happens in mProfAttendHandler, not here.
                requestProfLectureSchedule(); // 서버에서 강좌 리스트를 받아 Adapter 의 데이터소스를 만든다
            }
            else{ // 아직 로그인되지 않았을 경우에는 안내 문구와 비어있는 시간표 표시
                mNoLectureTv.setText(getString(R.string.switching_attend_list_warn_login_first));
                initAttendanceLectureListAdapter();
                // In this branch the list was just created empty, so the empty-state panel is
                // shown; the else branch would scroll to the next upcoming lecture if items
                // existed.
                if(mAttendanceLectureListItemArr.size() == 0){
                    mAttendanceLectureLv.setVisibility(View.GONE);
                    mNoLectureRL.setVisibility(View.VISIBLE);
                }
                else{
                    mAttendanceLectureLv.setVisibility(View.VISIBLE);
                    mNoLectureRL.setVisibility(View.GONE);
                    mAttendanceLectureLv.setSelection(calcNearListPosition());
                }
            }
        }catch (Exception e){}
    }

    private void initAttendanceLectureListAdapter() {
        // The adapter receives the same list object this fragment edits, which is why in-place
        // updates followed by notifyDataSetChanged show up without a new adapter.
        mAttendanceLectureListAdapter = new AttendanceLectureListAdapter(getContext(), mAttendanceLectureListItemArr);
        mAttendanceLectureListAdapter.setOnAttendEventListener(new AttendanceLectureListAdapter.OnAttendEventListener() {
            @Override
            public void onRequestAttendList(AttendanceLectureItem alItem) {
                Intent intent = new Intent(getContext(), ProfAttendViewingDetailActivity.class);
                // With CLEAR_TOP plus SINGLE_TOP, an existing detail activity in the task is
                // brought forward with the activities above it cleared, instead of stacking a
                // second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("LEC_ITEM", alItem);
                startActivity(intent);

            }
            @Override
            public void onRequestAttend(int request_type, final AttendanceLectureItem alItem){
                // Only request types 1 and 3 open a dialog; any other value falls out of the
                // switch with no action.
                switch (request_type){
                    case 1:
                        String attendTitle = getString(R.string.attendant_first_btn);
                        // The final argument "1" is passed to the dialog along with request_type;
                        // the end-of-class case below passes "2" instead.
                        AttendanceCheckingDialog firstDialog = new AttendanceCheckingDialog(getContext(), attendTitle, alItem, request_type, "1");
                        // Not cancelable, so the Back key does not dismiss it, and the empty
                        // cancel listener below has nothing to react to in normal use.
                        firstDialog.setCancelable(false);
                        firstDialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                            @Override
                            public void onAttendResult(int attend_available_type, String msg) {
                            }

                            @Override
                            public void onAttendProcFinish(int lno, int request_type, int attend_type, int class_no, int lecture_week) {
                                ULog.d("출석체크 완료, lno : "+lno + " attendType : " + attend_type);
                                try{
                                    // Wrapped so that a failure while updating the row is logged
                                    // instead of escaping the dialog callback; the end-of-class
                                    // branch calls the same method without a try.
                                    setChangeAttendBtnState(lno, request_type, attend_type, class_no, lecture_week);
                                }catch(Exception e){
                                    ULog.e("아이콘 변경 실패 : "+e.getMessage());
                                }

                            }


                        });

                        // Dialog 취소 시 별도 처리하지 않는다.
                        firstDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                        // Showing a dialog for a finishing activity fails with a window error, so
                        // the isFinishing check skips it; isShowing prevents a second show of the
                        // same dialog.
                        if(!(getActivity().isFinishing()) && !firstDialog.isShowing())
                            firstDialog.show();



                        break;
                    case 3:
                        String middleTitle = getString(R.string.attendant_end_btn);
                        AttendanceCheckingDialog middleDialog = new AttendanceCheckingDialog(getContext(), middleTitle, alItem, request_type, "2");
                        middleDialog.setCancelable(false);
                        middleDialog.setOnAttendResultListener(new AttendanceCheckingDialog.OnAttendResultListener() {
                            @Override
                            public void onAttendResult(int attend_available_type, String msg) {

                            }

                            @Override
                            public void onAttendProcFinish(int lno, int request_type, int attend_type, int class_no, int lecture_week){
                                ULog.d("출석체크 완료, lno : "+lno + " attendType : " + attend_type);
                                // request_type here is the value the dialog reports back, and it
                                // selects which state field setChangeAttendBtnState writes.
                                setChangeAttendBtnState(lno, request_type, attend_type, class_no, lecture_week);
                            }
                        });


                        // Dialog 취소 시 별도 처리하지 않는다.
                        middleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                        if(!(getActivity().isFinishing()) && !middleDialog.isShowing()){
                            middleDialog.show();
                        }

                        break;

                }
            }
        });
        mAttendanceLectureLv.setAdapter(mAttendanceLectureListAdapter);
    }
    /**
     * Finds every item whose lecture_no, class_no and lecture_week all equal the arguments and
     * stores attend_type as a string in the state field chosen by request_type. For example,
     * request_type 3 with attend_type 1 sets state_cd_leave to "1". Entries that are not
     * AttendanceLectureItem are skipped, and the adapter is refreshed once per matching item.
     */
    private void setChangeAttendBtnState(int lectureNo, int request_type, int attend_type, int class_no, int lecture_week){
        if(mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size()>0){

            for(int i=0;i<mAttendanceLectureListItemArr.size();i++){
                if(mAttendanceLectureListItemArr.get(i) instanceof  AttendanceLectureItem){
                    AttendanceLectureItem aItem = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);
                    if(aItem.lecture_no == lectureNo
                            && aItem.class_no == class_no
                            && aItem.lecture_week == lecture_week){
                        // Mapping: 1 writes state_cd_attend, 2 state_cd_middle, 3 state_cd_leave
                        // and 4 state_cd_cert; any other type is only logged, yet the refresh
                        // below still runs for that item.
                        switch (request_type){
                            case 1:
                                aItem.state_cd_attend = String.valueOf(attend_type);
                                break;
                            case 2:
                                aItem.state_cd_middle = String.valueOf(attend_type);
                                break;
                            case 3:
                                aItem.state_cd_leave = String.valueOf(attend_type);
                                break;
                            case 4:
                                aItem.state_cd_cert = String.valueOf(attend_type);
                                break;
                            default:
                                ULog.e("출석 상태 기록 실패, attendRequestType : " + request_type);
                                break;
                        }
                        mAttendanceLectureListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    /**
     * The synchronized lock covers only building and enqueueing the request; the reply arrives
     * later through the listener, outside this lock.
     */
    private synchronized void requestProfLectureSchedule(){
        // Endpoint is the logged-in customer's base URL joined with the lecture-list path
        // constant.
        String URL = CurrentUserData.getInstance().getCustomerUrl() + UrlDefine.REQ_PROF_LECTURE_LIST;

        StringRequest profListreq = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jObj = new JSONObject(response);
                            int result = jObj.optInt("result");
                            String message;
                            // Cleared before the result code is examined, so any parsed reply,
                            // including an error code, removes the previous items from the shared
                            // list.
                            mAttendanceLectureListItemArr.clear();
                            switch (result){//result는 서버에서 정수로 결과를 보내주는데 (에러처리)
                                case 0://value가 주는 result는 입력된 파라미터가 잘못되었거나,실패의 경우의 예외처리
                                    message = jObj.optString("value");
                                    // An empty value is still passed through the message lookup
                                    // and shown as a toast; a non-empty value is either one of the
                                    // two session errors, which log out, or another code that is
                                    // only logged.
                                    if(TextUtils.isEmpty(message)){
                                        message = CommonUtil.getResultMsgResFromResultString(message, getContext());
                                        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
                                    }else if("error.api.tokeninvalid".equalsIgnoreCase(message) || "error.api.incorrect_phone".equalsIgnoreCase(message)) {
                                        ULog.e("value1 : " + message.toString());
                                        tokenInvalidProc();
                                    }else{
                                        message = CommonUtil.getResultMsgResFromResultString(message, getContext());
                                        ULog.e("교수 출강체크 대상 강좌 리스트 수신 통신 실패 : " + message);
                                    }
                                    break;
                                case 1:
                                    // For result 1, value holds an array of lecture objects; every
                                    // field is read with opt methods, so a missing key yields 0 or
                                    // an empty string rather than an exception.
                                    JSONArray profItem = jObj.optJSONArray("value");
                                    AttendanceLectureItem alItem;
                                    mAttendanceLectureListItemArr.clear();
                                    if(profItem != null) {
                                        for (int i = 0; i < profItem.length(); i++) {
                                            alItem = new AttendanceLectureItem();
                                            alItem.type = 0;
                                            alItem.lecture_no = profItem.optJSONObject(i).optInt("lecture_no");
                                            alItem.class_no = profItem.optJSONObject(i).optInt("class_no");
                                            alItem.day_week = profItem.optJSONObject(i).optString("day_week");
                                            alItem.curriculum_nm = profItem.optJSONObject(i).optString("curriculum_nm");
                                            alItem.lecture_date = profItem.optJSONObject(i).optString("lecture_date");
                                            alItem.start_time = profItem.optJSONObject(i).optString("start_time");
                                            alItem.end_time = profItem.optJSONObject(i).optString("end_time");
                                            alItem.room_cd = profItem.optJSONObject(i).optString("room_cd");
                                            alItem.room_nm = profItem.optJSONObject(i).optString("room_nm");
                                            alItem.out_check_yn = profItem.optJSONObject(i).optString("out_check_yn");
                                            alItem.attend_use_yn = profItem.optJSONObject(i).optString("attend_use_yn");
                                            alItem.auto_attend_yn = profItem.optJSONObject(i).optString("auto_attend_yn");
                                            alItem.lecture_week = profItem.optJSONObject(i).optInt("lecture_week");

                                            alItem.ap_type = profItem.optJSONObject(i).optString("ap_type");
                                            alItem.mac_addr01 = profItem.optJSONObject(i).optString("mac_addr01");
                                            alItem.mac_addr02 = profItem.optJSONObject(i).optString("mac_addr02");
                                            alItem.mac_addr03 = profItem.optJSONObject(i).optString("mac_addr03");

                                            alItem.attend_smin = profItem.optJSONObject(i).optString("attend_smin");
                                            alItem.attend_emin = profItem.optJSONObject(i).optString("attend_emin");
                                            alItem.out_smin = profItem.optJSONObject(i).optString("out_smin");
                                            alItem.out_emin = profItem.optJSONObject(i).optString("out_emin");
                                            alItem.later_min = profItem.optJSONObject(i).optString("later_min");

                                            // state_cd 는 출석 인증 상태 코드
                                            alItem.state_cd_attend = profItem.optJSONObject(i).optString("state_cd_attend");
                                            alItem.state_cd_middle = profItem.optJSONObject(i).optString("state_cd_middle");
                                            alItem.state_cd_leave = profItem.optJSONObject(i).optString("state_cd_leave");
                                            alItem.state_cd_cert = profItem.optJSONObject(i).optString("state_cd_cert");
                                            mAttendanceLectureListItemArr.add(alItem);
                                        }
                                        // Sorted before the Handler message is sent so that the
                                        // adapter built in the handler sees the final order.
                                        sortProLectureListItemWithDate(mAttendanceLectureListItemArr);
                                        // result is 1 here, which the handler treats the same as
                                        // 2; when value is not an array, no message is sent and
                                        // the views keep their previous state.
                                        mProfAttendHandler.sendEmptyMessage(result);
                                    }
                                    break;

                                case 2:
                                    ULog.e("교수 출강체크 대상 강좌 리스트가 한 건도 없다.");
                                    // The list was cleared above, so the handler finds it empty
                                    // and shows the empty-state panel.
                                    mProfAttendHandler.sendEmptyMessage(result);
                                    break;
                                default:

                                    break;
                            }

                        }catch (Exception e){}


                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure: the list keeps its previous contents because clearing
                // happens only in the success listener, and a network-error toast is shown.
                ULog.e("교수 출강체크 대상 강좌 리스트 에러 응답 : " + volleyError.toString());
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));
                // Logs only whether a token is present, not its value.
                ULog.e("token : " + (TextUtils.isEmpty(params.get("token")) ? "(empty)" : "(set)"));
                return params;
            }
        };
        // The retry policy and request queue are inherited from BaseFragment.
        profListreq.setRetryPolicy(mPolicy);
        mRequestQueue.add(profListreq);
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the fragment. Codes 1 and 2 both rebuild the adapter over the current list and
     * choose between the list and the empty-state panel; other codes are ignored.
     */
    private Handler mProfAttendHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 1: //출석체크 대상 리스트 수신 성공 케이스
                case 2: //출석 대상 리스트가 한건도 없을경우
                    // A new adapter is set each time instead of notifying the old one, so it
                    // always wraps the list object currently held in the field.
                    initAttendanceLectureListAdapter();

                    if(mAttendanceLectureListItemArr.size() == 0){
                        mAttendanceLectureLv.setVisibility(View.GONE);
                        mNoLectureRL.setVisibility(View.VISIBLE);
                    }

                    else{
                        mAttendanceLectureLv.setVisibility(View.VISIBLE);
                        mNoLectureRL.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };



    /**
     * 현재 시간과 가장 가까운, 화면이 보여지게 처음 위치할 ListView 포지션(position) 계산
     */

    private int calcNearListPosition(){
        // Stays 0 when the list is empty, when no start time qualifies, or when every lecture
        // starts at or before the current minute, so the list then opens at its first row.
        int position = 0;

        if(mAttendanceLectureListItemArr != null && mAttendanceLectureListItemArr.size() >0){
            Calendar currentTimeCalendar = Calendar.getInstance();
            currentTimeCalendar.setTime(new Date());
            // Seconds are zeroed here and on each start time so that both sides compare at minute
            // resolution.
            currentTimeCalendar.set(Calendar.SECOND, 0);

            Date currentTime = new Date(currentTimeCalendar.getTimeInMillis());
            long minTimeDiff = Long.MAX_VALUE;
            for(int i=0;i<mAttendanceLectureListItemArr.size();i++){
                if(mAttendanceLectureListItemArr.get(i) instanceof AttendanceLectureItem){
                    AttendanceLectureItem item = (AttendanceLectureItem) mAttendanceLectureListItemArr.get(i);
                    if(!TextUtils.isEmpty(item.start_time)){
                        // start_time is expected as hour and minute separated by a colon; both
                        // parts must be digits-only to be considered.
                        String hour = item.start_time.split(":")[0];
                        String minute = item.start_time.split(":")[1];
                        // 시, 분이 숫자가 아닌 잘못된 포맷은 제외
                        if(!TextUtils.isEmpty(hour) && TextUtils.isDigitsOnly(hour) &&
                                !TextUtils.isEmpty(minute) && TextUtils.isDigitsOnly(minute)){
                            Calendar startTimeCalendar = Calendar.getInstance();
                            // Each start time is placed on today's date, so lecture_date plays no
                            // part and only the clock time counts.
                            startTimeCalendar.setTime(new Date());
                            startTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.start_time.split(":")[0]));
                            startTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(item.start_time.split(":")[1]));
                            startTimeCalendar.set(Calendar.SECOND, 0);

                            Date startTime = new Date(startTimeCalendar.getTimeInMillis());
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            ULog.i("현재 시간 : " + timeFormat.format(currentTime) + " 강좌시간 : " + timeFormat.format(startTime) + " 검사포지션 : " + i);
                            // Only lectures still ahead of now compete. At 10:05 with starts
                            // 09:00, 10:30 and 13:00, 09:00 is skipped, 10:30 gives 25 minutes and
                            // 13:00 gives 175, so the 10:30 row's index is returned. Ties keep the
                            // earlier index because the comparison is strict.
                            if(currentTime.before(startTime)){
                                long timeDiff = startTime.getTime() - currentTime.getTime();
                                if(timeDiff < minTimeDiff){
                                    minTimeDiff = timeDiff;
                                    position = i;
                                }
                            }
                        }
                    }
                }
            }
        }
        ULog.i("현재 시간과 가장 가까운 포지션 : "+position);
        return position;
    }


    /**
     * Ends the session after the server rejects the token or phone: it wipes the stored user data,
     * opens the settings activity and closes the current one.
     */
    private void tokenInvalidProc() {
        ULog.e("ProfSettingAttendListFragment : tokenInvaliedProc");

        // Cleared first so that the settings screen opened next finds no token.
        CurrentUserData.getInstance().clearAllData();
        Intent i = new Intent(getContext(), ProfSettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing settings activity in the task and clears
        // the activities above it.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing the host activity also tears down this fragment, so nothing here should run
        // after this call.
        getActivity().finish();
    }


    /**
     * 서버에서 받은 ArrayList<LectureItem> 형태의 Data 를, 화면에 표시하기 전에 강의 날짜, 시작시간 순으로 정렬한다.
     */
    private void sortProLectureListItemWithDate(final ArrayList<LectureItem> list){
        // A null or empty list is returned unchanged, with no sort attempted.
        if(list == null || list.size() == 0)
            return;

        // Collections.sort is stable, so items that compare equal, including pairs that cannot be
        // parsed, keep the order the server sent.
        Collections.sort(list, new Comparator<LectureItem>() {
            @Override
            public int compare(LectureItem dataSet1, LectureItem dataSet2) {
                if(dataSet1 instanceof AttendanceLectureItem && dataSet2 instanceof AttendanceLectureItem){
                    AttendanceLectureItem data1 = (AttendanceLectureItem) dataSet1;
                    AttendanceLectureItem data2 = (AttendanceLectureItem) dataSet2;
                    // lecture_date and start_time are joined with a space and parsed as yyyyMMdd
                    // HH:mm; a new formatter is created on every comparison.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
                    try{
                        Date time1 = simpleDateFormat.parse(data1.lecture_date + " " + data1.start_time);
                        Date time2 = simpleDateFormat.parse(data2.lecture_date + " " + data2.start_time);

                        if(time1.before(time2)) // time1이 더 이전 시간일 때 return -1
                            return -1;
                        else if(time2.before(time1)) // time2이 더 이전 시간일 때 return 1
                            return 1;
                    }
                    catch (Exception e){
                        // A parse failure is logged and falls through to return 0, treating the
                        // pair as equal.
                        ULog.e("notice list sort with date compare failed : " + e.getMessage());
                    }
                    // Reached when both times are identical or parsing failed; mixed item types
                    // also compare as equal in the branch below.
                    return 0;
                }
                else
                    return 0;
            }
        });
    }
}
