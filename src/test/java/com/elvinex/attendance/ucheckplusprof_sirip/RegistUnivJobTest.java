/*
 * Exercises the university registration screen against the stub server's customer directory. The
 * tests open the screen from the web view's session link, filter the list by Korean or English
 * name, confirm a choice, and check the home URL, the database row and a later login. Tests wait
 * with AppHost.waitUntil because the list arrives asynchronously and RecyclerView children appear
 * only after layout. Edits to StubServer.data() are made before the fetch that should see them,
 * such as customers or directory_answer. One test stops the server and leaves mid-request, then
 * checks that the count of Volley dispatcher threads returns to its earlier value.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUnivActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.RegistUserActivity;
import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.elvinex.attendance.ucheckplusprof_sirip.DB.ProfSQLiteHelper;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.RegistUnivFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_UnivList.UnivItemRegistUnivListItem;
import com.elvinex.attendance.ucheckplusprof_sirip.View.AttendDialog.AttendanceCheckingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubServer;

/** 대학 등록 작업 (웹 화면이 토큰 무효를 알면 여는 RegistUnivActivity) */
public class RegistUnivJobTest extends JobTest {

    @Test
    public void logoutFromWebListsUniversitiesAndRegistersTheChosenOne() throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        // 웹 홈의 '로그아웃' 링크 (ucheck://session?order=invalidtoken)
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        // The installed WebViewClient is called directly to simulate following the link.
        // AppHost.follow then returns the activity that call started.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ucheck://session?order=invalidtoken");
        Activity univ = AppHost.follow(web);
        assertTrue(univ instanceof RegistUnivActivity);

        // 디렉터리 목록이 이름 순으로
        RecyclerView list = univ.findViewById(R.id.regist_univ_recycler_list);
        // Both counts are required: the adapter count shows the data arrived, and the child count
        // shows that rows were laid out and bound.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        // AppHost.texts yields each row's Korean name followed by its English name, in row order,
        // giving six strings for three rows.
        assertEquals(asList("동부기술대학교", "East Tech University", "북부대학", "North College", "예시학원", "Sample Institute"), AppHost.texts(list));
        // The last recorded request must be the directory list call. Host, path and the is_dev_yn
        // parameter are joined into one string so a single assertion checks all three.
        JSONObject request = last(StubServer.requests());
        assertEquals("um.example /api/ucheck/customer/list.do N", request.getString("host") + " " + request.getString("path") + " "
                + request.getJSONObject("params").getString("is_dev_yn"));

        // 영어 이름으로 걸러 북부대학을 누른다
        EditText input = univ.findViewById(R.id.regist_univ_input_et);
        // Lower-case text still matches the English name, which leaves one row.
        input.setText("north");
        AppHost.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Tapping a row copies its Korean name into the input field, and that name is what the
        // confirm dialog quotes.
        assertEquals("북부대학", input.getText().toString());

