// Stand-in for the Google Mobile Ads SDK (not served here): written from the app's calls.
package com.google.android.gms.ads;

/**
 * Events of a banner or of a native ad loader; each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }
}
