// Stand-in for the AdColony SDK (not served here): its app options, written from the app's calls.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Privacy settings per framework (such as "GDPR"): whether it applies and the consent string.
 */
public class AdColonyAppOptions {

    private final Map<String, Boolean> required = new HashMap<>();
    private final Map<String, String> consent = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean isRequired) {
        required.put(framework, isRequired);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consentString) {
        consent.put(framework, consentString);
        return this;
    }
}
