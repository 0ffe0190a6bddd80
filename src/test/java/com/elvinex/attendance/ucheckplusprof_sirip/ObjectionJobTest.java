/*
 * Exercises the attendance detail and objection screens in a Korean locale against StubServer.
 * openDetail logs in, shows the lecture list fragment, finds a lecture by name and builds the
 * detail activity with an ActivityController. The controller is kept in mDetailScreen so later
 * steps can pause, restart or recreate it. openObjection taps a week row and starts the objection
 * form, and pick feeds URIs from PickerProvider back to the form as the picker's result.
 * Assertions read what the server received through StubServer.objections, requests and fileBytes,
 * while dialogSaying waits for a specific non-progress dialog before pressing its buttons.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.BaseFragmentActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ObjectionActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.ProfAttendViewingDetailActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ObjectionFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.Fragment.ProfSettingAttendListFragment;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_LectureList.AttendanceLectureItem;
import com.elvinex.attendance.ucheckplusprof_sirip.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

/** 출결 상세와 이의신청(첨부 파일 포함) 작업: 강의 목록의 보기 버튼부터 (한국어 기기) */
@Config(qualifiers = "ko")
public class ObjectionJobTest extends JobTest {

    /** 열린 출결 상세 화면 (다른 화면에서 돌아오는 것을 흉내 낸다) */
    private ActivityController<ProfAttendViewingDetailActivity> mDetailScreen;

    @Test
    public void filesObjectionWithFileAndReadsItBack() throws Exception {
        // The detail screen is reached only through the lecture list, with its rows loaded.
        Activity detail = openDetail("자료구조");
        // 전체 = 보이는 카운터 + 숨긴 조퇴·반결석
        assertEquals(count(detail, R.id.attend_viewing_detail_total_cnt_tv),
                count(detail, R.id.attend_viewing_detail_attended_cnt_tv) + count(detail, R.id.attend_viewing_detail_not_attended_cnt_tv)
                        + count(detail, R.id.attend_viewing_detail_lateness_cnt_tv) + count(detail, R.id.attend_viewing_detail_rest_lecture_cnt_tv)
                        + count(detail, R.id.attend_viewing_detail_early_leave_cnt_tv) + count(detail, R.id.attend_viewing_detail_half_attended_cnt_tv));

        // 4주차(조퇴, 미신청): 사유, 내용, 파일 선택기로 고른 파일
        Activity form = openObjection(detail, 4);
        // The target field joins the curriculum name and the professor's name in parentheses.
        assertEquals("자료구조 (김교수)", ((EditText) form.findViewById(R.id.objection_target_et)).getText().toString());
        selectReason(form, "질병");
        ((EditText) form.findViewById(R.id.objection_contents_et)).setText("병원 진료로 일찍 나갔습니다.");
        byte[] pdf = "%PDF-1.4 진단서".getBytes(StandardCharsets.UTF_8);
        // The bytes are written to PickerProvider's directory first, so the form reads them
        // through the content URI as it would from a real picker.
        pick(form, pickerUri("진단서.pdf", pdf));
        submit(form);
        // The form finishes only after the acceptance dialog, so this wait also confirms that the
        // submit completed.
        AppHost.waitUntil(form::isFinishing);

        // Index 0 is this test's objection because JobTest resets the server data before each
        // test.
        JSONObject filed = StubServer.objections().get(0);
        assertEquals(1001, filed.getInt("lno"));
        assertEquals(4, filed.getInt("lecture_week"));
        // The chosen reason is sent as its code, "01" for the one selected here, not as its
        // display text.
        assertEquals("01", filed.getString("objection_cd"));
        JSONObject file = filed.getJSONArray("files").getJSONObject(0);
        assertEquals("진단서.pdf", file.getString("file_name"));
        // The server's copy must match byte for byte, so a PDF is sent unchanged.
        assertArrayEquals(pdf, stored(file));

        // 상세 화면으로 돌아오면 목록을 다시 읽어 4주차 줄이 처리 중 상태다
        mDetailScreen.pause().stop().restart().resume();
        // Pausing and restarting the kept controller is what returning from the form looks like,
        // and it must reload the list. The row text is polled because the reload is asynchronous.
        AppHost.waitUntil(() -> AppHost.texts(weekRow(detail, 4)).contains("처리 중"));

        // 다시 열면 처리 중 상태로 사유, 내용, 첨부 파일 목록을 보여 준다
        Activity result = openObjection(detail, 4);
        List<String> texts = AppHost.texts(result.findViewById(R.id.objection_result_ll));
        // The failure message carries the whole text list, so a failure shows what the result view
        // actually held.
        assertTrue(texts.toString(), texts.containsAll(List.of("처리 중", "질병", "병원 진료로 일찍 나갔습니다.", "진단서.pdf")));
    }

