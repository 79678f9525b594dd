// Stand-in for the OPPO (HeyTap) push manager: this is no OPPO device, so push is unsupported.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    static ICallBackResultService callback;

    public static void init(Context context, boolean debug) {
    }

    /**
     * Always false in this stub; the HeyTap SDK checks the device for its push service.
     */
    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static String getSDKVersionName() {
        return "0";
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService service) {
        callback = service;
        if (service != null) service.onRegister(-2, null);
    }

    public static void unRegister() {
        if (callback != null) callback.onUnRegister(0);
    }

    public static void requestNotificationPermission() {
    }
}
