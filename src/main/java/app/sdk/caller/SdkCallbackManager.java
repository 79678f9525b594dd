package app.sdk.caller;

import app.sdk.callback.PurchaseCallback;

/**
 * Holds the callbacks that the host app hands the finance SDK. The app registers no Google Play
 * purchase callback, so {@link #getGooglePurchaseCallback()} stays null and a purchase asked for
 * by a finance page is only logged.
 */
public class SdkCallbackManager {

    private static final SdkCallbackManager INSTANCE = new SdkCallbackManager();

    private volatile PurchaseCallback googlePurchaseCallback;

    public static SdkCallbackManager getInstance() {
        return INSTANCE;
    }

    public PurchaseCallback getGooglePurchaseCallback() {
        return googlePurchaseCallback;
    }
}
