// Stand-in for the old Google consent library (com.google.ads.consent, not served here): written from the app's calls.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The user's ad consent, kept in the app's preferences: the status last set, UNKNOWN before any.
 */
public class ConsentInformation {

    private static final String PREFERENCES = "com.google.ads.consent";
    private static final String STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    /** Answers the stored status later on the main thread; publisher ids are required. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers from the stored status without a network lookup, unlike the consent library,
        // which asks its server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (publisherIds == null || publisherIds.length == 0) {
                listener.onFailedToUpdateConsentInfo("No publisher id");
            } else {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }
}
