/*
 * Static helpers for push channel 2 that check support, turn the channel on or off, clear its
 * notifications and optionally set up a debug logger. init must run before turnOnPush for that
 * logger to be registered, since turnOnPush reads the newLogger field that init sets. Turning on
 * uploads any registration id already held, then registers with the app id and key from
 * PushHelper. Turning on and off both record the result in PushHelper's per-channel state.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import lib.push.kit.PushHelper;
import g.u.a.a.a.a;
import g.u.c.a.g_2;
import g.u.c.a.m_2;

public class PushChannel2 {


    public static boolean isSupportPush(Context context) {
        return m_2.c0(context);
    }


    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOn2 Context is null");
            return;
        }
        // Off is skipped when PushHelper already marks channel 2 as off, so repeated calls change
        // nothing.
        if (PushHelper.isPushOn(context, 2)) {
            PushHelper.getLogger().info("XiaoMiPush Off");
            m_2.r(context);
            PushHelper.setPushState(context, 2, false);
        }
    }


    public static void turnOnPush(Context context) {

        if (context == null) {
            PushHelper.getLogger().error("turnOn2 Context is null");
            return;
        }

        if (newLogger != null) {
            g_2.c(context, newLogger);
        }

        String regId = m_2.C(context);
        PushHelper.getLogger().info("XiaoMiPush 3.6.18 On regId = " + regId);
        // An id already held is uploaded right away; an empty one is skipped, and the registration
        // call below still runs.
        if (!TextUtils.isEmpty(regId)) {
            PushHelper.uploadToken(context, regId, 2);
        }
        m_2.I(context, PushHelper.getXiaomiAppId(context), PushHelper.getXiaomiAppKey(context));
        m_2.s(context);

        PushHelper.setPushState(context, 2, true);
    }


    /**
     * Stays null unless init ran with the "debug" meta-data flag set to true.
     */
    private static a newLogger;

    public static void init(Bundle metaData) {
        boolean isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().info("XiaoMi Push isDebuggable " + isDebug);
        if (isDebug) {
            newLogger = new a() {
                @Override
                public void log(String s, Throwable throwable) {
                    android.util.Log.d("PushChannel2", s, throwable);
                }

                @Override
                public void log(String s) {
                    android.util.Log.d("PushChannel2", s);
                }

                public void setTag(String s) {
                }
            };
        }
    }

    public static void clearNotification(Context context) {
        PushHelper.getLogger().info("XiaoMiPush clearNotification");
        m_2.o(context);
    }
}
