/*
 * Robolectric job tests for the account list and the remove-all button on the settings screen,
 * driven through AppHost. Results are checked against StubServer's recorded requests, the
 * CurrentUserData and UserInformation sessions, and the user_token_list and user_univ_list SQLite
 * tables. The helpers log in, open settings and wait for its getProTotalInfo.do request, read
 * token rows keyed by user number, and find a list row by its visible text.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/** 설정 화면의 계정 탭과 전체 삭제 버튼 */
public class AccountsJobTest extends JobTest {

    @Test
    public void swapToOtherSavedLoginOpensWebScreenWithIt() throws Exception {
        // After two logins both accounts are stored and 1002 is current. The token of 1001 is read
        // before switching, so the refresh can be detected later.
        Activity web = loginTwice();
        String prof01Token = tokenRows(web).get("1001");
        Activity settings = openSettings(web);

        // 두 계정이 보이고 지금 계정(1002)에 표시가 있다
        RecyclerView list = settings.findViewById(R.id.prof_switching_lv);
        // getChildCount counts only rows laid out on screen, so this checks that both accounts are
        // shown.
        assertEquals(2, list.getChildCount());
        View prof01 = row(list, "1001");
        assertEquals(View.GONE, prof01.findViewById(R.id.switch_current_pos_iv).getVisibility());
        assertEquals(View.VISIBLE, row(list, "1002").findViewById(R.id.switch_current_pos_iv).getVisibility());

        prof01.findViewById(R.id.switching_swap_btn).performClick();
        // The confirmation dialog is found by its text naming account 1001, and its positive
        // button performs the switch.
        AppHost.press(AppHost.waitDialog("예시학원 (1001) 계정으로 전환하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);

        // Both session stores must switch: the in-memory CurrentUserData and UserInformation.
        assertEquals("1001", CurrentUserData.getInstance().getUserNo());
        assertEquals("1001", UserInformation.getInstance(web).getUserNo());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SitinWebViewActivity.class.getName(), next.getComponent().getClassName());
        // Settings hands over to the web screen through the next started intent and finishes
        // itself.
        assertTrue(settings.isFinishing());

        // 웹 화면은 prof01 의 토큰을 stand-in 에서 새로 받는다
        AppHost.start(next);
        // The wait ends once the stored token differs from the old one, which shows the web
        // screen's refresh has completed.
        AppHost.waitUntil(() -> !prof01Token.equals(UserInformation.getInstance(web).getToken()));
        // The refreshToken.do request must carry the old 1001 token as params.token.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.optString("path").endsWith("/refreshToken.do")
                && prof01Token.equals(r.optJSONObject("params").optString("token"))));
        // The new token is also written back to the 1001 row of the token table.
        assertEquals(UserInformation.getInstance(web).getToken(), tokenRows(web).get("1001"));
    }

    @Test
    public void removeAllDataRestartsAtLoginScreen() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        Activity settings = openSettings(web);

        // write_floating_btn acts as the remove-all button here, and its warning dialog must be
        // confirmed before anything is cleared.
        settings.findViewById(R.id.write_floating_btn).performClick();
        AppHost.press(AppHost.waitDialog(web.getString(R.string.remove_all_user_data_warning)), DialogInterface.BUTTON_POSITIVE);

        assertNull(CurrentUserData.getInstance().getToken());
        assertNull(UserInformation.getInstance(web).getToken());
        assertEquals(0, tokenRows(web).size());
        ProfSQLiteHelper univ = new ProfSQLiteHelper(web, "user_univ_list", null, 1);
        assertEquals(1, univ.getUnivDataFromSQLite(univ.getReadableDatabase(), web).size());   // 맨 앞 안내 항목만
        univ.close();
        assertTrue(settings.isFinishing());
        // IntroActivity 는 저장된 로그인이 없으니 로그인 화면을 연다
        Activity next = AppHost.follow(AppHost.start(shadowOf(settings).getNextStartedActivity()));
        // follow has stepped through each screen that finishes while opening another, and the
        // screen it stops at must be RegistUserActivity.
        assertTrue(next instanceof RegistUserActivity);
    }

    // ---------------------------------------------------------------------------------------------

    /** prof01 로 로그인한 뒤, 로그인 화면에서 prof02 로 한 번 더 로그인한다 */
    private static Activity loginTwice() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        // The registration screen is opened on top of the web screen to add a second account while
        // the first stays saved.
        Activity login = AppHost.start(new Intent(web, RegistUserActivity.class));
        ((EditText) login.findViewById(R.id.id_input_et)).setText("prof02");
        ((EditText) login.findViewById(R.id.password_input_et)).setText("pass5678");
        login.findViewById(R.id.login_btn).performClick();
        // Confirming the certification dialog lets the login screen start its next activity, which
        // is then launched from the recorded intent.
        AppHost.press(AppHost.waitDialog(web.getString(R.string.certification_complete)), DialogInterface.BUTTON_POSITIVE);
        return AppHost.start(shadowOf(login).getNextStartedActivity());
    }

    private static Activity openSettings(Context from) throws Exception {
        Intent intent = new Intent(from, ProfSettingActivity.class);
        // The flags stay on the intent, while AppHost.start builds the activity from the intent's
        // class name.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Activity settings = AppHost.start(intent);
        // Returns only after settings has sent getProTotalInfo.do, so the request that fills the
        // screen has been made.
        AppHost.waitUntil(() -> StubServer.requests().stream().anyMatch(r -> r.optString("path").endsWith("/getProTotalInfo.do")));
        return settings;
    }

    /** user_no → token (user_token_list) */
    private static Map<String, String> tokenRows(Context context) {
        ProfSQLiteHelper helper = new ProfSQLiteHelper(context, "user_token_list", null, 1);
        Map<String, String> rows = new HashMap<>();
        for (SwitchingItem item : helper.getTokenDataFromSQLite(helper.getReadableDatabase())) {
            // Each item is cast to ProfSwitchingItem. If a user_no repeats, the row read last
            // wins.
            rows.put(((ProfSwitchingItem) item).user_no, ((ProfSwitchingItem) item).token);
        }
        // Each call opens its own helper and closes it, so repeated lookups do not leave databases
        // open.
        helper.close();
        return rows;
    }

    private static View row(RecyclerView list, String userNo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first laid-out row whose visible texts include the user number is returned.
            if (AppHost.texts(list.getChildAt(i)).contains(userNo)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test instead of returning null when no visible row shows the number.
        throw new AssertionError("목록에 " + userNo + " 없음");
    }

}
