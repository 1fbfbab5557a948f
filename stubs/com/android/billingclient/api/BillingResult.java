// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

/**
 * A response code (0 OK, 1 user cancelled, 7 already owned, 8 not owned) and a message.
 */
public class BillingResult {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
