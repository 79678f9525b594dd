// Stand-in for Google Play Billing (com.android.billingclient, not on Maven Central): no Play
// store here, so every connection answers BILLING_UNAVAILABLE and nothing is ever sold.
package com.android.billingclient.api;

/** Never created here: no store answers a query. */
public final class SkuDetails {
    private SkuDetails() {
    }

    public String getPrice() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }

    public long getPriceAmountMicros() {
        return 0;
    }

    public String getSku() {
        return null;
    }

    public String getType() {
        return null;
    }
}
