package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ObjectionFragment2;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;

/**
 * 이의신청 화면
 */
public class ObjectionActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AttendanceLectureItem lecItem = getIntent().getParcelableExtra("LEC_ITEM");
        AttendLectureViewingDetailItem lecDetailItem = getIntent().getParcelableExtra("LEC_DETAIL_ITEM");

        //  프래그먼트가 두 정보를 바로 쓰므로 없으면 닫는다.
        if (lecItem == null || lecDetailItem == null) {
            ULog.e("이의신청 대상 정보 없음. 화면 종료.");
            finish();
            return;
        }

        if (savedInstanceState == null) {
            boolean isCascade = getIntent().getBooleanExtra("OBJECTION_CASCADE_FLAG", false);
            setContentFragment(new ObjectionFragment2(lecItem, lecDetailItem, isCascade));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  파일 선택은 프래그먼트가 이 액티비티로 띄우므로 결과를 프래그먼트에 넘겨준다.
        if (requestCode == ObjectionFragment2.FILE_ATTACHMENT_REQ_CODE
                && resultCode == RESULT_OK
                && data != null && data.getData() != null) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof ObjectionFragment2 && fragment.isAdded()) {
                ((ObjectionFragment2) fragment).setAttachFileUri(data);
            }
        }
    }
}
