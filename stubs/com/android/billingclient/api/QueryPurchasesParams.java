// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. The stand-in BillingClient
// holds no purchases of any type, so the builder accepts and drops the product type.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
