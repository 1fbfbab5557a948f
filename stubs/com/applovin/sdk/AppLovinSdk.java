// Stand-in for the AppLovin SDK (not served here): written from the app's calls.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One SDK instance per SDK key, started once.
 */
public class AppLovinSdk {

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private boolean initialized;

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void initializeSdk() {
        initialized = true;
    }
}
