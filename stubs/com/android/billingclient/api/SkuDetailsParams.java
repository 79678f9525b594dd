// Stand-in for Google Play Billing (com.android.billingclient, not on Maven Central): no Play
// store here, so every connection answers BILLING_UNAVAILABLE and nothing is ever sold.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setSkusList(List<String> skus) {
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
