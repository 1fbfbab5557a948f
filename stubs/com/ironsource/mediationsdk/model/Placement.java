// Stand-in for the IronSource SDK (not served here): written from the app's calls.
package com.ironsource.mediationsdk.model;

/**
 * Where a rewarded video was shown (only passed through to the app's logs).
 */
public class Placement {
}
