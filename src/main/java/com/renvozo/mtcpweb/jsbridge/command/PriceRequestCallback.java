/*
 * Runs a Google Play price query for GetGooglePriceCommand. It checks the request and that the
 * billing library is present, builds a BillingClient on the owner, connects and queries product
 * details. Each result is turned into a map for sendPriceResult. The early exits and the
 * asynchronous outcomes all report through sendPriceResult, which also ends the connection.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.image.util.ClassUtils;
import app.webview.js.BaseScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceRequestCallback extends BaseScript.ParamCallback<GetGooglePriceCommand.Model> {

    private final GetGooglePriceCommand owner;

    public PriceRequestCallback(GetGooglePriceCommand getGooglePriceCommand, Class<GetGooglePriceCommand.Model> modelClass) {
        getGooglePriceCommand.super(modelClass);
        this.owner = getGooglePriceCommand;
    }

    @Override
    public void onReceiveValue(GetGooglePriceCommand.Model model) {
         // A null model or an empty productIds array is answered with code 12 without touching the
         // billing library.
         if (model == null || model.productIds == null || model.productIds.length == 0) {
            owner.sendPriceResult(12, null);
            return;
        }

        // Checks by name whether the billing library is on the classpath; when it is not, the
        // reply is BILLING_UNAVAILABLE.
        boolean classExists = ClassUtils.isClassPresent("com.android.billingclient.api.BillingClient");
        if (!classExists) {
            owner.sendPriceResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, null);
            return;
        }

        // Stored on the owner so sendPriceResult can end this connection.
        owner.billingClient = BillingClient.newBuilder(owner.activity)
                .setListener(new PurchasesUpdatedListener() {
                    // Purchase updates are ignored, since this client only reads prices.
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                    }
                })
                .enablePendingPurchases()
                .build();

        // Setup is asynchronous; the listener below runs when the connection attempt completes, or
        // later if the connection drops.
        owner.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                BillingClient billingClient = owner.billingClient;
                // The billingResult passed to setup is not consulted. This feature query serves as
                // the connection check, and only SERVICE_DISCONNECTED stops the price request.
                BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.PRICE_CHANGE_CONFIRMATION);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    // The type follows the page's encoding: productType "0" means subscriptions,
                    // anything else means in-app products.
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList(model.productIds))
                            .setType(model.productType.equals("0") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                            .build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            List<Map<String, Object>> details = new ArrayList<>();
                            // A null list leaves details empty, but the response code is still
                            // reported.
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    Map<String, Object> item = new HashMap<>();
                                    item.put("price", skuDetails.getPrice());
                                    item.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
                                    // Micros are the price times one million, so 1.99 is sent as
                                    // 1990000.
                                    item.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
                                    item.put("productId", skuDetails.getSku());
                                    // The type is mapped back to the page's encoding, "0" for
                                    // subscriptions and "1" otherwise.
                                    item.put("type", skuDetails.getType().equals(BillingClient.SkuType.SUBS) ? "0" : "1");
                                    details.add(item);
                                }
                            }

                            // The query's own response code decides the status, and
                            // sendPriceResult forwards details only when that code is OK.
                            owner.sendPriceResult(billingResult.getResponseCode(), details);

                        }
                    });
                } else {
                    owner.sendPriceResult(result.getResponseCode(), null);

                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // SERVICE_DISCONNECTED has no case in sendPriceResult, so the page gets the
                // generic message.
                owner.sendPriceResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, null);

            }
        });

    }
}
