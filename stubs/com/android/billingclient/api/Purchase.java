// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * An owned product: purchased (state 1), acknowledged or not, with a token naming it.
 */
public class Purchase {

    public static final int PURCHASED = 1;
    private static final String TOKEN_PREFIX = "jeton-";

    private final String sku;
    private final boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    static String skuOf(String token) {
        return token == null ? "" : token.substring(TOKEN_PREFIX.length());
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public int getPurchaseState() {
        // Always purchased in this stub, while Play Billing can also report a purchase as pending
        // (state 2).
        return PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return TOKEN_PREFIX + sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
