/*
 * Receives push messages, acknowledges numbered ones to the customer server, and then shows each
 * one either as an in-app dialog or as a system notification. Notification-style messages are read
 * from the raw intent extras in handleIntent, and only when the title or body is missing does the
 * intent go on to the base class, whose dispatch can reach onMessageReceived, which repeats the
 * same acknowledgement and display from the RemoteMessage. Both paths first queue the
 * acknowledgement through GCMSendTask and then call sendNotification. sendNotification checks
 * whether this app's process is in the foreground and chooses between launching
 * PushAlertDialogActivity and posting a notification that opens PushProcessSelectActivity. URLs
 * taken from the message text travel with either intent.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Gcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusprof_sirip.Gcm.task.GCMSendTask;
import com.elvinex.attendance.ucheckplusprof_sirip.Model.CurrentUserData;
import com.elvinex.attendance.ucheckplusprof_sirip.R;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.CommonUtil;
import com.elvinex.attendance.ucheckplusprof_sirip.Util.ULog;

import java.util.List;
import java.util.Map;

/**
 *  FCM Service
 **/

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Messages without a notification payload, or with no title or no body, are dropped here:
        // nothing is acknowledged or shown.
        if (remoteMessage == null
                || remoteMessage.getNotification() == null
                || remoteMessage.getNotification().getTitle() == null
                || remoteMessage.getNotification().getBody() == null) {
            return;
        }

        //알림 번호 받기
        Map<String,String> data = remoteMessage.getData();

        final String title = remoteMessage.getNotification().getTitle();
        final String message = remoteMessage.getNotification().getBody();
        String notifyNumber = null ;

        // notify_no is optional; with no data map, or an empty one, notifyNumber stays null and
        // the acknowledgement below is skipped.
        if( data == null ||  data.size() <= 0 ){
            notifyNumber = null ;
        }else{
            notifyNumber = data.get("notify_no");
        }




        // The acknowledgement needs the current push token, the customer base URL and the notify
        // number; if any is empty it is skipped but the message is still shown. Volley queues the
        // request asynchronously, so the display below does not wait for the server.
        String gcmToken  = FirebaseInstanceId.getInstance().getToken();
        String customerUrl = CurrentUserData.getInstance().getCustomerUrl();
        if( !TextUtils.isEmpty(gcmToken) && !TextUtils.isEmpty(customerUrl) && !TextUtils.isEmpty(notifyNumber) ){
            GCMSendTask gcmSendTask = new GCMSendTask(this);
            gcmSendTask.responseGCMNotification(customerUrl , notifyNumber , gcmToken );
        }


        sendNotification(title, message);

    }

    /**
     * Handles notification messages (title and body) itself: it acks the server and shows the
     * notification. Anything else, data-only messages and other events, goes to the default dispatch.
     */
    @Override
    public void handleIntent(Intent intent) {
        // A null intent, or one without extras, is ignored entirely and is not passed to the base
        // class either.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            // The notification title and body arrive as raw extras under these keys; without both,
            // the intent is left to the default dispatch.
            final String title = bundle.getString("gcm.notification.title");
            final String message = bundle.getString("gcm.notification.body");
            // notify_no is read from the same extras bundle as the title and body.
            final String notifyNumber = bundle.getString("notify_no");

            if (title == null || message == null) {
                super.handleIntent(intent);
                return;
            }


            if (!TextUtils.isEmpty(notifyNumber)) {

                // Same acknowledgement as in onMessageReceived: it needs a push token and a
                // customer URL as well, and is skipped silently without them.
                String gcmToken = FirebaseInstanceId.getInstance().getToken();
                String customerUrl = CurrentUserData.getInstance().getCustomerUrl();

                if (!TextUtils.isEmpty(gcmToken) && !TextUtils.isEmpty(customerUrl) && !TextUtils.isEmpty(notifyNumber)) {

                    GCMSendTask gcmSendTask = new GCMSendTask(this);
                    gcmSendTask.responseGCMNotification(customerUrl , notifyNumber , gcmToken );
                }
            }

            // Shown whether or not the acknowledgement was sent. This path returns without running
            // the base dispatch, so these messages are not handled a second time by
            // onMessageReceived.
            sendNotification(title, message);

        }
    }

    /**
     * Background check for whether this app's own process is the foreground one; sendNotification
     * starts it and waits for its result.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // Only the first Context argument is used, and its application context does the system
            // service lookup.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * Returns true only when a running process has foreground importance and a name exactly
         * equal to the package name; a null process list counts as background, and a process name
         * with a suffix after the package name does not match.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Lets the Oreo-only channel calls compile with a lower minimum SDK; the runtime version check
     * below keeps them from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotification(String title, String message) {

        // Whatever extractLinks returns for the message is handed to both screens under the URLS
        // extra.
        String[] urls = CommonUtil.extractLinks(message);        // 메시지에서 추출한 URL값


        boolean isAppOnForeground = false;
        try {
            // get() blocks until the background check returns; if it throws, isAppOnForeground
            // stays false and the message falls through to a system notification.
            isAppOnForeground = new ForegroundCheckTask().execute(this).get();
        } catch (Exception e) {
            ULog.e("[오류] foregroundCheck 실패");
        }


        ULog.e("foreground : " + isAppOnForeground);
        if( isAppOnForeground == true ) {
            // In the foreground the message is shown at once as a dialog activity rather than as a
            // notification.
            Intent pushAlertDialogIntent = new Intent(this, PushAlertDialogActivity.class);
            pushAlertDialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pushAlertDialogIntent.putExtra("TITLE" , title);
            pushAlertDialogIntent.putExtra("MESSAGE", message);
            pushAlertDialogIntent.putExtra("URLS", urls);

            // Request code 0 with FLAG_UPDATE_CURRENT means each new message overwrites the extras
            // of a pending intent for this same activity, and FLAG_ONE_SHOT lets it fire only
            // once.
            PendingIntent alertPendingIntent = PendingIntent.getActivity(this, 0, pushAlertDialogIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


            try {
                // Sending the PendingIntent starts the dialog immediately from this service; if
                // that fails it is only logged and no notification is posted instead.
                alertPendingIntent.send();
            } catch (Exception e) {
                ULog.e("[오류] 다이얼로그 액티비티 이동 실패");
            }

        }else{
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);


            String channelId   = null;
            String channelName = null;
            String channelDesc = null;

            // Builder for devices below Oreo; on Oreo and later it is replaced by one bound to the
            // channel id.
            Notification.Builder mBuilder = new Notification.Builder(this);
            /*
            Android Oreo 버전부터는 channel id를 인자로 넣어줘야 함.
            오레오 일때와 이전일때 코드작성법을 달리 해 줘야 함.
             */

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android Oreo 이상
                ULog.e("Android Oreo 이상");
                // Create a notification and set the notification channel.
                channelId = getString(R.string.channel_id);
                channelName = getString(R.string.channel_name);
                channelDesc = getString(R.string.channel_desc);

                mBuilder = new Notification.Builder(getApplicationContext(), channelId);


                // The channel is created on every message; for an id that already exists the
                // system keeps the existing channel's importance, lights and vibration, so
                // changing these values here does not alter a channel already on the device.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);


                notificationChannel.setDescription(channelDesc);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                ULog.e("Android Oreo 미만");
            }


            //mBuilder 나머지 세팅
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ucheck_plus_notification); // small icon
            } else {
                mBuilder.setSmallIcon(R.drawable.ucheck_plus_notification); // small icon
            }

            // Tapping the notification opens PushProcessSelectActivity with the URLs; CLEAR_TOP
            // with SINGLE_TOP brings an existing instance forward, clearing activities above it,
            // instead of starting another.
            Intent intent = new Intent(this, PushProcessSelectActivity.class);
            intent.putExtra("URLS", urls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // BigText
            int color 		= 0;                                                // 배경 컬러
            // A null or empty message becomes an empty big-text body rather than null.
            String bigtext = "";
            bigtext = message;
            if(TextUtils.isEmpty(message)) {
                bigtext = "";
            }

            mBuilder.setColor(color);
            mBuilder.setContentTitle(title);
            mBuilder.setTicker(title);
            mBuilder.setOnlyAlertOnce(false);
            mBuilder.setUsesChronometer(false);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(defaultSoundUri);
            mBuilder.setStyle(new Notification.BigTextStyle().bigText(bigtext));
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            // Request code 0 with FLAG_UPDATE_CURRENT makes each message overwrite the URLs of the
            // earlier pending intent; FLAG_ONE_SHOT lets the tap fire once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(contentIntent);
            // With the fixed id 0, each new message replaces the notification already showing
            // instead of adding another.
            mNotificationManager.notify(0, mBuilder.build()); // 0 : 알림 ID


        }
    }
}
