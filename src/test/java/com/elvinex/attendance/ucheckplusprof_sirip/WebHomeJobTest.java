package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.BLEAdvertiseModeActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfSettingActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUnivActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.ProfSwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_SwitchingList.SwitchingItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.UploadableWebView.UploadableWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** 웹 홈 화면 작업 (J4): Robolectric 의 WebView 는 그리지 않으므로 페이지 대신 WebViewClient 를 직접 몬다 */
public class WebHomeJobTest extends JobTest {

    private static final String HOME = "http://sample-institute.example";

    @Test
    public void webHomeFromLoginAndAfterAccountSwitch() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        UploadableWebView view = webView(web);

        // Play Services 는 해결 가능한 오류를 알린다: 대화상자가 뜨고 화면은 계속된다
        assertTrue(AppHost.describe(web).contains("Google Play services"));
        assertFalse(web.isFinishing());
        assertEquals(HOME + "?from=app", shadowOf(view).getLastLoadedUrl());

        // 로그인 호스트의 페이지가 끝나면 토큰을 페이지에 넘긴다
        shadowOf(view).getWebViewClient().onPageFinished(view, HOME + "?from=app");
        AppHost.idle(50);
        assertEquals("javascript:setUserLoginToken('" + CurrentUserData.getInstance().getToken() + "')",
                shadowOf(view).getLastEvaluatedJavascript());

        // 뒤로 키는 페이지에 뒤로 가기를 맡기고 화면은 남는다
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.idle(50);
        assertEquals("javascript:setHistoryBack()", shadowOf(view).getLastEvaluatedJavascript());
        assertFalse(web.isFinishing());

