/*
 * Robolectric job tests for the lecture list on page 1 of the settings screen's pager and the
 * attendance checks made from it. Each test logs in, opens settings, and waits for
 * getProTotalInfo.do with no ProgressDialog showing. It then adds the lecture-list fragment to
 * fragment_container and waits for rows. A check goes through expanding a row and confirming
 * AttendanceCheckingDialog. Results are read from toasts, row icon resource ids, StubServer's
 * recorded attend checks and the failed-check table in log.sqlite.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Adapter.SettingPagerAdapter;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfSettingAttendListFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog.AttendanceCheckingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubServer;

/** 강의 목록과 출석 체크 작업 (설정 화면의 1번 페이지) */
public class AttendCheckJobTest extends JobTest {

    @Test
    public void firstCheckInAttendWindowMarksRowAttended() throws Exception {
        ProfSettingActivity settings = openSettings();
        ListView list = showLecturePage(settings);

        // 날짜, 시작 시각 순으로 정렬된다 (stand-in 은 자료구조를 맨 앞에 보낸다)
        String previous = "";
        // Date and start time are joined and compared as one string, and each key must not sort
        // before the one above it. The empty starting value lets the first row pass.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AttendanceLectureItem item = (AttendanceLectureItem) list.getAdapter().getItem(i);
            assertTrue(previous.compareTo(item.lecture_date + item.start_time) <= 0);
            previous = item.lecture_date + item.start_time;
        }

        // 행을 누르면 출석/지각/퇴실 시간대가 펼쳐지고, 출석 체크 버튼이 확인 대화상자를 연다
        int pos = expand(list, 1001, 1);
        assertEquals(View.VISIBLE, AppHost.row(list, pos).findViewById(R.id.expanding_layout).getVisibility());
        confirmCheck(AppHost.row(list, pos).findViewById(R.id.attendance_first_btn_ll));

        // Success is checked three ways: the processed toast, the first-check icon changing to
        // ic_attendance, and the request StubServer recorded.
        assertEquals(settings.getString(R.string.text_api_attend_processed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_attendance, icon(AppHost.row(list, pos), R.id.attendance_first_btn_iv));
        // get(0) is the first recorded attend check, and the first-check button must send
        // check_type "1".
        JSONObject sent = StubServer.attendChecks().get(0);
        assertEquals("1", sent.optString("check_type"));
        assertEquals(true, sent.opt("memo_ok"));
        assertEquals(1, sent.optInt("result"));
    }

