/*
 * Manages OPPO HeyTap push as channel 8. turnOnPush checks support, then posts a task to the main
 * thread. That task first initializes the SDK and a shared ICallBackResultService if needed, then
 * registers with the OPPO_APP_KEY and OPPO_APP_SECRET meta-data. After registering it runs any
 * notification-permission request queued earlier. The callback uploads the registration id on
 * success and traces errors, and PushHelper marks the channel on right after posting, before
 * registration has run.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import lib.push.kit.PushHelper;
import util.trace.TracePool;

public class PushChannel8 {

    public static final int CHANNEL_ID = 8;
    private final static String MLOG_TAG = "OPPO_Log";

    /**
     * Set to true only on the main thread, after register returns without a SecurityException;
     * volatile so requestNotificationPermission on other threads sees the change.
     */
    private static volatile boolean isRegistered = false;
    /**
     * Holds one permission request queued while not registered; a later call replaces it, so at
     * most one queued request runs after registration.
     */
    private static Runnable requestPermissionTask = null;
    /**
     * Created once by initCallback and reused by every later register call.
     */
    private static ICallBackResultService pushCallback;

    /**
     * Read by initCallback when it first initializes the SDK, so init must run before the first
     * turnOnPush for the flag to take effect.
     */
    private static boolean isDebug;

    public static void init(Bundle metaData) {
        isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().debug(MLOG_TAG, "OPPO Push isDebuggable " + isDebug);
    }

    private static void initCallback(final Context context) {
        // The null check makes HeytapPushManager.init run only on the first call, together with
        // creating the callback.
        if (pushCallback == null) {
            HeytapPushManager.init(context, isDebug);
            //通过接口回调来判断是否注册成功
            pushCallback = new ICallBackResultService() {
                @Override
                public void onGetPushStatus(final int code, int status) {

                }

                @Override
                public void onGetNotificationStatus(int code, int status) {
                    PushHelper.getLogger().debug(MLOG_TAG, "OPPO onGetNotificationStatus code=" + code + " status=" + status);
                }

                @Override
                public void onRegister(int code, String oppoRegId) {
                    PushHelper.getLogger().debug(MLOG_TAG, "OPPO onRegister code=" + code + " id=" + oppoRegId);
                    // Code 0 is treated as success; any other code is traced together with the id
                    // returned.
                    if (code == 0) {
                        PushHelper.uploadToken(context, oppoRegId, CHANNEL_ID);
                    } else {
                        TracePool.addMessage("OPPO responseCode " + code + ", " + oppoRegId);
                    }
                }

                @Override
                public void onUnRegister(int code) {
                    PushHelper.getLogger().debug(MLOG_TAG, "OPPO onUnregister " + code);
                }

                @Override
                public void onSetPushTime(int code, String s) {

                }

                @Override
                public void onError(int code, String message) {
                    TracePool.addMessage("code " + code + ", " + message);
                    PushHelper.getLogger().warn(MLOG_TAG, "OPPO Push onError " + code + ", " + message);
                }
            };
        }

    }

    public static boolean isSupportPush(Context context) {
        boolean support = HeytapPushManager.isSupportPush(context);
        PushHelper.getLogger().debug(MLOG_TAG, "isSupportPush " + support);
        return support;
    }

    public static boolean requestNotificationPermission(final Context context) {
        if (context == null) {
            PushHelper.getLogger().warn(MLOG_TAG, "requestNotificationPermission() Context is null");
            return false;
        }
        boolean isSupport = isSupportPush(context);
        PushHelper.getLogger().debug(MLOG_TAG, "OPPO requestNotificationPermission(): support:" + isSupport
                + ", sdk-version:" + HeytapPushManager.getSDKVersionName());
        if (!isSupport) {
            return false;
        }

        // Example: calling this before turnOnPush's posted task has run stores the request and
        // returns true; that task then runs it once, right after register succeeds.
        if (!isRegistered) {// 尚未注册时，待注册完成后再请求权限
            PushHelper.getLogger().warn(MLOG_TAG, "Had not registered!");
            requestPermissionTask = new Runnable() {
                @Override
                public void run() {
                    HeytapPushManager.requestNotificationPermission();
                }
            };
            // True means the request was queued or sent, not that permission was granted.
            return true;
        }
        HeytapPushManager.requestNotificationPermission();
        return true;
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().warn(MLOG_TAG, "turnOff8 Context is null");
            return;
        }
        // Unsupported devices skip both unregister and the state update.
        if (!isSupportPush(context)) {
            return;
        }
        if (PushHelper.isPushOn(context, CHANNEL_ID)) {
            PushHelper.getLogger().debug(MLOG_TAG, "OPPO Push Off");
            HeytapPushManager.unRegister();
            PushHelper.setPushState(context, CHANNEL_ID, false);
        }
    }


    public static void turnOnPush(final Context context) {
        if (context == null) {
            PushHelper.getLogger().warn(MLOG_TAG, "turnOn8 Context is null");
            return;
        }

        boolean isSupport = isSupportPush(context);
        PushHelper.getLogger().debug(MLOG_TAG, "OPPO Push On:" + isSupport + " " + HeytapPushManager.getSDKVersionName());
        if (!isSupport) {
            return;
        }
        final String appKey = PushHelper.getMetaString(context, "OPPO_APP_KEY");
        final String appSecret = PushHelper.getMetaString(context, "OPPO_APP_SECRET");

        // Registration is posted to the main looper, so it runs later even when turnOnPush itself
        // is called on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initCallback(context);
                /**注册接口*/
                try {
                    HeytapPushManager.register(context, appKey, appSecret, pushCallback);
                    isRegistered = true;
                    if (requestPermissionTask != null) {
                        requestPermissionTask.run();
                    }
                    // Cleared only on success; if register throws, a queued request is kept for a
                    // later successful register.
                    requestPermissionTask = null;

                } catch (SecurityException e) {
                    PushHelper.getLogger().error(MLOG_TAG, "oppo register", e);
                    TracePool.addMessage(e.toString());
                    TracePool.addMessage("Oppo_Excep");
                }
            }
        });

        // Runs before the posted task, so the channel is marked on even if registration later
        // fails with a SecurityException.
        PushHelper.setPushState(context, CHANNEL_ID, true);
    }

}
