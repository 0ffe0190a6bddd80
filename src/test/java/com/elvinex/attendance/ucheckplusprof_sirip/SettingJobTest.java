/*
 * Covers the settings screen's startup work against the stub server: auto-login from the launcher,
 * version checks, global notices with a don't-show-again list, and resending attendance checks
 * that failed while the server was down. Dialogs appear one after another, so each waitDialog and
 * press pair must follow the order the screen shows them, such as an update prompt before the
 * notice. Stub settings for the first customer are edited through settingsData before the screen
 * is opened or refreshed, so the next load sees them. Request history is filtered by path suffix
 * to count or inspect calls to one endpoint.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.AttendFailedLogSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog.AttendanceCheckingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.StubServer;

/** 설정 화면 작업: 통합 정보, 버전 확인, 전역 공지, 실패 출석 재전송, 자동 로그인 */
public class SettingJobTest extends JobTest {

    /**
     * This is notice 12 in the stub data: pressing its positive button first is what puts 12 at
     * the head of the stored list "12;21".
     */
    private static final String NOTICE = "이번 주 토요일 02:00~04:00 출결 시스템 점검이 있습니다.";

    @Test
    public void autoLoginFromLauncherOpensWebScreen() throws Exception {
        AppHost.login("prof01", "pass1234");
        // The token is captured before the simulated restart so it can be compared with what
        // auto-login sends.
        String savedToken = UserInformation.getInstance(RuntimeEnvironment.getApplication()).getToken();
        AppHost.freshProcess();
        IntroInformation.getInstance().setIntroImage2(null);   // 새 프로세스에는 받은 키도 없다

        // IntroActivity → ProfSettingActivity(AUTO_LOGIN) → 웹 화면
        Activity web = AppHost.launch();

        assertTrue(web instanceof SitinWebViewActivity);
        // Auto-login must send the token saved by the earlier login in the combined-info request.
        assertEquals(savedToken, lastRequest("getProTotalInfo.do").getJSONObject("params").getString("token"));
        // The in-memory byte array, cleared above, must be filled again during auto-login; it is
        // compared as UTF-8 text.
        assertEquals("UOS-attend-key-0123456789abcdefg", new String(IntroInformation.getInstance().getIntroImage2(), StandardCharsets.UTF_8));
        assertEquals("1001", CurrentUserData.getInstance().getUserNo());
        ProfSQLiteHelper helper = new ProfSQLiteHelper(web, "user_token_list", null, 1);
        // Login and auto-login together must leave exactly one row in the token table.
        assertEquals(1, helper.getTokenDataFromSQLite(helper.getReadableDatabase()).size());
        helper.close();
    }

    @Test
    public void versionBranches() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");

