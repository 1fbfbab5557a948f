// Stand-in for the InMobi mediation adapter of Google Mobile Ads (not served here): its
// process-wide GDPR consent.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

/**
 * The GDPR consent given to InMobi for the next requests.
 */
public class InMobiConsent {

    private static JSONObject consent = new JSONObject();

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
