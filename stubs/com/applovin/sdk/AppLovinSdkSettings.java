// Stand-in for the AppLovin SDK (not served here): written from the app's calls.
package com.applovin.sdk;

import android.content.Context;

/**
 * Settings given to the SDK when it is created.
 */
public class AppLovinSdkSettings {

    public AppLovinSdkSettings(Context context) {
    }
}