        // 필수 버전 7 > 6: 강제 업데이트, 업데이트는 마켓을 열고 닫힌다
        setVersion(7, 7);
        Activity settings = openSettings(web);
        AppHost.press(AppHost.waitDialog("앱을 계속 사용하려면 업데이트가 필요합니다."), DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page for this package before the screen finishes.
        assertEquals("market://details?id=" + web.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        assertTrue(settings.isFinishing());

        // 종료는 마켓 없이 닫힌다
        settings = openSettings(web);
        AppHost.press(AppHost.waitDialog("앱을 계속 사용하려면 업데이트가 필요합니다."), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(settings.isFinishing());

        // 최신 버전 7 > 6: 선택 업데이트, 나중에는 공지로 이어진다
        setVersion(1, 7);
        settings = openSettings(web);
        AppHost.press(AppHost.waitDialog("새 버전이 있습니다."), DialogInterface.BUTTON_NEGATIVE);
        AppHost.press(AppHost.waitDialog(NOTICE), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());

        // 6 = 6: 묻지 않고 이어진다
        setVersion(6, 6);
        settings = openSettings(web);
        AppHost.press(AppHost.waitDialog(NOTICE), DialogInterface.BUTTON_NEGATIVE);
        // With both values at 6, the notice is the first dialog and no update dialog appears.
        assertNull(AppHost.showing("업데이트"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void noticeFilterAndDontShowAgain() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        // 지난 공지 7 은 data.json 에 있다. 내일 시작할 공지와, 번호가 서로 겹치는 공지 21, 2 를 더한다
        JSONArray notices = settingsData().getJSONArray("global_notices");
        // A start offset of 1 day lies in the future, so the notice is filtered out. Offsets of -1
        // and 5 cover today, so those notices show.
        notices.put(notice(30, "아직 시작하지 않은 공지입니다.", 1, 5));
        notices.put(notice(21, "공지 21 입니다.", -1, 5));
        notices.put(notice(2, "공지 2 입니다.", -1, 5));

        Activity settings = openSettings(web);
        AppHost.waitDialog(NOTICE);
        // Waiting for loading to end gives filtered notices the chance to appear before the test
        // asserts they are absent.
        waitUntilLoaded();
        assertNull(AppHost.showing("이미 끝난 공지입니다."));
        assertNull(AppHost.showing("아직 시작하지 않은 공지입니다."));

        AppHost.press(AppHost.waitDialog(NOTICE), DialogInterface.BUTTON_POSITIVE);   // 다시 보지 않기
        AppHost.press(AppHost.waitDialog("공지 21 입니다."), DialogInterface.BUTTON_POSITIVE);
        AppHost.press(AppHost.waitDialog("공지 2 입니다."), DialogInterface.BUTTON_NEGATIVE);   // 닫기
        // Only positive presses are stored, in press order and joined by semicolons; the negative
        // press on notice 2 adds nothing.
        assertEquals("12;21", UserInformation.getInstance(web).getNoMoreGlobalNotifyNo());

        // 새로고침 메뉴로 다시 불러오면 12, 21 은 보이지 않고, 닫기만 한 2 는 다시 보인다
        refresh(settings);
        assertNull(AppHost.showing(NOTICE));
        assertNull(AppHost.showing("공지 21 입니다."));
        AppHost.press(AppHost.waitDialog("공지 2 입니다."), DialogInterface.BUTTON_POSITIVE);
        // Notice 2 is appended at the end, giving three numbers in the order they were dismissed
        // for good.
        assertEquals("12;21;2", UserInformation.getInstance(web).getNoMoreGlobalNotifyNo());

        refresh(settings);
        assertNull(AppHost.showing("공지 2 입니다."));
    }

    /**
     * The offsets are day counts relative to today, as the test comments use them: 1 means
     * starting tomorrow, -1 means started yesterday.
     */
    private static JSONObject notice(int no, String contents, int startOffsetDays, int endOffsetDays) throws Exception {
        return new JSONObject().put("no", no).put("title", "공지").put("contents", contents)
                .put("start_offset_days", startOffsetDays).put("end_offset_days", endOffsetDays);
    }

    private static void refresh(Activity settings) {
        // Counting requests before the menu click and waiting for exactly one more ensures the
        // later asserts read the new load, not the previous one.
        int loads = requests("getProTotalInfo.do").size();
        shadowOf(settings).clickMenuItem(R.id.refresh_menu_item);
        AppHost.waitUntil(() -> requests("getProTotalInfo.do").size() == loads + 1);
        waitUntilLoaded();
    }

    @Test
    public void resendFailedChecksAndRemove() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        // 서버가 답하지 않을 때 출석 체크 다이얼로그가 log.sqlite 에 남긴다
        StubServer.stop();
        failCheck(web, 5, "ENG301");   // 오늘 수업: 받아들여져 지워진다
        failCheck(web, 4, "ENG301");   // 지난 주: already_processed 로 지워진다
        failCheck(web, 5, "ENG999");   // 다른 강의실: room_is_different 로 남는다
        StubServer.start();
        assertEquals(3, logRows(web));

        openSettings(web);
        AppHost.press(AppHost.waitDialog(web.getString(R.string.log_send_dialog_default_message)), DialogInterface.BUTTON_POSITIVE);
        // Waits for all three resends to reach the stub and for the log to shrink to the single
        // rejected row.
        AppHost.waitUntil(() -> StubServer.attendChecks().size() == 3 && logRows(web) == 1);

        List<JSONObject> checks = StubServer.attendChecks();
        for (JSONObject check : checks) {
            assertTrue(check.getString("err_date").matches("\\d{14}"));
            // The resend carries the recorded failure time as its check time, and err_date must be
            // 14 digits.
            assertEquals(check.getString("err_date"), check.getString("time"));
            assertEquals(true, check.get("memo_ok"));
        }
        // Each of the three outcomes must occur exactly once, matching the three failed checks set
        // up above.
        assertEquals(1, checks.stream().filter(c -> c.optInt("result") == 1).count());
        assertEquals(1, checks.stream().filter(c -> "error.api.already_processed".equals(c.optString("value"))).count());
        assertEquals(1, checks.stream().filter(c -> "error.api.room_is_different".equals(c.optString("value"))).count());
        AppHost.idle(200);
        // The idle gives the screen time to close its progress dialog after the last answer.
        assertNull("진행 대화상자가 남음", showingProgress());

        // 다시 열면 남은 한 건을 묻고, 삭제는 보내지 않고 지운다
        openSettings(web);
        AppHost.press(AppHost.waitDialog(web.getString(R.string.log_send_dialog_default_message)), DialogInterface.BUTTON_NEGATIVE);
        AppHost.press(AppHost.waitDialog(web.getString(R.string.log_send_task_failed_remove_confirm)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, logRows(web));
        assertEquals(3, StubServer.attendChecks().size());
        assertEquals(web.getString(R.string.log_send_task_failed_removed), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    /** 웹 화면의 setting 요청처럼 설정 화면을 연다 (AUTO_LOGIN 없음) */
    private static Activity openSettings(Context from) throws Exception {
        Intent intent = new Intent(from, ProfSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return AppHost.start(intent);
    }

    /** 자료구조(1001/1) 의 출석 체크를 서버가 꺼진 채 눌러, 다이얼로그가 실패 기록을 남기게 한다 */
    private static void failCheck(Activity host, int week, String roomCd) {
        AttendanceLectureItem item = new AttendanceLectureItem();
        item.lecture_no = 1001;
        item.class_no = 1;
        item.lecture_week = week;
        item.room_cd = roomCd;
        item.curriculum_nm = "자료구조";
        // The item matches a known lecture and class, so only the week and room vary between
        // calls.
        AttendanceCheckingDialog dialog = new AttendanceCheckingDialog(host, "출석", item, 1, "1");
        dialog.show();
        dialog.findViewById(R.id.attend_dialog_confirm_btn).performClick();
        // Waiting for the dialog to close keeps the three failing checks from overlapping.
        AppHost.waitUntil(() -> !dialog.isShowing());
    }

    private static int logRows(Context context) {
        // The database version is read from the same string resource the app uses; a different
        // version would make SQLiteOpenHelper run its upgrade or downgrade path.
        AttendFailedLogSQLiteHelper helper = new AttendFailedLogSQLiteHelper(context, "log.sqlite", null,
                Integer.parseInt(context.getString(R.string.log_db_version)));
        SQLiteDatabase db = helper.getReadableDatabase();
        int rows = helper.selectLog(db).size();
        db.close();
        helper.close();
        return rows;
    }

    private static JSONObject settingsData() throws Exception {
        // The first customer's settings object is edited in place, so changes show up in the next
        // settings load the stub answers.
        return StubServer.data().getJSONArray("customers").getJSONObject(0).getJSONObject("settings");
    }

    private static void setVersion(int essential, int latest) throws Exception {
        settingsData().put("version", new JSONObject().put("essential", essential).put("latest", latest));
    }

    private static List<JSONObject> requests(String name) {
        List<JSONObject> all = StubServer.requests();
        // The list is filtered in place, keeping paths that end in "/" plus the name; the slash
        // stops a longer endpoint name with the same ending from matching.
        all.removeIf(r -> !r.optString("path").endsWith("/" + name));
        return all;
    }

    private static JSONObject lastRequest(String name) {
        List<JSONObject> found = requests(name);
        // Fails with the endpoint name in the message when no such request was recorded.
        assertFalse(name + " 요청이 없음", found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** 통합 정보 로딩의 진행 대화상자가 닫힐 때까지 */
    private static void waitUntilLoaded() {
        AppHost.waitUntil(() -> showingProgress() == null);
    }

    private static Dialog showingProgress() {
        // Returns any still-showing ProgressDialog among the dialogs shown so far, or null when
        // none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof ProgressDialog) {
                return d;
            }
        }
        return null;
    }
}
