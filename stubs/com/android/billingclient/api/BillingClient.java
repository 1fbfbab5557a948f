// Stand-in for Play Billing 4.0 (com.android.billingclient, not served here): written from the app's calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and lists every product asked for with a price. Nothing is paid here: the
 * purchase flow ends without a purchase, so a product is owned only after a test marks it bought
 * ({@link #markBoughtForTest}). Owned products are kept in the app's preferences, with whether
 * they were acknowledged. Answers come later on the main thread.
 */
public class BillingClient {

    public static final String PRICE = "2,99 €";
    private static final String STORE = "com.android.billingclient.stand-in";

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.owned = store(context);
        this.purchasesListener = purchasesListener;
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Test only: the user owns this product, not yet acknowledged (as after a real payment). */
    public static void markBoughtForTest(Context context, String sku) {
        store(context).edit().putBoolean(sku, false).commit();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResult.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, PRICE));
        }
        main.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResult.OK, ""), details));
    }

    /** Opens the flow; the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Every flow ends as user cancelled with no purchases, unlike Play Billing, which opens
        // the Play purchase screen.
        main.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(BillingResult.USER_CANCELED, "Purchase not completed"), null));
        return new BillingResult(BillingResult.OK, "");
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : owned.getAll().keySet()) {
            records.add(new PurchaseHistoryRecord(sku));
        }
        main.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResult.OK, ""), records));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String sku = Purchase.skuOf(params.purchaseToken);
        int code = owned.contains(sku) ? BillingResult.OK : BillingResult.ITEM_NOT_OWNED;
        if (code == BillingResult.OK) owned.edit().putBoolean(sku, true).commit();
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code, "")));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned.getAll().keySet()) {
            purchases.add(new Purchase(sku, owned.getBoolean(sku, false)));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, but in Play Billing 4 build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
