// Stand-in for Firebase's FirebaseMessagingService (Firebase isn't served here). Firebase starts the
// app's service with the action com.google.firebase.MESSAGING_EVENT and the message's data as the
// intent's extras; this hands each such intent to onMessageReceived. No push service sends here: a
// run starts the service with such an intent, as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
