// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. A record holding Play's
// purchase JSON; the stand-in BillingClient's history is always empty.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
