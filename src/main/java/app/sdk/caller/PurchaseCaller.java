/*
 * Forwards a purchase request to the purchase callback held by the SdkCallbackManager singleton.
 */
package app.sdk.caller;

import androidx.fragment.app.FragmentActivity;

import app.sdk.callback.PurchaseCallback;
import app.sdk.listener.PurchaseListener;
import app.core.util.LogUtils;

public class PurchaseCaller {

    public static void callGooglePurchase(FragmentActivity activity, String productId, int probationApplyId,
                                                     int productType, String skuId, PurchaseListener listener) {
        LogUtils.debug("MTFSDKCaller", "callGooglePurchase: ");
        SdkCallbackManager sdkCallbackManager = SdkCallbackManager.getInstance();
        // When either the manager or its callback is null, the call only logs a debug line and
        // returns. The listener is then never invoked, so the caller gets no reply.
        if (sdkCallbackManager != null) {
            PurchaseCallback callback = sdkCallbackManager.getGooglePurchaseCallback();
            if (null != callback) {
                callback.purchase(activity, productId, probationApplyId, productType, skuId, listener);
            } else {
                LogUtils.debug("MTFSDKCaller", "GooglePurchaseCallback is null.");
            }
        } else {
            LogUtils.debug("MTFSDKCaller", "MTFSDKCallbackManager is null.");
        }
    }

}
