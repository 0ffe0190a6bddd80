/*
 * Covers the launcher and login flows against the StubServer that JobTest resets before each test.
 * A launch without a saved login lands on the registration screen with a default university. A
 * successful login opens the web screen, keeps the token in UserInformation and writes one row to
 * the user_token_list table through ProfSQLiteHelper. One test drives ProfSQLiteHelper directly:
 * it checks that a failing insert keeps the earlier row and that an update with no row falls back
 * to an insert. The last test checks the warnings for empty fields and for a wrong password.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


/** 시작(런처)과 로그인 작업 */
public class LoginJobTest extends JobTest {

    @Test
    public void startWithoutSavedLoginShowsLoginScreenWithDefaultUniversity() throws Exception {
        // JobTest's per-test reset means no login is stored, so the launcher is expected to route
        // to RegistUserActivity.
        Activity activity = AppHost.launch();

        assertTrue(activity instanceof RegistUserActivity);
        Spinner univ = activity.findViewById(R.id.univ_select_spinner);
        // The spinner's selected item carries the customer_code of the default university, checked
        // before the user touches anything.
        assertEquals("UOS", ((UnivItemRegistUnivListItem) univ.getSelectedItem()).customer_code);
        assertTrue(AppHost.describe(activity).contains("예시학원"));
    }

    @Test
    public void loginStoresTokenAndOpensWebScreen() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");

        assertTrue(web instanceof SitinWebViewActivity);
        // The extra defaults to false here, so the assertion passes only if the login screen put
        // it on the intent it started.
        assertTrue(web.getIntent().getBooleanExtra("IS_FROM_USER_LOGIN", false));
        String token = UserInformation.getInstance(web).getToken();
        assertNotNull(token);
        // Opens the same database name and version as the app, so the read sees the row the login
        // wrote.
        ProfSQLiteHelper helper = new ProfSQLiteHelper(web, "user_token_list", null, 1);
        ArrayList<SwitchingItem> rows = helper.getTokenDataFromSQLite(helper.getReadableDatabase());
        helper.close();
        assertEquals(1, rows.size());
        // A single row with user_no 1001 shows that login stored the account behind prof01 once,
        // without duplicates.
        assertEquals("1001", ((ProfSwitchingItem) rows.get(0)).user_no);
    }

    @Test
    public void tokenRowKeptOnFailedInsertAndPassedTokenStored() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        String saved = UserInformation.getInstance(web).getToken();
        ProfSQLiteHelper helper = new ProfSQLiteHelper(web, "user_token_list", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        CurrentUserData user = CurrentUserData.getInstance();

        // 학교 이름(NOT NULL)이 빠진 인서트는 실패하고, 먼저 지운 기존 행은 남는다
        user.setCustomerName(null);
        // The customer name comes from CurrentUserData, so clearing it makes the NOT NULL column
        // reject the insert. insertTokenData deletes before inserting, so its delete must not
        // stick when the insert fails.
        assertFalse(helper.insertTokenData(db));
        assertEquals(saved, ((ProfSwitchingItem) helper.getTokenDataFromSQLite(db).get(0)).token);

        // 행이 없을 때의 갱신은 인서트로 가서, 실패를 알리고 성공하면 넘겨받은 토큰을 저장한다
        db = helper.getWritableDatabase();   // 읽기가 닫았다
        helper.deleteUserTokenData(db, user.getCustomerCode(), user.getUserNo());
        // With the row removed and the name still null, the update falls through to an insert that
        // fails. After the name is restored, the same path succeeds and stores the token passed
        // in, not the one from login.
        assertFalse(helper.updateTokenData(db, "token-2"));
        user.setCustomerName("예시학원");
        assertTrue(helper.updateTokenData(db, "token-3"));
        assertEquals("token-3", ((ProfSwitchingItem) helper.getTokenDataFromSQLite(db).get(0)).token);
        helper.close();
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        Activity activity = AppHost.launch();
        EditText id = activity.findViewById(R.id.id_input_et);
        EditText password = activity.findViewById(R.id.password_input_et);

        // With both fields empty, the id check fires first. The password warning appears only once
        // an id is entered.
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.id_warning), ShadowToast.getTextOfLatestToast());

        id.setText("prof01");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.pw_warning), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        activity.findViewById(R.id.login_btn).performClick();
        String refused = RuntimeEnvironment.getApplication().getString(R.string.error_api_incorrect_id_pwd);
        // The refusal comes back asynchronously from the server, so the latest toast is polled
        // until it shows the incorrect id/password message.
        AppHost.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no token behind.
        assertEquals(null, UserInformation.getInstance(activity).getToken());
    }
}
