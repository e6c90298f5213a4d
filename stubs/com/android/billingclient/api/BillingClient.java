// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. This client connects (setup
// finishes with OK) but there is no Play Store behind it: product queries answer the products of
// store-products.txt beside this file (read from the working directory, as the tests run; none where
// it is missing), every other query answers OK with no purchases and no history, consume and
// acknowledge answer ITEM_NOT_OWNED, and a purchase flow ends as not completed (USER_CANCELED). It
// never reports a purchase. Listeners are called on the main thread, as by the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final String PRODUCTS = "stubs/com/android/billingclient/api/store-products.txt";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return state();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = state();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), listener);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        BillingResult result = state();
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result, new ArrayList<>()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = state();
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, new ArrayList<>()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = state();
        List<ProductDetails> found = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product asked : params.getProductList()) {
                for (String[] row : storeProducts()) {
                    if (row[0].equals(asked.getProductId()) && row[1].equals(asked.getProductType())) {
                        found.add(details(row));
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result, found));
    }

    /** The rows of the products file: id, type, price, micros, currency, period. */
    private static List<String[]> storeProducts() {
        File file = new File(PRODUCTS);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] row = line.trim().split("\\s+");
                if (!line.startsWith("#") && row.length == 6) {
                    rows.add(row);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "products: " + e);
        }
        return rows;
    }

    private static ProductDetails details(String[] row) {
        long micros = Long.parseLong(row[3]);
        String token = "offer-" + row[0];
        if (ProductType.SUBS.equals(row[1])) {
            ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(row[2], micros, row[4], row[5],
                    ProductDetails.RecurrenceMode.INFINITE_RECURRING);
            ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(token,
                    new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            return new ProductDetails(row[0], row[1], null, Collections.singletonList(offer));
        }
        return new ProductDetails(row[0], row[1],
                new ProductDetails.OneTimePurchaseOfferDetails(row[2], micros, row[4], token), null);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = notOwned();
        mainHandler.post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = notOwned();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Nothing can be paid here: the flow starts, and the purchases listener hears that it ended
     * without a purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return state();
        }
        BillingResult ended = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not completed");
        Log.w(TAG, "launchBillingFlow: " + ended.getDebugMessage());
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ended, null));
        return state();
    }

    private BillingResult state() {
        return connected
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private BillingResult notOwned() {
        return connected
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase")
                : state();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases must be enabled");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
