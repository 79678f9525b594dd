/*
 * Drives vivo push as channel 9 through PushClient. Turning on uploads any existing registration
 * id, initializes the client, then requests push on. Turning off sends the off request and clears
 * PushHelper's state if the channel was on. Both requests reuse one IPushActionListener, created
 * lazily, which traces any nonzero state code.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import lib.push.kit.PushHelper;
import util.trace.TracePool;

public class PushChannel9 {


    public static final int CHANNEL_ID = 9;

    /**
     * Filled by getListener on first use and returned on every later call.
     */
    public static IPushActionListener listener;

    public static void init(Bundle metaData) {
        boolean isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().info("vivo Push isDebuggable " + isDebug);
    }

    public static boolean isSupportPush(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOff9 Context is null");
            return;
        }
        if (PushHelper.isPushOn(context, CHANNEL_ID)) {
            PushHelper.getLogger().info("vivo Push Off");
            PushClient.getInstance(context).turnOffPush(getListener());
            PushHelper.setPushState(context, CHANNEL_ID, false);
        }
    }

    public static void turnOnPush(Context context) {

        if (context == null) {
            PushHelper.getLogger().error("turnOn9 Context is null");
            return;
        }
        String version = PushClient.getInstance(context).getVersion();
        PushHelper.getLogger().info("vivo Push On : " + version);

        String regId = PushClient.getInstance(context).getRegId();
        // The id read here is the one held before initialize; an empty id is not uploaded, and
        // VIVOReceiver.onReceiveRegId uploads ids delivered later.
        if (!TextUtils.isEmpty(regId)) {
            PushHelper.uploadToken(context, regId, CHANNEL_ID);
        }
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            TracePool.addMessage(e.getCode() + e.toString());
            PushHelper.getLogger().error("vivo Push init fail " + e);
        }

        // No PushHelper state is recorded here; the outcome is reported only through the
        // listener's state code.
        PushClient.getInstance(context).turnOnPush(getListener());
    }

    public static IPushActionListener getListener() {
        if (listener != null) {
            return listener;
        }
        listener = new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // 根据返回值判断是否成功，0代表成功
                if (state != 0) {
                    TracePool.addMessage("code " + state);
                }
                PushHelper.getLogger().info("vivo stateChanged=" + state);
            }
        };
        return listener;
    }

}
