package push;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase, which must be running before the push token is asked for.
 */
public class PushInitializer {

    public static void initialize(Context context) {
        // Sets up the default Firebase app from the settings reachable through this context.
        FirebaseApp.initializeApp(context);
    }
}
