/*
 * Drives Meizu push as channel 7 using the MEIZU_APP_ID and MEIZU_APP_KEY meta-data values.
 * Turning on reads any stored push id, registers, uploads that id if present and marks the channel
 * on. Turning off unregisters and marks it off only if PushHelper shows it on. Support is decided
 * by MzSystemUtils.isMeizu.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import lib.push.kit.PushHelper;

public class PushChannel7 {

    public static boolean isSupportPush(Context context) {
        return MzSystemUtils.isMeizu();
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOn7 Context is null");
            return;
        }
        if (PushHelper.isPushOn(context, 7)) {
            PushHelper.getLogger().info("MeiZuPush Off");
            int appId = PushHelper.getMetaInt(context, "MEIZU_APP_ID");
            String appKey = PushHelper.getMetaString(context, "MEIZU_APP_KEY");
            // The app id is read from meta-data as an int but the SDK takes a string, hence the
            // conversion.
            PushManager.unRegister(context, Integer.toString(appId), appKey);
            PushHelper.setPushState(context, 7, false);
        }
    }


    public static void turnOnPush(Context context) {

        if (context == null) {
            PushHelper.getLogger().error("turnOn7 Context is null");
            return;
        }

        int appId = PushHelper.getMetaInt(context, "MEIZU_APP_ID");
        String appKey = PushHelper.getMetaString(context, "MEIZU_APP_KEY");
        // The id is read before register, so it is whatever the SDK already held; when it is empty
        // nothing is uploaded from this method.
        String token = PushManager.getPushId(context);

        PushHelper.getLogger().info("MeiZuPush turnOn, " + (TextUtils.isEmpty(token) ? "no token" : "token=" + token));

        PushManager.register(context, Integer.toString(appId), appKey);
        if (!TextUtils.isEmpty(token)) {
            PushHelper.uploadToken(context, token, 7);
        }
        PushHelper.setPushState(context, 7, true);

    }


    public static void init(Bundle metaData) {
        boolean isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().info("MeiZu Push isDebuggable " + isDebug);
    }


    public static void clearNotification(Context context) {
        PushHelper.getLogger().info("MeiZuPush clearNotification");
        PushManager.clearNotification(context);
    }

}
