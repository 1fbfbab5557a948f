// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging; its push server
// cannot be had here): written from the app's callers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push services. With no push server, a test or the run delivers a token or a
 * message by calling onNewToken or onMessageReceived on the created service.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A new push token for this install. */
    public void onNewToken(String token) {
    }

    /** A push message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
