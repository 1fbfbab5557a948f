// Stand-in for the Google Mobile Ads SDK (not served here): written from the app's calls.
package com.google.android.gms.ads;

/**
 * The media of a native ad (the placeholder ads have none).
 */
public interface MediaContent {
}
