package com.elvinex.attendance.ucheckplusprof_sirip.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfAttendViewingDetailFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;

/**
 * 강의별 출결 상세 화면
 */
public class ProfAttendViewingDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.attendance_list_header_title));

        //  프래그먼트가 강의 정보를 바로 쓰므로 없으면 닫는다.
        AttendanceLectureItem item = getIntent().getParcelableExtra("LEC_ITEM");
        if (item == null) {
            ULog.e("강의 정보 없음. 화면 종료.");
            finish();
            return;
        }

        if (savedInstanceState == null) {
            setContentFragment(new ProfAttendViewingDetailFragment(item));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //  이의신청 화면 등에서 돌아오면 목록을 서버의 현재 상태로 다시 읽는다. (처음 열 때는 프래그먼트가 읽는다)
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ProfAttendViewingDetailFragment) {
            ((ProfAttendViewingDetailFragment) fragment).refreshList();
        }
    }
}
