// Stand-in for the MoPub mediation adapter of Google Mobile Ads (not served here): the class the
// app names to key its request extras, and the builder of those extras.
package com.mopub.mobileads.dfp.adapters;

import android.os.Bundle;

/**
 * The mediation adapter for MoPub.
 */
public class MoPubAdapter {

    public static class BundleBuilder {
        private final Bundle extras = new Bundle();

        public Bundle build() {
            return new Bundle(extras);
        }
    }
}
