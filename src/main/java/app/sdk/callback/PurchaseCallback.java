/*
 * Purchase hook looked up through SdkCallbackManager; implementations receive product, sku and a
 * listener.
 */
package app.sdk.callback;

import androidx.fragment.app.FragmentActivity;

import app.sdk.listener.PurchaseListener;

public interface PurchaseCallback {

    void purchase(FragmentActivity activity, String productId, int probationApplyId, int productType, String skuId,
               PurchaseListener listener);

}
