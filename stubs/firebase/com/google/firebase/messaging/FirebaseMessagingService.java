package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Firebase Cloud Messaging 의 FirebaseMessagingService 를 대신하는 작은 대역(stubs/).
 * 메시지는 Intent 의 extras 로 onStartCommand 에 도착하고 handleIntent 로 넘어간다.
 * handleIntent 의 기본 동작은 extras 로 RemoteMessage 를 만들어 onMessageReceived 를 부른다.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
