package app.toolkit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * Handles the one-time purchase that removes ads, reporting the results through RemoveAdsListener.
 */
public class InAppPurchase implements PurchasesUpdatedListener {

    String adsSku = "remove_ads";

    protected RemoveAdsListener listener = null;
    private boolean adsRemoved;
    private BillingClient billingClient;
    private Activity activity;
    public SkuDetails skuDetails = null;

    public interface RemoveAdsListener {
        public void onSkuDetailsLoaded();
        public void onAdsRemoved();
    }

    public InAppPurchase(Activity activity, RemoveAdsListener listener, boolean adsRemoved) {
        try {
            Log.i("DEBUG_MY_INAPP","MyInApp.__construct hasAdsRemoved="+adsRemoved);

            // Debuggable builds use the Play static test product, so a purchase succeeds without a
            // real charge.
            boolean isTest = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Log.i("DEBUG_MY_INAPP","MyInApp.InDebug="+isTest);

            if (isTest)
                adsSku = "android.test.purchased";

            this.adsRemoved = adsRemoved;
            this.listener = listener;
            this.activity = activity;
            startBillingConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBillingConnection() {

        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("DEBUG_MY_INAPP","MyInApp.billingClient.startConnection.onBillingSetupFinished hasAdsRemoved="+adsRemoved);
                // When the caller already knows ads were removed, the purchase lookup is skipped.
                if (adsRemoved) listener.onAdsRemoved();
                else checkHasRemovedAds();
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i("DEBUG_MY_INAPP","MyInApp.billingClient.startConnection.onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        try {
            Log.i("DEBUG_MY_INAPP", "onPurchasesUpdated.list=" + (purchases == null ? "null" : purchases.size()));
            Log.i("DEBUG_MY_INAPP", "onPurchasesUpdated.billingResult=" + billingResult.getResponseCode());

            // Response code 7 means the item is already owned, so ads are treated as removed
            // without a purchase list.
            if (billingResult.getResponseCode() == 7) { // already bought
                listener.onAdsRemoved();
            } else if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase p : purchases) {
                    try {
                        handlePurchase(p);
                    } catch (Exception e) {
                        try {
                            Toast.makeText(activity, "Failed to parse purchase data. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            try {
                Toast.makeText(activity, "An error occured", Toast.LENGTH_SHORT).show();
            } catch (Exception f) {
                f.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * Loads the product details, then opens the purchase screen. Any non-zero result shows a toast
     * with the message.
     */
    public void askRemoveAds2() {
        try {
            final List<String> skuList = new ArrayList<>();
            skuList.add(adsSku);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");

            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.i("DEBUG_MY_INAPP","askRemoveAds() onSkuDetailsResponse billingResult.getResponseCode()="+billingResult.getResponseCode()+" billingResult.getDebugMessage="+billingResult.getDebugMessage());
                    Log.i("DEBUG_MY_INAPP","askRemoveAds() onSkuDetailsResponse skuDetailsList="+(skuDetailsList == null ? "null" : skuDetailsList.size()));
                    try {
                        if (billingResult.getResponseCode() == 0) {
                            // An empty or missing list is treated as an error.
                            if (skuDetailsList == null || skuDetailsList.isEmpty()) throw new Exception("error");
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            Log.i("DEBUG_MY_INAPP","askRemoveAds() billingClient.skuDetails="+skuDetails.getSku());
                            int response = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            Log.i("DEBUG_MY_INAPP","askRemoveAds() billingClient.launchBillingFlow.response="+response);
                            if (response != 0) throw new Exception("error");
                        } else throw new Exception(billingResult.getDebugMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Toast.makeText(activity, e.getMessage().equals("") ? "error" : e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception f) {
                f.printStackTrace();
            }
        }
    }

    /**
     * The details request is built before queryPurchases runs, and queryPurchases can report
     * removed ads on its own.
     */
    void checkHasRemovedAds() {
        Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd()");
        try {
            final List<String> skuList = new ArrayList<>();
            skuList.add(adsSku);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");

            queryPurchases();

            // The history result is only logged; it does not change any state.
            billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() queryPurchaseHistoryAsync list="+(list == null ? "null" : list.size()));
                }
            });
            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList == null) return;
                    Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() skuDetailsList="+skuDetailsList.size());
                    if (skuDetailsList.isEmpty()) return;
                    // Kept in the public field so that a later caller can show the price.
                    skuDetails = skuDetailsList.get(0);

                    // The details callback may run off the main thread, so the listener is called
                    // on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSkuDetailsLoaded();
                        }
                    });
                    Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() skuDetails.getSku()="+skuDetails.getSku());
                    Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() skuDetails.getPrice()="+skuDetails.getPrice());
                    Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() billingResult.getResponseCode()="+billingResult.getResponseCode());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 1 means purchased. An unacknowledged purchase is acknowledged, and the purchases are
     * then queried again.
     */
    void handlePurchase(Purchase purchase) {
        Log.i("DEBUG_MY_INAPP","handlePurchase.purchase p.getSku="+purchase.getSkus().toString());
        Log.i("DEBUG_MY_INAPP","handlePurchase.purchase p.getPurchaseState="+purchase.getPurchaseState());
        Log.i("DEBUG_MY_INAPP","handlePurchase.purchase.isAcknowledged ="+purchase.isAcknowledged());

        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.i("DEBUG_MY_INAPP","handlePurchase.onAcknowledgePurchaseResponse billingResult="+billingResult.getResponseCode());
                        queryPurchases();
                    }
                });
            }

            // Checks the flag from before acknowledging, so a new purchase unlocks only when
            // queryPurchases runs again after the acknowledgement. Only the first product in the
            // purchase is compared.
            if (purchase.isAcknowledged() && purchase.getSkus().get(0).equals(adsSku)) {
                listener.onAdsRemoved();
            }
        }
    }

    /**
     * Reads the purchases cached by the client and hands each one to handlePurchase.
     */
    void queryPurchases() {
        // Query purchases
        List<Purchase> list = billingClient.queryPurchases("inapp").getPurchasesList();
        Log.i("DEBUG_MY_INAPP","checkHasRemovedAdd() queryPurchases list="+(list == null ? "null" : list.size()));

        if (list != null) {
            for (Purchase p : list) {
                handlePurchase(p);
            }
        }
    }
}