    @Test
    public void checkWhileServerDownIsKeptAndResentFromSettings() throws Exception {
        ProfSettingActivity settings = openSettings();
        ListView list = showLecturePage(settings);
        int pos = expand(list, 1001, 1);

        // With the server stopped the check fails over the network. It must then be kept as one
        // row in the failed-check log, and the icon must stay unchanged.
        StubServer.stop();
        confirmCheck(AppHost.row(list, pos).findViewById(R.id.attendance_first_btn_ll));
        assertEquals(settings.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, logRows());
        assertEquals(R.drawable.attend_first_icon, icon(AppHost.row(list, pos), R.id.attendance_first_btn_iv));

        // 서버가 돌아온 뒤 설정 화면 새로고침 → 미전송 기록 대화상자 → 확인으로 재전송
        StubServer.start();
        // The refresh menu item makes settings find the unsent check and ask whether to resend it.
        shadowOf(settings).clickMenuItem(R.id.refresh_menu_item);
        String ask = settings.getString(R.string.log_send_dialog_default_message);
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(ask));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sentText = settings.getString(R.string.log_send_task_success);
        // The wait is on the success toast rather than a fixed delay, because AppHost only
        // delivers replies as it idles the main looper.
        AppHost.waitUntil(() -> sentText.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, logRows());
        List<JSONObject> checks = StubServer.attendChecks();
        // Exactly one check reached the server, the resent one, since the first attempt failed
        // while the server was down.
        assertEquals(1, checks.size());
        assertEquals("1", checks.get(0).optString("check_type"));
        // The resent check carries err_date as exactly 14 digits.
        assertTrue(checks.get(0).optString("err_date").matches("\\d{14}"));
        assertEquals(1, checks.get(0).optInt("result"));
    }

    /** 다시 쓰는 행은 상태 코드가 빈 강의에 앞 강의의 출석·퇴실 아이콘을 남기지 않는다 */
    @Test
    public void reusedRowDropsEarlierLecturesIcons() throws Exception {
        ListView list = showLecturePage(openSettings());
        AttendanceLectureItem checked = (AttendanceLectureItem) list.getAdapter().getItem(0);
        AttendanceLectureItem blank = (AttendanceLectureItem) list.getAdapter().getItem(1);
        // Item 0 gets state "1" for attend and leave so its row shows the checked icons, and item
        // 1 gets empty codes.
        checked.state_cd_attend = checked.state_cd_leave = "1";
        blank.state_cd_attend = blank.state_cd_leave = "";
        // Item 0's row is built fresh, then passed as convertView for item 1, the way ListView
        // reuses rows. Item 1 must reset both icons to the unchecked drawables.
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(R.drawable.attend_first_icon, icon(row, R.id.attendance_first_btn_iv));
        assertEquals(R.drawable.attend_end_icon, icon(row, R.id.attendance_end_btn_iv));
    }

    // ---------------------------------------------------------------------------------------------

    /** prof01 로 로그인한 뒤 설정 화면(AUTO_LOGIN 없이)을 열고 통합 정보 처리가 끝날 때까지 기다린다 */
    private ProfSettingActivity openSettings() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        ProfSettingActivity settings = (ProfSettingActivity) AppHost.start(new Intent(web, ProfSettingActivity.class));
        // Waits both for the request and for every ProgressDialog to close, so the screen has
        // finished handling the reply.
        AppHost.waitUntil(() -> served("getProTotalInfo") && !loading());
        return settings;
    }

    /** SettingPagerAdapter 의 1번 페이지(강의 목록)를 설정 화면에 띄우고 목록이 그려질 때까지 기다린다 */
    private ListView showLecturePage(ProfSettingActivity settings) {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.setting_viewpager);
        // getItem(1) supplies the page fragment, which is added to fragment_container directly
        // instead of through the pager. commitNow creates its view at once, so getView is not null
        // below.
        Fragment page = ((SettingPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(page instanceof ProfSettingAttendListFragment);
        settings.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(R.id.attendance_check_list);
        // Rows exist only after the fragment has set the adapter and the list has laid out at
        // least one child.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** 강의 행을 눌러 펼치고 그 위치를 돌려준다 */
    private static int expand(ListView list, int lno, int cno) {
        int pos = position(list, lno, cno);
        // The row view, position and id are passed as a real tap would pass them, so
        // ExpandingListView flips the item's expanded flag.
        list.performItemClick(AppHost.row(list, pos), pos, list.getItemIdAtPosition(pos));
        AppHost.idle(100);
        return pos;
    }

    /** 체크 버튼을 눌러 AttendanceCheckingDialog 를 열고 확인을 누른 뒤 닫힐 때까지 기다린다 */
    private static void confirmCheck(View button) {
        button.performClick();
        AppHost.idle(50);
        // The latest shown dialog must be an AttendanceCheckingDialog, and any other dialog fails
        // the test here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AttendanceCheckingDialog && dialog.isShowing());
        dialog.findViewById(R.id.attend_dialog_confirm_btn).performClick();
        // The dialog closes after the server replies or fails, and the extra idle lets the toast
        // and the row redraw follow.
        AppHost.waitUntil(() -> !dialog.isShowing());
        AppHost.idle(100);
    }

    private static int position(ListView list, int lno, int cno) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AttendanceLectureItem item = (AttendanceLectureItem) list.getAdapter().getItem(i);
            if (item.lecture_no == lno && item.class_no == cno) {
                return i;
            }
        }
        throw new AssertionError("no row " + lno + "/" + cno);
    }

    private static int icon(View row, int id) {
        // Returns the resource id the drawable was created from, so icons compare as R.drawable
        // ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean served(String name) {
        for (JSONObject r : StubServer.requests()) {
            // Matches by path suffix, so the name getProTotalInfo matches any path ending in
            // /getProTotalInfo.do.
            if (r.optString("path").endsWith("/" + name + ".do")) {
                return true;
            }
        }
        return false;
    }

    private static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog still showing means a request is still being handled.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static int logRows() {
        // The version comes from the log_db_version string resource, parsed as an int, so the
        // helper opens the table at the version the app uses.
        AttendFailedLogSQLiteHelper helper = new AttendFailedLogSQLiteHelper(RuntimeEnvironment.getApplication(), "log.sqlite", null,
                Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.log_db_version)));
        SparseArray<String> rows = helper.selectLog(helper.getReadableDatabase());
        helper.close();
        // A null result from selectLog counts as zero rows.
        return rows == null ? 0 : rows.size();
    }
}
