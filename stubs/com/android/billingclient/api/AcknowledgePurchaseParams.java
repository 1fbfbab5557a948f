// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

/**
 * The purchase to acknowledge, by its token.
 */
public class AcknowledgePurchaseParams {

    final String purchaseToken;

    AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