        // 파일 입력: 선택 화면은 액티비티가 띄우고, 고른 파일은 액티비티 → 프래그먼트 → 웹뷰로 페이지에 닿는다
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/file/12");
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get(0));

        // 로그인 없이 열면(계정 전환 뒤처럼) 토큰을 새로 받아 메모리, UserInformation, user_token_list 를 바꾸고
        // 디렉터리에서 대학 정보를 받은 뒤 그 홈 주소(여기서는 바뀐 주소)로 페이지를 연다
        String oldToken = CurrentUserData.getInstance().getToken();
        uos().put("home_url", HOME + "/main");
        Activity again = AppHost.start(new Intent(web, SitinWebViewActivity.class));
        AppHost.waitUntil(() -> webView(again) != null);
        String newToken = CurrentUserData.getInstance().getToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(oldToken, requested("sample-institute.example", "/service/sacApp2/refreshToken.do").getJSONObject("params").getString("token"));
        assertEquals("UOS", requested("um.attendance-service.example", "/api/ucheck/customer/list.do").getJSONObject("params").getString("customer_code"));
        assertEquals(newToken, UserInformation.getInstance(again).getToken());
        assertEquals(newToken, ((ProfSwitchingItem) tokenRows(again).get(0)).token);
        assertEquals(HOME + "/main?from=app", shadowOf(webView(again)).getLastLoadedUrl());
        assertFalse(again.isFinishing());
    }

    @Test
    public void schemeCommandsFromThePage() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");

        // pageType=web: 한 번 인코딩된 nextPage 의 페이지를 그대로 연다 (%26 이 & 로 풀리면 다른 페이지)
        String notice = HOME + "/notice?title=" + Uri.encode("a&b");
        assertTrue(page(web, "ucheck://requestPage?pageType=web&nextPage=" + Uri.encode(notice)));
        assertEquals(notice + "&from=app", shadowOf(webView(web)).getLastLoadedUrl());

        // requestAction call: 숫자만 남겨 전화 앱을 연다
        page(web, "ucheck://requestAction?actionType=call&param=02-0000-1234");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0200001234", dial.getDataString());

        // 보통 링크는 웹뷰가 연다: 브라우저는 뜨지 않는다
        assertFalse(page(web, HOME + "/notice"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // session validtoken: 로그인 안내 토스트
        page(web, "ucheck://session?order=validtoken");
        assertEquals(web.getString(R.string.login_successfully), ShadowToast.getTextOfLatestToast());

        // app ptp: 확인하면 가상 비콘 화면이 위에 열리고 웹 화면은 남는다
        page(web, "ucheck://requestPage?pageType=app&nextPage=ptp");
        AlertDialog ptp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(web.getString(R.string.ptp_mode_change_confirm_msg), shadowOf(ptp).getMessage().toString());
        press(ptp, DialogInterface.BUTTON_POSITIVE);
        assertEquals(BLEAdvertiseModeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(web.isFinishing());

        // app setting: 설정을 누르면 설정 화면으로 가고 웹 화면은 닫힌다
        page(web, "ucheck://requestPage?pageType=app&nextPage=setting");
        AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(web.getString(R.string.pref_btn_warn_tag), shadowOf(setting).getMessage().toString());
        press(setting, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ProfSettingActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());

        // app close: 웹 화면을 닫는다 (로그인 직후처럼 새로 연 화면에서)
        Activity closing = openFromLogin();
        page(closing, "ucheck://requestPage?pageType=app&nextPage=close");
        assertTrue(closing.isFinishing());
    }

    @Test
    public void invalidTokenLogsOut() throws Exception {
        // 메모리에 세션이 없으면: 토스트와 설정 화면
        Activity noSession = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SitinWebViewActivity.class));
        assertTrue(noSession.isFinishing());
        assertEquals(ProfSettingActivity.class.getName(), shadowOf(noSession).getNextStartedActivity().getComponent().getClassName());
        assertEquals(noSession.getString(R.string.no_user_information) + "\n" + noSession.getString(R.string.certificate_warning),
                ShadowToast.getTextOfLatestToast());

        // 토큰 갱신이 tokeninvalid 로 답하면: 행을 지우고 대학 등록 화면
        Activity web = AppHost.login("prof01", "pass1234");
        StubServer.invalidateTokens();
        Activity refreshing = AppHost.start(new Intent(web, SitinWebViewActivity.class));
        AppHost.waitUntil(refreshing::isFinishing);
        assertLoggedOut(refreshing);

        // 페이지가 invalidtoken 을 보내면: 토스트 뒤 같은 로그아웃
        web = AppHost.login("prof01", "pass1234");
        page(web, "ucheck://session?order=invalidtoken");
        assertEquals(web.getString(R.string.invalid_token_msg), ShadowToast.getTextOfLatestToast());
        assertLoggedOut(web);

        // 토큰을 넘긴 뒤 sessionexpired: 안내 대화상자의 확인으로 로그아웃
        web = AppHost.login("prof01", "pass1234");
        UploadableWebView view = webView(web);
        shadowOf(view).getWebViewClient().onPageFinished(view, HOME + "?from=app");
        AppHost.idle(50);
        page(web, "ucheck://session?order=sessionexpired");
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(web.getString(R.string.web_session_expired_msg), shadowOf(expired).getMessage().toString());
        assertFalse(web.isFinishing());
        press(expired, DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(web);

        // 토큰 갱신이 다른 오류(정지된 계정)로 답하면: 토스트를 띄우고 대기 대화상자와 화면을 닫는다 (행은 남는다)
        web = AppHost.login("prof01", "pass1234");
        uos().getJSONArray("users").getJSONObject(0).put("suspended", true);
        Activity refused = AppHost.start(new Intent(web, SitinWebViewActivity.class));
        AppHost.waitUntil(refused::isFinishing);
        assertEquals(refused.getString(R.string.error_api_suspension_account), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, tokenRows(refused).size());
    }

    private static JSONObject uos() throws Exception {
        return StubServer.data().getJSONArray("customers").getJSONObject(0);
    }

    private static UploadableWebView webView(Activity activity) {
        return activity.findViewById(R.id.fragment_webview);
    }

    /** 페이지가 링크를 따라가려 할 때 WebView 가 하듯 클라이언트에 묻는다 */
    private static boolean page(Activity activity, String url) {
        UploadableWebView view = webView(activity);
        boolean handled = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        AppHost.idle(50);
        return handled;
    }

    /** 대화상자 단추는 메인 루퍼로 처리된다 */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle(50);
    }

    /** 로그인 화면이 여는 것과 같은 Intent 로 웹 화면을 새로 연다 (메모리 세션은 그대로) */
    private static Activity openFromLogin() throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SitinWebViewActivity.class)
                .putExtra("IS_FROM_USER_LOGIN", true));
    }

    private static void assertLoggedOut(Activity web) {
        assertTrue(web.isFinishing());
        assertEquals(RegistUnivActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, CurrentUserData.getInstance().getToken());
        assertEquals(0, tokenRows(web).size());
    }

    private static ArrayList<SwitchingItem> tokenRows(Activity activity) {
        ProfSQLiteHelper helper = new ProfSQLiteHelper(activity, "user_token_list", null, 1);
        ArrayList<SwitchingItem> rows = helper.getTokenDataFromSQLite(helper.getReadableDatabase());
        helper.close();
        return rows;
    }

    /** stand-in 서버가 받은 요청 중 마지막 것 */
    private static JSONObject requested(String host, String path) {
        JSONObject found = null;
        for (JSONObject r : StubServer.requests()) {
            if (host.equals(r.optString("host")) && path.equals(r.optString("path"))) {
                found = r;
            }
        }
        return found;
    }
}
