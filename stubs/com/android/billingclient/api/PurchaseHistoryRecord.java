// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

/**
 * A product the user bought at some time.
 */
public class PurchaseHistoryRecord {

    final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }
}
