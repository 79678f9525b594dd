// Stand-in for Google Play Billing (com.android.billingclient, not on Maven Central): no Play
// store here, so every connection answers BILLING_UNAVAILABLE and nothing is ever sold.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