    /** 그림은 시작 명령처럼 실제 디코더로 읽는다 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsResizedImageAndFilesByTheirExtension() throws Exception {
        Activity form = openObjection(openDetail("자료구조"), 4);
        selectReason(form, "기타");
        ((EditText) form.findViewById(R.id.objection_contents_et)).setText("사진과 명단을 붙입니다.");

        // 이름에 pdf 가 들어 있어도 확장자가 exe 이면 붙일 수 없다
        pick(form, pickerUri("pdf변환기.exe", new byte[]{'M', 'Z'}));
        // Only the extension decides, so "pdf" earlier in the name does not make the file
        // acceptable. The rejected file must not be added to the attachment list.
        assertEquals("첨부할 수 없는 파일 형식입니다.", ShadowToast.getTextOfLatestToast());
        LinearLayout attached = form.findViewById(R.id.objection_file_attachment_ll);
        assertEquals(0, attached.getChildCount());

        // 4분의 1로 읽어도 1024 px 보다 넓은 사진, 이름에 gif 가 든 글 파일
        BufferedImage wide = new BufferedImage(4400, 800, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(wide, "png", png);
        pick(form, pickerUri("강의실사진.png", png.toByteArray()));
        byte[] text = "출석 명단\n김학생, 이학생\n".getBytes(StandardCharsets.UTF_8);
        // The name contains "gif", but the .txt extension makes it a plain file, so it must skip
        // the image path and be sent unaltered.
        pick(form, pickerUri("gift명단.txt", text));
        assertEquals(2, attached.getChildCount());
        submit(form);

        // 사진은 가로 1024 px 의 JPEG 로 줄여 보내고, 글 파일은 그대로 보낸다
        JSONArray files = StubServer.objections().get(0).getJSONArray("files");
        byte[] jpeg = stored(files.getJSONObject(0));
        assertEquals("강의실사진.png", files.getJSONObject(0).getString("file_name"));
        // 0xFFD8 is the JPEG start-of-image marker, read from the first two bytes as an unsigned
        // big-endian value.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        // A width of exactly 1024 is the resize target. The height follows the aspect ratio and is
        // not checked.
        assertEquals(1024, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
        assertEquals("gift명단.txt", files.getJSONObject(1).getString("file_name"));
        // Files reach the server in the order they were attached.
        assertArrayEquals(text, stored(files.getJSONObject(1)));
    }

    /** 다시 만든 상세 화면도 같은 강의를 읽고, 출결 종류가 빠진 줄도 그린다 */
    @Test
    public void detailSurvivesRecreationAndRowWithoutAttendType() throws Exception {
        openDetail("자료구조");
        // recreate destroys the activity and builds a new one from the same intent. The new
        // instance must load the same lecture without going back to the list.
        Activity detail = mDetailScreen.recreate().get();
        RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
        AppHost.waitUntil(() -> rows.getChildCount() > 0);
        View row = weekRow(detail, 4);
        // Clicking the row starts the objection screen. The intent it started is used only to
        // reach the carried item, whose attend_type is cleared next.
        row.findViewById(R.id.attend_viewing_detail_row_ll).performClick();
        ((AttendLectureViewingDetailItem) shadowOf(detail).getNextStartedActivity().getParcelableExtra("LEC_DETAIL_ITEM")).attend_type = null;
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(rows.getChildViewHolder(row), rows.getChildAdapterPosition(row));
        // After rebinding the holder at its own position, the row must still draw its week label.
        assertTrue(AppHost.texts(row).contains("4주차"));
    }

