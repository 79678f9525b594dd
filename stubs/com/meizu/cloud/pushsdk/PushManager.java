// Stand-in for the Meizu push SDK: this is no Meizu device, so no push id is handed out.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public final class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    public static String getPushId(Context context) {
        return "";
    }

    public static void clearNotification(Context context) {
    }
}
