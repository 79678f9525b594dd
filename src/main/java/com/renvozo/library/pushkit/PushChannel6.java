/*
 * Sets up HMS push for channel 6. turnOnPush disables HMS auto-init, fetches a token with the app
 * id read from the configuration, uploads a non-empty token through PushHelper and marks the
 * channel on. turnOffPush only changes PushHelper's stored state, and isSupportPush reports true
 * for any context.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import g.l.a.d;
import lib.push.kit.PushHelper;
import util.trace.TracePool;

public class PushChannel6 {


    private HuaweiApiClient huaweiApiClient;

    private volatile static PushChannel6 instance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * once the outer null check fails.
     */
    public static PushChannel6 getInstance() {
        if (instance == null) {
            synchronized (PushChannel6.class) {
                if (instance == null) {
                    instance = new PushChannel6();
                }
            }
        }
        return instance;
    }


    public static void init(Bundle metaData) {
        boolean isDebug = metaData.getBoolean("debug");
        PushHelper.getLogger().info("HMS isDebuggable " + isDebug);
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public static void turnOffPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOff6 Context is null");
            return;
        }
        if (PushHelper.isPushOn(context, 6)) {
            PushHelper.getLogger().info("HMS turnOff");
            // No HMS SDK call is made here; only PushHelper's recorded state for channel 6
            // changes.
            PushHelper.setPushState(context, 6, false);
        }
    }


    public static void turnOnPush(Context context) {
        if (context == null) {
            PushHelper.getLogger().error("turnOn6 Context is null");
            TracePool.addMessage("Context_Null");
            return;
        }
        PushHelper.getLogger().info("HMS turnOn");
        // 关闭自动初始化，下面手动获取token
        if (HmsMessaging.getInstance(context).isAutoInitEnabled()) {
            HmsMessaging.getInstance(context).setAutoInitEnabled(false);
        }
        try {
            String appId = d.c().d().b("client/app_id");
            PushHelper.getLogger().trace("get appId from context:" + appId);
            // The token is returned directly here; an empty result is traced instead of uploaded.
            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            // 判断token是否为空
            PushHelper.getLogger().trace("get token:" + token);
            if (!TextUtils.isEmpty(token)) {
                PushHelper.getLogger().trace("sending token to server. token:" + token);
                PushHelper.uploadToken(context, token, 6);
            } else {
                TracePool.addMessage("hms token is : " + token);
            }
        } catch (ApiException e) {
            PushHelper.getLogger().error("huawei register", e);
            TracePool.addMessage(e.toString());
            TracePool.addMessage("Huawei_Excep");
        }
        // Runs even after an ApiException, so the channel is marked on whether or not a token was
        // obtained.
        PushHelper.setPushState(context, 6, true);
    }

}
