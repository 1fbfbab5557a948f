// Stand-in for a Google Mobile Ads mediation adapter (not served here): the class the app names
// to key its request extras.
package com.jirbo.adcolony;

/**
 * The mediation adapter for AdColony: requests carry its extras under this class.
 */
public class AdColonyAdapter {
}
