// Stand-in for a Google Mobile Ads mediation adapter (not served here): the class the app names
// to key its request extras.
package com.google.ads.mediation.admob;

/**
 * The mediation adapter for AdMob's own network: requests carry its extras under this class.
 */
public class AdMobAdapter {
}
