// Stand-in for the Google Mobile Ads SDK (not served here): written from the app's calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The SDK's global settings: started once, muted or not, and the request configuration.
 */
public class MobileAds {

    static boolean initialized;
    static boolean appMuted;
    static RequestConfiguration configuration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) {
        // Only sets a flag, while the SDK starts its mediation adapters.
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
