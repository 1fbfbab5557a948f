// Stand-in for a Google Mobile Ads mediation adapter (not served here): the class the app names
// to key its request extras.
package com.google.ads.mediation.facebook;

/**
 * The mediation adapter for Facebook Audience Network: requests carry its extras under this class.
 */
public class FacebookAdapter {
}
