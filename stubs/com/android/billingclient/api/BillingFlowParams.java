// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

/**
 * The product a purchase flow is for.
 */
public class BillingFlowParams {

    final SkuDetails skuDetails;

    BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
