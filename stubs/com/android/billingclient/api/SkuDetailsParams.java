// Stand-in for Google Play Billing Library 5.x (com.android.billingclient:billing), which can't be had
// here: Maven Central doesn't serve it. Only what the project calls. The stand-in BillingClient
// finds no SKU whatever is asked, so the builder accepts and drops the query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