        // 등록 → 확인 대화상자 → 저장하고 로그인 화면으로
        univ.findViewById(R.id.regist_univ_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("북부대학 학교를 등록하시겠습니까?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppHost.follow(univ);

        assertTrue(login instanceof RegistUserActivity);
        // The home URL is stored without the extra path segment that the database row's
        // customer_url keeps.
        assertEquals("http://north-college.example", UserInformation.getInstance(login).getHomeUrl());
        // Opens the app's university table with version 1 and reads the chosen customer's row by
        // its customer code.
        ProfSQLiteHelper helper = new ProfSQLiteHelper(login, "user_univ_list", null, 1);
        Cursor row = helper.getReadableDatabase().rawQuery("SELECT customer_name, customer_url FROM user_univ_list WHERE customer_code='NCU'", null);
        assertTrue(row.moveToFirst());
        assertEquals("북부대학 http://north-college.example/sac", row.getString(0) + " " + row.getString(1));
        row.close();
        helper.close();

        // 북부대학으로 로그인하면 카카오 채널 사용 여부와 주소가 따로 남는다
        Spinner spinner = login.findViewById(R.id.univ_select_spinner);
        // The loop has no break, so the last matching entry wins. If no entry matches, the
        // selection is left unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("NCU".equals(((UnivItemRegistUnivListItem) spinner.getItemAtPosition(i)).customer_code)) {
                spinner.setSelection(i);
            }
        }
        // The short idle lets the spinner's selection handling run before the credentials are
        // typed.
        AppHost.idle(50);
        ((EditText) login.findViewById(R.id.id_input_et)).setText("north01");
        ((EditText) login.findViewById(R.id.password_input_et)).setText("north1234");
        login.findViewById(R.id.login_btn).performClick();
        // The certification dialog marks that login finished, which is when the per-customer
        // values are stored.
        AppHost.waitDialog(login.getString(R.string.certification_complete));
        UserInformation user = UserInformation.getInstance(login);
        // The flag and the URL the stub returns for this customer are checked together as one
        // joined string.
        assertEquals("Y http://north-college.example/kakao", user.getKakaoPfYN() + " " + user.getKakaoPfUrl());
    }

    @Test
    public void searchTextWithHyphenIsHighlighted() throws Exception {
        // "Tech-" 를 글자 모음 [Tech-G] 로 읽으면 h-G 범위가 틀려 목록 그리기가 죽는다
        StubServer.data().getJSONArray("customers").getJSONObject(2).put("customer_ename", "East Tech-University");
        Activity univ = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegistUnivActivity.class));
        RecyclerView list = univ.findViewById(R.id.regist_univ_recycler_list);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        ((EditText) univ.findViewById(R.id.regist_univ_input_et)).setText("tech-");
        AppHost.waitUntil(() -> list.getChildCount() == 1);

        // The English-name view holds styled text, and the first ForegroundColorSpan marks the
        // matched part.
        Spanned name = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.regist_univ_eng_name_tv)).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals("Tech-", name.subSequence(name.getSpanStart(spans[0]), name.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void leavingStopsRequestQueuesAndIgnoresLateError() throws Exception {
        // Dispatcher threads left over from earlier queues are counted first, so the end check
        // compares against this baseline rather than zero.
        long before = volleyThreads();
        // setup() runs create, start and resume, so the fragment's first list fetch begins here.
        ActivityController<RegistUnivActivity> screen = Robolectric.buildActivity(RegistUnivActivity.class).setup();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.regist_univ_recycler_list);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        Dialog dialog = new AttendanceCheckingDialog(screen.get(), "출석", new AttendanceLectureItem(), 1, "1");
        dialog.show();
        dialog.dismiss();

        // 서버가 꺼진 채 목록을 다시 받고, 에러가 메인 루퍼에 닿은 뒤 처리되기 전에 화면을 떠난다
        StubServer.stop();
        ((RegistUnivFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setUnivList();
        // The 500 ms sleep is a timing margin for the failure to be posted before the activity is
        // torn down.
        Thread.sleep(500);
        screen.pause().stop().destroy();
        AppHost.idle(50);
        // Returning to the baseline shows that every dispatcher thread the screen started has
        // exited.
        AppHost.waitUntil(() -> volleyThreads() == before);
    }

    private static long volleyThreads() {
        // Counts live threads across the whole JVM that are Volley network or cache dispatchers,
        // whichever queue owns them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
    }

    @Test
    public void filterEmptySearchNoSelectionAndErrorAnswers() throws Exception {
        Activity univ = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegistUnivActivity.class));
        RecyclerView list = univ.findViewById(R.id.regist_univ_recycler_list);
        EditText input = univ.findViewById(R.id.regist_univ_input_et);
        AppHost.waitUntil(() -> list.getChildCount() == 3);

        // 한글 이름, 영어 이름으로 거르기 (대소문자 무시)
        input.setText("대학");
        AppHost.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(asList("동부기술대학교", "East Tech University", "북부대학", "North College"), AppHost.texts(list));
        input.setText("SAMPLE");
        AppHost.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(asList("예시학원", "Sample Institute"), AppHost.texts(list));

        // 빈 칸으로 검색 아이콘, 아무것도 고르지 않고 등록
        input.setText("");
        // With empty input, the search icon and the register button each raise their own toast,
        // checked in turn via the latest toast.
        univ.findViewById(R.id.regist_univ_btn_iv).performClick();
        assertEquals(univ.getString(R.string.no_system_code), ShadowToast.getTextOfLatestToast());
        univ.findViewById(R.id.regist_univ_btn).performClick();
        assertEquals(univ.getString(R.string.no_univ_selected), ShadowToast.getTextOfLatestToast());

        // 확인 대화상자의 취소는 목록을 다시 받는다: 디렉터리가 result 2 로 답하면 그 메시지, 목록은 빈다
        StubServer.data().put("customers", new JSONArray());
        list.getChildAt(0).performClick();
        univ.findViewById(R.id.regist_univ_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String notFound = univ.getString(R.string.error_api_data_not_found);
        AppHost.waitUntil(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitUntil(() -> list.getChildCount() == 0);

        // result 0 도 그 메시지 (화면을 다시 열 때)
        StubServer.data().put("directory_answer", new JSONObject().put("result", 0).put("value", "error.api.system_err"));
        // A new screen instance makes the fetch that receives the overriding answer. The first
        // activity is used only to read the string resource.
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegistUnivActivity.class));
        String systemErr = univ.getString(R.string.error_api_system_err);
        AppHost.waitUntil(() -> systemErr.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Throws IndexOutOfBoundsException when no request was recorded.
     */
    private static JSONObject last(List<JSONObject> requests) {
        return requests.get(requests.size() - 1);
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * instance of the class or null.
     */
    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
