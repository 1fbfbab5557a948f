// Stand-in for Firebase (com.google.firebase:firebase-common; its push server cannot be had here):
// written from the app's callers.
package com.google.firebase;

import android.content.Context;

/**
 * The app's Firebase instance: it keeps the application context that messaging works with.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Initializes the default instance once per application; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance; Firebase keeps the first one.
        if (instance == null || instance.applicationContext != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    /** The default instance; throws when initializeApp was not called first. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
