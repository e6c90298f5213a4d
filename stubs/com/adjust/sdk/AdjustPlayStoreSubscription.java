// Stand-in for the Adjust attribution SDK 4.x (com.adjust.sdk:adjust-android), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. A plain holder of the
// subscription's data; the stand-in Adjust drops it.
package com.adjust.sdk;

public class AdjustPlayStoreSubscription {
    private final long price;
    private final String currency;
    private final String sku;
    private final String orderId;
    private final String signature;
    private final String purchaseToken;
    private long purchaseTime;

    public AdjustPlayStoreSubscription(long price, String currency, String sku, String orderId,
            String signature, String purchaseToken) {
        this.price = price;
        this.currency = currency;
        this.sku = sku;
        this.orderId = orderId;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return "AdjustPlayStoreSubscription(sku=" + sku + ", price=" + price + " " + currency
                + ", orderId=" + orderId + ", purchaseTime=" + purchaseTime + ")";
    }
}