    /** 다시 만든 이의신청 화면도 같은 주차를 읽고, 사유 목록을 못 받은 채 저장하면 사유를 고르라고 한다 */
    @Test
    public void objectionFormsSurviveRecreationAndSaveWithoutReasons() throws Exception {
        // The form is built through its own controller instead of AppHost.start, so this same
        // activity can be recreated below.
        weekRow(openDetail("자료구조"), 4).findViewById(R.id.attend_viewing_detail_row_ll).performClick();
        ActivityController<ObjectionActivity> screen = Robolectric.buildActivity(ObjectionActivity.class,
                shadowOf(mDetailScreen.get()).getNextStartedActivity()).setup();
        Activity form = screen.recreate().get();
        // A spinner count above one is taken to mean that the recreated form has loaded its reason
        // list.
        AppHost.waitUntil(() -> ((Spinner) form.findViewById(R.id.objection_method_spinner)).getCount() > 1);

        // With the server down, the replacement fragment's reason request fails, leaving the form
        // with no reasons to choose.
        StubServer.stop();
        ((BaseFragmentActivity) form).setContentFragment(new ObjectionFragment(form.getIntent().getParcelableExtra("LEC_ITEM"),
                form.getIntent().getParcelableExtra("LEC_DETAIL_ITEM")));
        // The network-error toast confirms the request failed before saving is tried.
        AppHost.waitUntil(() -> form.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.objection_save_btn).performClick();
        // Saving without a reason only shows objection_no_reason.
        assertEquals(form.getString(R.string.objection_no_reason), ShadowToast.getTextOfLatestToast());

        StubServer.start();
        // Once the server is back, the same recreate path loads the reasons again.
        Activity again = screen.recreate().get();
        AppHost.waitUntil(() -> ((Spinner) again.findViewById(R.id.objection_reason_entry_spinner)).getCount() > 1);
    }

