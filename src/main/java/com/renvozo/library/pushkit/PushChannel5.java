/*
 * Turns channel 5 on or off by forwarding to MTPushManager, passing the debug flag read in init
 * when turning on. Neither method records state in PushHelper, and a null context only logs an
 * error.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

import lib.push.kit.PushHelper;

public class PushChannel5 {


    /**
     * Stays false until init runs, so calling turnOnPush before init passes false.
     */
    private static boolean isDebug;

    public static void init(Bundle metaData) {
        isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().info("MTPush isDebuggable " + isDebug);
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOff5 Context is null");
            return;
        }
        MTPushManager.getInstance().notifyTurnOffPush(context);
    }

    public static void turnOnPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOn5 Context is null");
            return;
        }
        MTPushManager.getInstance().notifyTurnOnPush(context, isDebug);
    }


}
