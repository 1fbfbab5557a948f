// Stand-in for the AdColony mediation adapter of Google Mobile Ads (not served here): the app
// options it shares with the AdColony SDK.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

/**
 * The AdColony adapter; its app options apply to every AdColony request.
 */
public class AdColonyMediationAdapter {

    private static final AdColonyAppOptions appOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions() {
        return appOptions;
    }
}
