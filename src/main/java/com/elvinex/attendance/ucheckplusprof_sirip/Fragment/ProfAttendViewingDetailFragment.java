/*
 * Shows one lecture's attendance records to the signed-in professor: a header with the lecture's
 * details, a count for each attendance code, and a list that can be filtered by tapping those
 * counts. The lecture item arrives through the one-argument constructor and is restored in
 * onCreate. onCreateView calls bindEvent, which wires the views and the adapter and then calls
 * refreshList. refreshList posts one request at a time, guarded by mProcessLock, using the request
 * queue and retry policy from the base fragment. The response fills mViewingDetailAllItems, sorts
 * it and copies it into mViewingDetailItems, the list the adapter draws. Tapping a list item can
 * open the objection form, and an invalid token sends the user back to the settings screen.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ObjectionActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.AttendanceViewingDetailListAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.Etc.UrlDefine;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfAttendViewingDetailFragment extends BaseFragment{
    /**
     * Must be set through the one-argument constructor before onCreateView runs, because bindEvent
     * reads it right away. onCreate reads it back from the arguments that constructor stores, so a
     * fragment the framework recreates has it too.
     */
    private AttendanceLectureItem mLecItem;
    /**
     * Created by requestAttendanceResultList and closed only through dismissLoadingDialog, which
     * also releases mProcessLock.
     */
    private ProgressDialog  mLoadingDialog;
    /**
     * True while a list request is in flight; refreshList sets it, and dismissLoadingDialog clears
     * it on success, failure or token rejection, so a second refresh during a request is ignored.
     */
    private boolean         mProcessLock;

    private RecyclerView    mViewingDetailLv;

    /**
     * This is the same list instance handed to the adapter, so it must be changed in place with
     * clear and addAll, never reassigned, or the adapter keeps drawing the old list.
     */
    private ArrayList<AttendViewingDetailItem> mViewingDetailItems;
    /**
     * Every parsed row, kept sorted; the filters in the block click listener rebuild
     * mViewingDetailItems from this list, so filtering never needs a new request.
     */
    private ArrayList<AttendViewingDetailItem> mViewingDetailAllItems;
    private AttendanceViewingDetailListAdapter        mViewingDetailAdapter;

    private TextView mAttendanceViewingDetailUnitNameTv;
    private TextView mAttendanceViewingLocationTv;
    private TextView mAttendanceViewingDetailProfTv;
    private TextView mAttendanceViewingDetailTimeRangeTv;
    private TextView mAttendanceTotalCntTv;
    private TextView mAttendanceAttendedCntTv;
    private TextView mAttendanceNotAttendedCntTv;
    private TextView mAttendanceHalfAttendedCntTv;
    private TextView mAttendanceLatenessCntTv;
    private TextView mAttendanceEarlyLeaveCntTv;
    private TextView mAttendanceRestLectureCntTv;

    // 이의신청 사용 여부
    private boolean mUseObjection = true;

    private LinearLayout mAttendanceTotalBlockLL;
    private LinearLayout mAttendanceAttendedBlockLL;
    private LinearLayout mAttendanceNotAttendedBlockLL;
    private LinearLayout mAttendanceHalfAttendedBlockLL;
    private LinearLayout mAttendanceLatenessBlockLL;
    private LinearLayout mAttendanceEarlyLeaveLL;
    private LinearLayout mAttendanceRestLectureLL;
    private LinearLayout mAttendanceListBlockLL;

    private RelativeLayout mAttendanceNoLectureBlockRL;

    /**
     * Shared by all seven count blocks; the clicked block's id picks the attendance code, using
     * the same code-to-counter mapping as the response parser.
     */
    private View.OnClickListener mSortMethodBlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing first means an id with no case below leaves the list empty instead of
            // keeping the previous filter.
            mViewingDetailItems.clear();
            showTabHint(v.getId());
            switch (v.getId())
            {
                case R.id.attend_viewing_detail_total_block_ll:
                    // The total block restores every row in the week-sorted order made after the
                    // last response.
                    mViewingDetailItems.addAll(mViewingDetailAllItems);
                    break;

                case R.id.attend_viewing_detail_attended_block_ll:
                    mViewingDetailItems.addAll(getItemArrayAtAttendType("1"));
                    break;

                case R.id.attend_viewing_detail_not_attended_block_ll:
                    mViewingDetailItems.addAll(getItemArrayAtAttendType("4"));
                    break;

                case R.id.attend_viewing_detail_lateness_block_ll:
                    mViewingDetailItems.addAll(getItemArrayAtAttendType("2"));
                    break;

                case R.id.attend_viewing_detail_early_leave_block_ll:
                    mViewingDetailItems.addAll(getItemArrayAtAttendType("3"));
                    break;

                case R.id.attend_viewing_detail_rest_lecture_block_ll:
                    mViewingDetailItems.addAll(getItemArrayAtAttendType("5"));
                    break;
            }
            // The adapter holds mViewingDetailItems itself, so an in-place refill only needs this
            // notification.
            mViewingDetailAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The no-argument form leaves mLecItem to onCreate, which reads it from the restored arguments.
     */
    public ProfAttendViewingDetailFragment()
    {
    }

    /**
     * The lecture item is passed by constructor and also kept in the arguments, which the framework
     * restores when it recreates the fragment. The ValidFragment lint check is suppressed for the
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public ProfAttendViewingDetailFragment(AttendanceLectureItem item)
    {
        mLecItem = item;
        // The arguments bundle must be set before getArguments is called on the next line, or that
        // call returns null.
        setArguments(new Bundle());
        getArguments().putParcelable("LEC_ITEM", item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments holding LEC_ITEM, which only the one-argument constructor stores in
        // the shown code.
        mLecItem = getArguments().getParcelable("LEC_ITEM");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with no parent, so the view is not attached here; the framework attaches the
        // returned root.
        View root = inflater.inflate(R.layout.attendance_viewing_detail_fragment, null);
        // Must run before the two lines below, because bindEvent assigns the block fields they
        // hide; it also starts the first network request.
        bindEvent(root);

        // 조퇴, 반출석 탭 영역 숨김

        mAttendanceEarlyLeaveLL.setVisibility(View.GONE);
        mAttendanceHalfAttendedBlockLL.setVisibility(View.GONE);
        // moveToObjectionForm only opens the objection screen while this flag is true.
        mUseObjection = true;

        return root;
    }

    /**
     * Looks up every view, attaches the shared click listener to all seven blocks, fills the
     * header from mLecItem, creates both lists and the adapter, and finally requests data; the
     * lists have to exist before refreshList so the response handler can fill them.
     */
    private void bindEvent(View root)
    {
        mAttendanceViewingDetailUnitNameTv = (TextView) root.findViewById(R.id.attendance_viewing_lecture_detail_unit_name_tv);
        mAttendanceViewingLocationTv = (TextView) root.findViewById(R.id.attendance_viewing_lecture_detail_location_tv);
        mAttendanceViewingDetailProfTv = (TextView) root.findViewById(R.id.attendance_viewing_lecture_detail_prof_tv);
        mAttendanceViewingDetailTimeRangeTv = (TextView) root.findViewById(R.id.attendance_viewing_lecture_detail_time_range_tv);
        mAttendanceTotalCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_total_cnt_tv);
        mAttendanceAttendedCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_attended_cnt_tv);
        mAttendanceNotAttendedCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_not_attended_cnt_tv);
        mAttendanceHalfAttendedCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_half_attended_cnt_tv);
        mAttendanceLatenessCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_lateness_cnt_tv);
        mAttendanceEarlyLeaveCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_early_leave_cnt_tv);
        mAttendanceRestLectureCntTv = (TextView) root.findViewById(R.id.attend_viewing_detail_rest_lecture_cnt_tv);

        mAttendanceTotalBlockLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_total_block_ll);
        mAttendanceAttendedBlockLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_attended_block_ll);
        mAttendanceNotAttendedBlockLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_not_attended_block_ll);
        mAttendanceHalfAttendedBlockLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_half_attended_block_ll);
        mAttendanceLatenessBlockLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_lateness_block_ll);
        mAttendanceEarlyLeaveLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_early_leave_block_ll);
        mAttendanceRestLectureLL = (LinearLayout) root.findViewById(R.id.attend_viewing_detail_rest_lecture_block_ll);
        mAttendanceListBlockLL = (LinearLayout) root.findViewById(R.id.attendance_viewing_detail_list_block_ll);
        mAttendanceNoLectureBlockRL = (RelativeLayout) root.findViewById(R.id.attendance_no_lecture_rl);

        mViewingDetailLv = (RecyclerView) root.findViewById(R.id.attendance_viewing_detail_list);

        mAttendanceTotalBlockLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceAttendedBlockLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceNotAttendedBlockLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceHalfAttendedBlockLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceLatenessBlockLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceEarlyLeaveLL.setOnClickListener(mSortMethodBlockClickListener);
        mAttendanceRestLectureLL.setOnClickListener(mSortMethodBlockClickListener);

        mAttendanceViewingDetailUnitNameTv.setText(mLecItem.curriculum_nm);
        mAttendanceViewingLocationTv.setText(mLecItem.room_nm);
        // The professor line comes from the current user's data, not from the lecture item.
        mAttendanceViewingDetailProfTv.setText(CurrentUserData.getInstance().getUserName());
        // Start and end are joined as given with a tilde, so start A and end B show as "A~B".
        mAttendanceViewingDetailTimeRangeTv.setText(mLecItem.start_time + "~" + mLecItem.end_time);

        mViewingDetailAllItems = new ArrayList<>();
        mViewingDetailItems = new ArrayList<>();

        // The adapter is given mViewingDetailItems, which ties that list to what the RecyclerView
        // shows.
        mViewingDetailAdapter = new AttendanceViewingDetailListAdapter(getContext(), mViewingDetailItems);
        mViewingDetailAdapter.setOnAttendanceViewingDetailListEventListener(new AttendanceViewingDetailListAdapter.OnAttendanceViewingDetailListEventListener()
        {
            @Override
            public void onListItemSelected(int groupPosition, int childPosition, AttendViewingDetailItem item)
            {
                // 두번째 매개변수는 이의신청으로 적용되어야 하는 데이터의 타입 0이면 수업 데이터다.
                if (childPosition == 0)
                {
                    // 자기학습 수업을 제외하고는 전부 이의신청이 가능하다.
                    AttendLectureViewingDetailItem data = (AttendLectureViewingDetailItem) item;

                    // objection_status must parse as an integer here. Traced: code "1" with status
                    // "0" or "1" shows the error toast; code "1" with status "3" falls through to
                    // the objection form; code "4" with status "-1" shows the expired toast; code
                    // "5" does nothing.
                    if ("1".equalsIgnoreCase(data.attend_type)
                            && Integer.parseInt(data.objection_status) < 2)
                    {
                        Toast.makeText(getContext(), getString(R.string.attendance_list_error), Toast.LENGTH_SHORT).show();
                    }
                    else if ("5".equalsIgnoreCase(data.attend_type))
                    {
                        // 자기학습을 선택 한 경우
                    }
                    else
                    {
                        // 현재 받아온 이의신청 코드가 만료 코드가 아닌 경우에는 이의신청 폼으로 이동한다.
                        if ("-1".equalsIgnoreCase(data.objection_status))
                        {
                            // 만료된 이의신청 기간의 경우 수업 현황 리스트에서 팝업으로 이의신청에 대한 딜레이를 알려준다.
                            Toast toastMsg = Toast.makeText(getContext(), getString(R.string.attendance_list_expired_error), Toast.LENGTH_SHORT);
                            toastMsg.show();
                        }
                        else
                        {
                            // This listener's call is the only call in the shown code, and it
                            // always passes false as the cascade flag.
                            moveToObjectionForm(data, false);
                        }
                    }
                }
            }
        });
        mViewingDetailLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mViewingDetailLv.setItemAnimator(new DefaultItemAnimator());
        mViewingDetailLv.setAdapter(mViewingDetailAdapter);

        refreshList();
    }

    /**
     * Sends both the lecture and the chosen row to ObjectionActivity, together with the cascade
     * flag; when mUseObjection is false nothing happens.
     */
    private void moveToObjectionForm(AttendLectureViewingDetailItem data, boolean isCascading)
    {
        if (mUseObjection)
        {
            Intent objectionActivity = new Intent(getContext(), ObjectionActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an ObjectionActivity already on top of the task gets
            // the intent through onNewIntent instead of a new copy being stacked.
            objectionActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            objectionActivity.putExtra("LEC_ITEM", mLecItem);
            objectionActivity.putExtra("LEC_DETAIL_ITEM", data);

            // 이후 결석에 대해서 이의신청하는지 여부를 추가로 확인하기 위해서 넘기는 값
            objectionActivity.putExtra("OBJECTION_CASCADE_FLAG", isCascading);
            startActivity(objectionActivity);
        }
    }

    private void showTabHint(int id)
    {
        // getString throws on a fragment that is not attached, so the hint is skipped once the
        // fragment has left its activity.
        if (!isAdded()) return;

        // Each block id maps to its own hint string; an id not listed shows nothing.
        switch (id)
        {
            case R.id.attend_viewing_detail_total_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_total_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_attended_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_attended_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_not_attended_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_not_attended_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_half_attended_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_half_attended_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_lateness_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_lateness_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_early_leave_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_early_leave_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.attend_viewing_detail_rest_lecture_block_ll:
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_rest_lecture_hint), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns a new list of lecture rows whose attend_type matches the code without regard to
     * case, in the order of mViewingDetailAllItems; rows of other item types are skipped, and no
     * match gives an empty list.
     */
    private ArrayList<AttendViewingDetailItem> getItemArrayAtAttendType(String attendType)
    {
        ArrayList<AttendViewingDetailItem> items = new ArrayList<>();
        for (AttendViewingDetailItem data : mViewingDetailAllItems)
        {
            if (data instanceof AttendLectureViewingDetailItem)
            {
                AttendLectureViewingDetailItem item = (AttendLectureViewingDetailItem) data;
                if (item.attend_type.equalsIgnoreCase(attendType))
                {
                    items.add(item);
                }
            }
        }

        return items;
    }

    private void requestAttendanceResultList(String uri)
    {
        // The dialog stays up until dismissLoadingDialog runs from the finally block, the error
        // listener or tokenInvalidProc.
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.attendance_list_header_title), getString(R.string.attendance_list_searching) + "\n" + getString(R.string.waiting));

        StringRequest req = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 리스트를 갱신할 때 2개 이상 쌓이지 않도록 초기화
                    mViewingDetailAllItems.clear();
                    // Both lists are emptied before parsing, so results 0 and 2 also leave them
                    // empty.
                    mViewingDetailItems.clear();

                    JSONObject resultObj = new JSONObject(response);
                    // optInt gives 0 when "result" is missing, so a reply without it goes down the
                    // error branch; text that is not JSON throws and ends in the catch below.
                    int result = resultObj.optInt("result");


                    switch (result) {
                        case 0:
                            String resultMsg = resultObj.optString("value");
                            if (!TextUtils.isEmpty(resultMsg)) {
                                // These two values mean the session is no longer accepted, and
                                // they lead to logout; any other value is turned into a localized
                                // message by CommonUtil.
                                if ("error.api.tokeninvalid".equalsIgnoreCase(resultMsg) || "error.api.incorrect_phone".equalsIgnoreCase(resultMsg)) {
                                    tokenInvalidProc();
                                } else {
                                    // 메시지 리소스 변환
                                    String resultMsgText = CommonUtil.getResultMsgResFromResultString(resultMsg, getContext());
                                    Toast.makeText(getContext(), resultMsgText, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                ULog.e("출결조회 통신 실패 , result : " + result + " msg : " + resultMsg.toString());
                            }
                            break;
                        case 1:
                            // optJSONArray returns null when "value" is missing or is not an
                            // array, which leads to the no-data branch.
                            JSONArray array = resultObj.optJSONArray("value");
                            if (array != null) {

                                int totalCnt = 0;
                                int attendedCnt = 0;
                                int notAttendedCnt = 0;
                                int halfAttendedCnt = 0;
                                int latenessCnt = 0;
                                int earlyLeaveCnt = 0;
                                int restLectureCnt = 0;
                                // Each element must be a JSON object; otherwise optJSONObject
                                // returns null, the field read throws, and the catch below stops
                                // the pass before any counter is shown.
                                for (int i = 0; i < array.length(); ++i) {
                                    AttendLectureViewingDetailItem item = new AttendLectureViewingDetailItem();
                                    item.type = 0;
                                    item.lecture_week = array.optJSONObject(i).optInt("lecture_week");
                                    item.start_time = array.optJSONObject(i).optString("start_time");
                                    item.end_time = array.optJSONObject(i).optString("end_time");
                                    item.attend_type = array.optJSONObject(i).optString("attend_type");

                                    item.attend_date = array.optJSONObject(i).optString("attend_date");

                                    item.class_no = array.optJSONObject(i).optString("class_no");

                                    item.objection_status = array.optJSONObject(i).optString("objection_status");

                                    item.attend_time = array.optJSONObject(i).optString("attend_time");
                                    item.leave_time = array.optJSONObject(i).optString("leave_time");

                                    // Every row counts toward the total, including codes outside 1
                                    // to 6. For example, rows with codes "1", "1", "4" and "7"
                                    // give total 4, attended 2 and not attended 1, and "7" goes
                                    // into no other counter.
                                    ++totalCnt;

                                    if (item.attend_type.equalsIgnoreCase("1")) {
                                        ++attendedCnt;
                                    } else if(item.attend_type.equalsIgnoreCase("4")){
                                        ++notAttendedCnt;
                                    } else if(item.attend_type.equalsIgnoreCase("2")) {
                                        ++latenessCnt;
                                    } else if (item.attend_type.equalsIgnoreCase("3")) {
                                        ++earlyLeaveCnt;
                                    } else if (item.attend_type.equalsIgnoreCase("5")) {
                                        ++restLectureCnt;
                                    } else if (item.attend_type.equalsIgnoreCase("6")) {
                                        ++halfAttendedCnt;
                                    }

                                    mViewingDetailAllItems.add(item);
                                }

                                // Collections.sort is stable, so sorting by class number first and
                                // then by week gives week descending with ties kept in
                                // class-number-descending order. For example, (week 3, class 1),
                                // (week 3, class 2), (week 5, class 1) becomes (5,1), (3,2),
                                // (3,1).
                                sortAttendListItemWithClassNo(mViewingDetailAllItems);
                                sortAttendListItemWithWeek(mViewingDetailAllItems);
                                // The visible list starts as the unfiltered set, which matches the
                                // total block.
                                mViewingDetailItems.addAll(mViewingDetailAllItems);

                                mAttendanceTotalCntTv.setText(String.valueOf(totalCnt));
                                mAttendanceAttendedCntTv.setText(String.valueOf(attendedCnt));
                                mAttendanceNotAttendedCntTv.setText(String.valueOf(notAttendedCnt));
                                mAttendanceHalfAttendedCntTv.setText(String.valueOf(halfAttendedCnt));
                                mAttendanceLatenessCntTv.setText(String.valueOf(latenessCnt));
                                mAttendanceEarlyLeaveCntTv.setText(String.valueOf(earlyLeaveCnt));
                                mAttendanceRestLectureCntTv.setText(String.valueOf(restLectureCnt));

                                mViewingDetailAdapter.notifyDataSetChanged();
                                // Only a successful array shows the list block and hides the
                                // empty-lecture block; the no-data and result-2 branches do the
                                // reverse.
                                mAttendanceListBlockLL.setVisibility(View.VISIBLE);
                                mAttendanceNoLectureBlockRL.setVisibility(View.GONE);

                            } else {
                                // value를 parsing할 수 없는 경우
                                Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                mAttendanceListBlockLL.setVisibility(View.GONE);
                                mAttendanceNoLectureBlockRL.setVisibility(View.VISIBLE);
                            }

                            break;
                        case 2:
                            ULog.i("강의 출결 데이터가 하나도 없습니다.");
                            mAttendanceListBlockLL.setVisibility(View.GONE);
                            mAttendanceNoLectureBlockRL.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs for every outcome of parsing, including exceptions, so the dialog
                    // closes and mProcessLock is released.
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ULog.e("error : " + error.toString());
                // A Volley failure leaves both lists as they were before the request, because the
                // clearing happens only in the success callback.
                Toast.makeText(getContext(), getString(R.string.network_error) + error.getMessage(), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these as the form body of the POST: the lecture number, the stored
                // token and the device language.
                params.put("lno", String.valueOf(mLecItem.lecture_no));
                params.put("token", CurrentUserData.getInstance().getToken());
                params.put("locale", CommonUtil.getDeviceLanguage(getContext()));                // OS의 언어 설정을 가져와서 추가
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // mPolicy and mRequestQueue are not declared here; they come from the base fragment.
        req.setRetryPolicy(mPolicy);

        mRequestQueue.add(req);
    }

    /**
     * 분반 번호를 기준으로 내림차순 정렬한다.
     */
    private void sortAttendListItemWithClassNo(ArrayList<AttendViewingDetailItem> items)
    {
        // A null or empty list returns early, and nothing is sorted.
        if (items == null || items.size() == 0) return;

        // 분반 번호를 기준으로 정렬하기
        Collections.sort(items, new Comparator<AttendViewingDetailItem>() {
            @Override
            public int compare(AttendViewingDetailItem o1, AttendViewingDetailItem o2) {
                if (o1 instanceof AttendLectureViewingDetailItem && o2 instanceof AttendLectureViewingDetailItem) {
                    // class_no must be numeric; a non-numeric value throws out of the sort into
                    // the response handler's catch, so the counters and the visible list are left
                    // unset.
                    int classNo1 = Integer.parseInt(((AttendLectureViewingDetailItem) o1).class_no);
                    int classNo2 = Integer.parseInt(((AttendLectureViewingDetailItem) o2).class_no);

                    // The smaller class number returns 1, so it sorts later, which gives
                    // descending order; pairs that are not both lecture rows count as equal and
                    // keep their relative order.
                    if (classNo1 < classNo2) {
                        return 1;
                    }

                    if (classNo2 < classNo1) {
                        return -1;
                    }

                    return 0;
                }

                return 0;
            }
        });
    }

    /**
     * 수업주차를 기준으로 내림차순 정렬한다.
     */
    private void sortAttendListItemWithWeek(ArrayList<AttendViewingDetailItem> items)
    {
        if (items == null || items.size() == 0) return;

        // 분반을 구분하지 않고 수업주차를 기준으로 정렬하기
        Collections.sort(items, new Comparator<AttendViewingDetailItem>() {
            @Override
            public int compare(AttendViewingDetailItem o1, AttendViewingDetailItem o2) {
                if (o1 instanceof AttendLectureViewingDetailItem && o2 instanceof AttendLectureViewingDetailItem) {
                    int week1 = ((AttendLectureViewingDetailItem) o1).lecture_week;
                    int week2 = ((AttendLectureViewingDetailItem) o2).lecture_week;

                    // Same descending rule as the class-number sort, applied to lecture_week,
                    // which parsing defaults to 0 when it is missing.
                    if (week1 < week2) {
                        return 1;
                    }

                    if (week2 < week1) {
                        return -1;
                    }

                    return 0;
                }

                return 0;
            }
        });
    }

    /**
     * Orders lecture rows by attend_time, newest first, with the same null and empty early return
     * as the other sorts.
     */
    private void sortAttendListItemWithAttendDate(ArrayList<AttendViewingDetailItem> items)
    {
        if (items == null || items.size() == 0) return;

        // 출석 시간을 기준으로 최신순 정렬하기
        Collections.sort(items, new Comparator<AttendViewingDetailItem>() {
            @Override
            public int compare(AttendViewingDetailItem o1, AttendViewingDetailItem o2) {
                if (o1 instanceof AttendLectureViewingDetailItem && o2 instanceof AttendLectureViewingDetailItem) {
                    AttendLectureViewingDetailItem d1 = (AttendLectureViewingDetailItem) o1;
                    AttendLectureViewingDetailItem d2 = (AttendLectureViewingDetailItem) o2;

                    // A new formatter is built for each comparison, so no formatter is shared
                    // between calls.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        Date time1 = null;
                        Date time2 = null;

                        // 출석 시간이 없는 경우에도 비교할 수 있도록 기본 시간을 사용
                        if (!TextUtils.isEmpty(d1.attend_time))
                        {
                            String temp = d1.attend_time;
                            // An 8-character value holds only the day, so six zeros are appended
                            // to fit the 14-character pattern, which places it at midnight.
                            if (d1.attend_time.length() == 8) {
                                temp += "000000";
                            }

                            time1 = sdf.parse(temp);
                        }
                        else
                            time1 = sdf.parse("19990101010101");

                        if (!TextUtils.isEmpty(d2.attend_time))
                        {
                            String temp = d2.attend_time;
                            if (d2.attend_time.length() == 8) {
                                temp += "000000";
                            }

                            time2 = sdf.parse(temp);
                        }
                        else
                            time2 = sdf.parse("19990101010101");


                        if (time1.before(time2)) {
                            return 1;
                        }

                        if (time2.before(time1)) {
                            return -1;
                        }
                    } catch (Exception e) {
                        // A value that fails to parse is logged, and the pair is treated as equal
                        // instead of stopping the sort.
                        ULog.e("sortAttendListItemWithAttendDate compare failed : " + e.getMessage());
                    }
                    return 0;
                }

                return 0;
            }
        });
    }

    /**
     * The request URL is the customer base URL from the current user followed by the
     * attendance-list endpoint constant; while a request is pending, further calls do nothing.
     */
    public void refreshList()
    {
        if (!mProcessLock) {
            mProcessLock = true;
            StringBuilder uri = new StringBuilder();
            uri.append(CurrentUserData.getInstance().getCustomerUrl());
            uri.append(UrlDefine.REQ_PROF_ATTEND_LIST);
            requestAttendanceResultList(uri.toString());
        }
    }

    private void dismissLoadingDialog()
    {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // The lock is released even when no dialog is showing, so a refresh is always possible
        // after any outcome.
        mProcessLock = false;
    }

    /**
     * Closes the dialog and releases the lock first, then clears all stored user data, opens the
     * settings activity and finishes the host activity; startActivity comes before finish so the
     * new screen is queued before this one closes.
     */
    private void tokenInvalidProc()
    {
        dismissLoadingDialog();

        CurrentUserData.getInstance().clearAllData();

        Intent mainActivity = new Intent(getContext(), ProfSettingActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainActivity);
        getActivity().finish();
    }
}
