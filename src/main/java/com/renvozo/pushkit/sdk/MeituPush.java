/*
 * Static entry points over the PushChannel2 and PushChannel5 to PushChannel10 classes. init stores
 * the application context and debug flag in PushEnvironment, which bindUid later reads, and passes
 * one shared meta-data Bundle to every channel class. turnOnPush starts PushChannel5 and then at
 * most one maker channel, which getManufacturerChannel picks by walking MANUFACTURERS through
 * isSupportPush and turnOn starts. bindUid and requestMsgClick send form-style bodies through
 * PushHelper.post.
 */
package com.renvozo.pushkit.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvozo.library.pushkit.PushChannel10;
import com.renvozo.library.pushkit.PushChannel2;
import com.renvozo.library.pushkit.PushChannel5;
import com.renvozo.library.pushkit.PushChannel6;
import com.renvozo.library.pushkit.PushChannel7;
import com.renvozo.library.pushkit.PushChannel8;
import com.renvozo.library.pushkit.PushChannel9;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import app.lib.push.PushEnvironment;
import lib.push.kit.PushHelper;

/**
 * The push kit's facade: starts the channels (the own channel and the device maker's one), binds
 * the logged-in user, reports clicks and asks for the notification permission.
 */
public final class MeituPush {

    /**
     * Order decides the result: getManufacturerChannel returns the first entry whose id
     * isSupportPush accepts, so HUA_WEI is tried before HONOR and MEI_ZU last.
     */
    private static final PushChannel[] MANUFACTURERS = {PushChannel.HUA_WEI, PushChannel.HONOR,
            PushChannel.XIAO_MI, PushChannel.OPPO, PushChannel.VIVO, PushChannel.MEI_ZU};

    private MeituPush() {
    }

    /** Hands each channel the app's meta-data (with the debug flag). */
    public static void init(Context context, boolean debug) {
        // The application context is kept instead of the caller's, so a passed Activity is not
        // held by the static PushEnvironment field.
        Context app = context.getApplicationContext();
        PushEnvironment.context = app;
        PushEnvironment.debug = debug;
        // A fresh Bundle collects the manifest meta-data, so the debug key added below goes into
        // this copy; the same instance then goes to all seven channel init calls.
        Bundle metaData = new Bundle();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data, or the lookup throws NameNotFoundException, the bundle
            // holds only the debug flag.
            if (info.metaData != null) metaData.putAll(info.metaData);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        metaData.putBoolean("debug", debug);
        PushChannel2.init(metaData);
        PushChannel5.init(metaData);
        PushChannel6.init(metaData);
        PushChannel7.init(metaData);
        PushChannel8.init(metaData);
        PushChannel9.init(metaData);
        PushChannel10.init(metaData);
    }

    /** Turns on the own channel and the first maker's channel that the device supports. */
    public static void turnOnPush(Context context) {
        // PushChannel5 is started unconditionally, matching isSupportPush, which answers true for
        // id 5 on any device.
        PushChannel5.turnOnPush(context);
        PushChannel channel = getManufacturerChannel(context);
        // NONE means no maker channel matched, so only PushChannel5 runs.
        if (channel != PushChannel.NONE) {
            turnOn(context, channel);
        }
    }

    public static PushChannel getManufacturerChannel(Context context) {
        for (PushChannel channel : MANUFACTURERS) {
            if (isSupportPush(context, channel.getPushChannelId())) return channel;
        }
        return PushChannel.NONE;
    }

    public static boolean isSupportPush(Context context, int channelId) {
        switch (channelId) {
            case 2:
                return PushChannel2.isSupportPush(context);
            case 5:
                return true;
            case 6:
                // Id 6 needs both the channel's own check and a Build.MANUFACTURER equal to the
                // literal in isHuawei, case ignored; a device from any other maker fails even when
                // the channel check passes.
                return PushChannel6.isSupportPush(context) && isHuawei();
            case 7:
                return PushChannel7.isSupportPush(context);
            case 8:
                return PushChannel8.isSupportPush(context);
            case 9:
                return PushChannel9.isSupportPush(context);
            case 10:
                return PushChannel10.isSupportPush(context);
            default:
                return false;
        }
    }

    private static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static void turnOn(Context context, PushChannel channel) {
        switch (channel) {
            case XIAO_MI:
                PushChannel2.turnOnPush(context);
                break;
            case HUA_WEI:
                // Only this case calls getInstance before turnOnPush; the returned instance is
                // dropped.
                PushChannel6.getInstance();
                PushChannel6.turnOnPush(context);
                break;
            case MEI_ZU:
                PushChannel7.turnOnPush(context);
                break;
            case OPPO:
                PushChannel8.turnOnPush(context);
                break;
            case VIVO:
                PushChannel9.turnOnPush(context);
                break;
            case HONOR:
                PushChannel10.turnOnPush(context);
                break;
            default:
                break;
        }
    }

    /** Binds the push tokens to a user; 0 unbinds (logout). */
    public static void bindUid(long uid) {
        // The context exists only after init. Before that, the call logs a warning and neither
        // stores the uid nor posts.
        Context context = PushEnvironment.context;
        if (context == null) {
            PushHelper.getLogger().warn("bindUid before init");
            return;
        }
        PushHelper.setUid(context, uid);
        // The token sent is always PushChannel5's (id 5), whatever maker channel is on; uid 42
        // gives a body of the form uid=42&token=<that token>.
        PushHelper.post("/push/bind", "uid=" + uid + "&token=" + PushHelper.getToken(context, 5));
    }

    /** Reports that a push was shown or opened. */
    public static void requestMsgClick(PushInfo pushInfo, PushChannel pushChannel) {
        if (pushInfo == null || pushChannel == null) return;
        // A null id is sent as empty text; for example, a push without an id on channel 7 gives
        // id=&channel=7.
        PushHelper.post("/push/click", "id=" + (pushInfo.id == null ? "" : pushInfo.id)
                + "&channel=" + pushChannel.getPushChannelId());
    }

    /** Asks the OPPO channel for the notification permission (true when the request was taken). */
    public static boolean requestNotificationPermission(Context context) {
        return PushChannel8.requestNotificationPermission(context);
    }
}
