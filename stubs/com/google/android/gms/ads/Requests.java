// Stand-in for the Google Mobile Ads SDK (not served here): written from the app's calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * How the stand-in answers a request: later on the main thread, an ad when the ad unit is set,
 * else an error.
 */
public final class Requests {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private Requests() {
    }

    public static void answer(String adUnitId, Runnable onLoaded, AdErrorCallback onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.onError(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: missing ad unit id"));
            } else {
                onLoaded.run();
            }
        });
    }

    public interface AdErrorCallback {
        void onError(LoadAdError error);
    }
}