    @Test
    public void withdrawOnlyPendingObjection() throws Exception {
        Activity detail = openDetail("자료구조");

        // 처리 완료(2주차)는 취소할 수 없다
        Activity processed = openObjection(detail, 2);
        processed.findViewById(R.id.objection_result_delete_btn).performClick();
        // Week 2 is already processed, so delete shows only a notice, and no objectionCancel.do
        // request may be sent.
        dialogSaying("이미 처리된 이의신청은 취소할 수 없습니다.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(requestsTo("objectionCancel.do").isEmpty());
        // Closing returns to the detail screen, so the next row click starts a fresh form.
        processed.findViewById(R.id.objection_result_close_btn).performClick();

        // 처리 중(3주차)은 취소되고, 다시 열면 신청 양식이다
        Activity pending = openObjection(detail, 3);
        pending.findViewById(R.id.objection_result_delete_btn).performClick();
        // The pending week asks for confirmation and then calls the server. The form finishes only
        // after the cancel succeeds.
        dialogSaying("이의신청을 취소하시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(pending::isFinishing);
        assertEquals("이의신청을 취소했습니다.", ShadowToast.getTextOfLatestToast());
        Activity again = openObjection(detail, 3);
        // The entry layout showing again proves the server no longer holds an objection for week
        // 3.
        assertEquals(View.VISIBLE, again.findViewById(R.id.objection_entry_ll).getVisibility());
    }

    @Test
    public void downloadAttachedFileToDownloadFolder() throws Exception {
        // 기기에는 다운로드 폴더가 있다 (Robolectric 의 외부 저장소에는 없다)
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // The folder must exist before the download writes into it.
        downloads.mkdirs();
        Activity detail = openDetail("자료구조");
        Activity processed = openObjection(detail, 2);
        RecyclerView files = processed.findViewById(R.id.objection_file_attachment_lv);

        // 확인 대화상자에서 취소하면 내려받지 않는다
        files.getChildAt(0).performClick();
        dialogSaying("error_note.txt 파일을 내려받으시겠습니까?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A fixed idle is used because nothing should happen. 200 ms gives any stray download
        // request time to show up before the check.
        AppHost.idle(200);
        assertTrue(requestsTo("fileDownload.do").isEmpty());

        // 확인하면 fileDownload.do 의 내용을 다운로드 폴더에 쓰고 연다
        files.getChildAt(0).performClick();
        dialogSaying("error_note.txt 파일을 내려받으시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> "파일을 내려받았습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // The request's params carry the file_id and file_no that stored() uses to look up the
        // content on the server.
        JSONObject params = requestsTo("fileDownload.do").get(0).getJSONObject("params");
        File written = new File(downloads, "error_note.txt");
        // The file written to the Downloads folder must equal the server's stored bytes exactly.
        assertArrayEquals(stored(params), Files.readAllBytes(written.toPath()));
        Intent view = shadowOf(processed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // After saving, the app opens the file with ACTION_VIEW on a file URI for the written
        // path.
        assertEquals(Uri.fromFile(written), view.getData());
    }

    // ---------------------------------------------------------------------------------------------

    /** 파일 선택기 뒤의 문서 제공자: content://test.picker/doc/<이름> */
    public static class PickerProvider extends ContentProvider {
        /**
         * query and openFile both resolve names against this directory, so the files pickerUri
         * writes are exactly what the provider serves.
         */
        static File dir() {
            return new File(RuntimeEnvironment.getApplication().getFilesDir(), "picker");
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // getLastPathSegment returns the decoded segment, so names with Korean text map back
            // to the file pickerUri wrote.
            File f = new File(dir(), uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The form reads the display name here, and that name is what it shows and sends as
            // file_name.
            c.addRow(new Object[]{f.getName(), f.length()});
            return c;
        }

        /**
         * Every file reports the same generic type, so the form's accept or reject decision can
         * only come from the file name.
         */
        @Override public String getType(Uri uri) { return "application/octet-stream"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only; the form only needs to read the picked content.
            return ParcelFileDescriptor.open(new File(dir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The write operations do nothing because the form only reads documents.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static Uri pickerUri(String name, byte[] bytes) throws Exception {
        // Registers the provider under the authority used in the returned URI. The file is written
        // before the URI is handed out.
        Robolectric.setupContentProvider(PickerProvider.class, "test.picker");
        PickerProvider.dir().mkdirs();
        Files.write(new File(PickerProvider.dir(), name).toPath(), bytes);
        // Uri.encode keeps Korean characters and dots inside one path segment, for example
        // "진단서.pdf" stays a single segment.
        return Uri.parse("content://test.picker/doc/" + Uri.encode(name));
    }

    /** 첨부 버튼 → 파일 선택기 → 고른 결과가 ObjectionActivity 로 돌아온다 */
    private static void pick(Activity form, Uri uri) {
        form.findViewById(R.id.objection_file_attachment_btn_rl).performClick();
        // The form must launch the picker for a result. Reading the intent also takes it off the
        // queue, so each pick sees its own.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Delivers RESULT_OK and the chosen URI to the form's onActivityResult, matched through
        // the picker intent.
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the form read the picked file and add its attachment row before the caller checks.
        AppHost.idle(50);
    }

    /**
     * 로그인하고 강의 목록에서 lecture 의 보기 버튼을 눌러 연 출결 상세 화면 (목록이 다 읽힐 때까지).
     * 목록 탭(설정 화면 1쪽)은 꺼져 있으므로 목록 프래그먼트를 로그인 뒤 화면에 띄운다.
     */
    private Activity openDetail(String lecture) throws Exception {
        Activity web = AppHost.login("prof01", "pass1234");
        ((BaseFragmentActivity) web).setContentFragment(new ProfSettingAttendListFragment());
        // The list loads from the server asynchronously, so the wait covers both the view
        // appearing and its first rows being drawn.
        AppHost.waitUntil(() -> web.findViewById(R.id.attendance_check_list) != null
                && ((ListView) web.findViewById(R.id.attendance_check_list)).getChildCount() > 0);
        // 목록은 지금과 가장 가까운 강의로 옮겨 가므로, 어댑터에서 찾아 그 행이 보이게 한다
        ListView list = web.findViewById(R.id.attendance_check_list);
        // Walks every adapter item, not only the drawn children, because the target row may be off
        // screen. AppHost.row gives the view for that index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (lecture.equals(((AttendanceLectureItem) list.getAdapter().getItem(i)).curriculum_nm)) {
                AppHost.row(list, i).findViewById(R.id.attendance_viewing_btn_ll).performClick();
                // Kept in mDetailScreen so later steps can drive this activity's lifecycle.
                mDetailScreen = Robolectric.buildActivity(ProfAttendViewingDetailActivity.class, shadowOf(web).getNextStartedActivity()).setup();
                Activity detail = mDetailScreen.get();
                // Returns only after the detail list has drawn its first rows.
                AppHost.waitUntil(() -> ((RecyclerView) detail.findViewById(R.id.attendance_viewing_detail_list)).getChildCount() > 0);
                return detail;
            }
        }
        // The message describes the whole screen to show which lectures were actually listed.
        throw new AssertionError(lecture + " 없음: " + AppHost.describe(web));
    }

    /** 상세 목록에서 week 주차 줄을 눌러 연 이의신청 화면 (상태를 읽을 때까지) */
    private static Activity openObjection(Activity detail, int week) throws Exception {
        weekRow(detail, week).findViewById(R.id.attend_viewing_detail_row_ll).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Compares class names only; the intent is inspected here and started by AppHost.start.
        assertEquals(ObjectionActivity.class.getName(), intent.getComponent().getClassName());
        Activity form = AppHost.start(intent);
        // Either state counts as loaded: more than one reason entry for a new objection, or a
        // visible result layout for an existing one.
        AppHost.waitUntil(() -> ((Spinner) form.findViewById(R.id.objection_method_spinner)).getCount() > 1
                || form.findViewById(R.id.objection_result_ll).getVisibility() == View.VISIBLE);
        return form;
    }

    /** 상세 목록의 week 주차 줄 */
    private static View weekRow(Activity detail, int week) {
        RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by their label, for example "4주차" for week 4. Only drawn children
            // are searched, so the row must be on screen.
            if (AppHost.texts(rows.getChildAt(i)).contains(week + "주차")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(week + "주차 없음: " + AppHost.describe(detail));
    }

    private static void selectReason(Activity form, String reason) {
        Spinner spinner = form.findViewById(R.id.objection_method_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matched on the displayed reason text. The idle after setSelection lets the selection
            // listener run before the form is filled in further.
            if (reason.equals(((ObjectionReasonSpinnerItem) spinner.getItemAtPosition(i)).objectionReasonString)) {
                spinner.setSelection(i);
                AppHost.idle(50);
                return;
            }
        }
        throw new AssertionError(reason + " 없음");
    }

    private static int count(Activity detail, int id) {
        // The counters hold plain integer text. A blank or non-numeric value throws
        // NumberFormatException and fails the test.
        return Integer.parseInt(((TextView) detail.findViewById(id)).getText().toString());
    }

    /** 제출 버튼 → 확인 → 접수 안내까지 */
    private static void submit(Activity form) {
        // Two dialogs follow in order: the confirmation, then the acceptance notice after the
        // server replies. Each is awaited by its text.
        form.findViewById(R.id.objection_send_btn).performClick();
        dialogSaying("이의신청을 제출하시겠습니까?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("이의신청이 접수되었습니다.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** stand-in 이 file_id, file_no 로 간직한 파일 내용 */
    private static byte[] stored(JSONObject file) throws Exception {
        // file_id and file_no together are the key under which the server keeps attachment
        // content.
        return StubServer.fileBytes(file.getString("file_id"), file.getString("file_no"));
    }

    /** 떠 있는 (진행 중 표시가 아닌) 대화상자가 text 를 보일 때까지 기다린다 */
    private static AlertDialog dialogSaying(String text) {
        AppHost.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog subclass, so it is excluded. Without this, a
            // loading dialog could be returned as the latest one while the expected text is still
            // pending.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog)
                    && AppHost.texts(d.getWindow().getDecorView()).contains(text);
        });
        // Reads the latest dialog again, which the wait has just found to be the matching one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<JSONObject> requestsTo(String api) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : StubServer.requests()) {
            // Matches on the path suffix, so the API counts under whatever prefix the server path
            // carries.
            if (r.optString("path").endsWith("/" + api)) out.add(r);
        }
        return out;
    }
}
