/*
 * Drives push handling end to end under Robolectric against the stub server. It covers token
 * registration and incoming messages, which are acknowledged and then shown as a dialog or as a
 * notification depending on the process importance the test sets. Services the app starts are not
 * run on their own, so each test takes the next started service Intent from the shadow application
 * and runs it with runNextService, in the order the app started them. deliver waits for exactly
 * one acknowledgement and reads index 0, so each test can deliver only one message.
 */
package com.elvinex.attendance.ucheckplusprof_sirip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.elvinex.attendance.ucheckplusprof_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.GCMPreferences;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.RegistrationIntentService;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.UserInformation;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

/** 푸시 작업: 토큰 등록(setGcmId.do)과 받은 메시지(ackPush.do, 다이얼로그 또는 알림) */
public class PushJobTest extends JobTest {

    /**
     * The body embeds a web link. The dialog and the process-select screen are expected to show
     * that link as separate text, and the foreground test clicks it as a button label.
     */
    private static final String BODY = "휴강 안내입니다. 자세히는 https://uos.example/notice/7 참고";

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // Logging in first gives the stub a known user, whose number the token registration must
        // carry.
        mApp = RuntimeEnvironment.getApplication();
        AppHost.login("prof01", "pass1234");
        // Clears any service start recorded during login, so runNextService sees only the services
        // the test itself triggers.
        shadowOf(mApp).clearStartedServices();
    }

    @Test
    public void tokenRefreshRegistersTokenOnceAndBroadcastsCompletion() throws Exception {
        // Each REGISTRATION_COMPLETE local broadcast is collected here, and the count tells the
        // first registration run from the second.
        List<Intent> completions = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.add(intent);
            }
        }, new IntentFilter(GCMPreferences.REGISTRATION_COMPLETE));

        // Firebase 가 이 설치의 토큰을 처음 만들면 INSTANCE_ID_EVENT 로 앱을 깨운다
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        // The order matters: the second call only finds an Intent if the first service started
        // one.
        runNextService();                                   // MyFirebaseInstanceIDService.onTokenRefresh
        runNextService();                                   // RegistrationIntentService
        // Registration is asynchronous, so the test waits for all three results together: one
        // token on the stub, one completion broadcast, and the sent flag stored in preferences.
        AppHost.waitUntil(() -> StubServer.pushTokens().size() == 1 && completions.size() == 1
                && PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(GCMPreferences.SENT_TOKEN_TO_SERVER, false));

        JSONObject registered = StubServer.pushTokens().get(0);
        assertEquals("1001", registered.getString("user_no"));
        assertEquals(fcmToken, registered.getString("gcm_id"));
        assertEquals("P", registered.getString("gubun"));
        // The token saved locally as held by the server is what lets a later run skip sending it
        // again.
        assertEquals(fcmToken, UserInformation.getInstance(mApp).getServerSavedGCMRegistrationToken());

        // 다시 등록해도(웹 화면의 init 처럼) 서버가 가진 토큰은 다시 보내지 않는다
        mApp.startService(new Intent(mApp, RegistrationIntentService.class));
        runNextService();
        // The second run must still broadcast completion, so the count reaches 2 although no
        // request is made.
        AppHost.waitUntil(() -> completions.size() == 2);
        // The idle pause gives a late request time to arrive before the test checks that the stub
        // still holds a single token.
        AppHost.idle(300);
        assertEquals(1, StubServer.pushTokens().size());
    }

    @Test
    public void messageInForegroundIsAckedAndShownAsDialogWhoseLinkOpensBrowser() throws Exception {
        // Foreground importance selects the dialog path, while the background test uses
        // IMPORTANCE_CACHED to get a notification instead.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        deliver("휴강 공지", BODY, "501");

        // The service only records the start of the dialog activity; AppHost.start builds it from
        // that Intent so its views can be inspected.
        Activity dialog = AppHost.start(shadowOf(mApp).getNextStartedActivity());
        assertTrue(dialog instanceof PushAlertDialogActivity);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(
                Arrays.asList("휴강 공지", BODY, "https://uos.example/notice/7")));
        assertEquals(0, shadowOf(notificationManager()).size());

        // The link is rendered as a button labelled with the URL, and clicking it must start a
        // VIEW Intent for that URL.
        button(dialog, "https://uos.example/notice/7").performClick();
        Intent browser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://uos.example/notice/7", browser.getDataString());
    }

    @Test
    public void messageInBackgroundIsAckedAndNotifiedAndTapOpensProcessSelect() throws Exception {
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        // 제목과 본문이 없는 이벤트는 기본 처리에 맡겨, 빈 알림이 뜨지 않는다
        mApp.startService(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message_type", "deleted_messages")
                .setPackage(mApp.getPackageName()));
        runNextService();
        // Checking for zero notifications here ensures the notification read later at ID 0 comes
        // from the real message, not the empty event.
        assertEquals(0, shadowOf(notificationManager()).size());

        deliver("휴강 공지", BODY, "502");

        // In the background no activity is started; the message surfaces only as a notification.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Robolectric's shadow looks the notification up by its ID, 0, posted without a tag.
        Notification notification = shadowOf(notificationManager()).getNotification(0);
        assertEquals("휴강 공지", notification.extras.getString(Notification.EXTRA_TITLE));
        // The full body is read from the big-text extra, so the notification is expected to use a
        // big-text style.
        assertEquals(BODY, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // 알림을 누른다
        notification.contentIntent.send();
        // Sending the content PendingIntent records an activity start on the application, which is
        // then built to inspect it.
        Activity select = AppHost.start(shadowOf(mApp).getNextStartedActivity());
        assertTrue(select instanceof PushProcessSelectActivity);
        assertTrue(AppHost.texts(select.getWindow().getDecorView()).contains("https://uos.example/notice/7"));

        // 앱으로 들어가기
        button(select, select.getString(R.string.ok)).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /** Firebase 처럼 메시지를 MESSAGING_EVENT Intent 의 extras 로 앱에 보내고(매니페스트가 서비스를 고른다), 서버가 받은 확인을 본다 */
    private void deliver(String title, String body, String notifyNo) throws Exception {
        // The extras use the keys of a messaging payload. notify_no must be echoed back in the
        // acknowledgement.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body)
                .putExtra("notify_no", notifyNo);
        // Setting the package limits resolution to this app, so runNextService can find the
        // manifest's messaging service for this implicit Intent.
        mApp.startService(message.setPackage(mApp.getPackageName()));
        runNextService();                                   // MyFirebaseMessagingService

        AppHost.waitUntil(() -> StubServer.pushAcks().size() == 1);
        JSONObject ack = StubServer.pushAcks().get(0);
        assertEquals(notifyNo, ack.optString("notify_no"));
        // The acknowledgement must carry the current token, the same one FirebaseInstanceId
        // returns here.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ack.optString("gcm_id"));
    }

    /** 앱이 시작한 다음 서비스를 매니페스트로 찾아 띄운다 */
    @SuppressWarnings("unchecked")
    private void runNextService() throws Exception {
        // Takes the oldest service start not yet consumed. Explicit Intents name their class
        // directly, while implicit ones are resolved through the manifest and must match exactly
        // one service.
        Intent intent = shadowOf(mApp).getNextStartedService();
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            List<ResolveInfo> found = mApp.getPackageManager().queryIntentServices(intent, 0);
            assertEquals(1, found.size());
            cls = found.get(0).serviceInfo.name;
        }
        // Creating the service and calling startCommand runs onCreate and onStartCommand on the
        // test thread, with flags 0 and start ID 1.
        Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create().startCommand(0, 1);
    }

    private void setAppImportance(int importance) {
        // Replaces the whole running-process list with one entry named after the package, so a
        // lookup of the app's own process by name sees the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = mApp.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the first button whose text equals the label exactly; if none matches, it throws
     * AssertionError so the test fails naming the missing label.
     */
    private static Button button(Activity activity, String text) {
        List<Button> found = new ArrayList<>();
        collectButtons(activity.getWindow().getDecorView(), found);
        for (Button b : found) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("버튼 없음: " + text);
    }

    /**
     * Walks the view tree depth-first, adding a view before its children, so buttons come back in
     * on-screen tree order.
     */
    private static void collectButtons(android.view.View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectButtons(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
