// Stand-in for Google Play Billing (com.android.billingclient, not on Maven Central): no Play
// store here, so every connection answers BILLING_UNAVAILABLE and nothing is ever sold.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
