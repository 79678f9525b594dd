/*
 * Receives vivo push callbacks. A notification click sends its skip content and params to
 * PushHelper.dispatchPushMessage under channel 9, and a newly received registration id is uploaded
 * for the same channel.
 */
package com.renvozo.library.pushkit;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import lib.push.kit.PushHelper;

public class VIVOReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        context = context.getApplicationContext();

        String message = upsNotificationMessage.getSkipContent();
        PushHelper.getLogger().info("vivo onNotificationClicked " + message);

        PushHelper.dispatchPushMessage(context, upsNotificationMessage.getSkipContent(), PushChannel9.CHANNEL_ID,
                true, true, upsNotificationMessage.getParams());

    }

    @Override
    public void onReceiveRegId(Context context, String regid) {
        PushHelper.getLogger().info("vivo onReceiveRegId " + regid);
        // Uploads the id without an empty check, unlike PushChannel9.turnOnPush, which skips empty
        // ids.
        PushHelper.uploadToken(context, regid, PushChannel9.CHANNEL_ID);
    }
}
