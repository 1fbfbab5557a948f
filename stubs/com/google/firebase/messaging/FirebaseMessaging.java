// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging; its push server
// cannot be had here): written from the app's callers.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Gives this install's push token: made once (a random UUID) and kept in the app's preferences.
 */
public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** Needs FirebaseApp.initializeApp(Context) first. */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<String> getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        synchronized (FirebaseMessaging.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // A local random UUID; real FCM tokens come from its servers, asynchronously.
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        return Tasks.forResult(token);
    }
}
