// Stand-in for the AppLovin SDK (not served here): written from the app's calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * The user's consent as told to AppLovin.
 */
public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
