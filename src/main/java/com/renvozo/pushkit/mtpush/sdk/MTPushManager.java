/*
 * A single shared instance turns channel 5 on or off. Turning on stores the state, then registers
 * with the push host in the background and uploads the token it returns. Turning off stores the
 * state and unregisters the saved token.
 */
package com.renvozo.pushkit.mtpush.sdk;

import android.content.Context;
import android.text.TextUtils;

import app.lib.push.PushEnvironment;
import lib.push.kit.PushHelper;

import org.json.JSONObject;

/**
 * The own push channel (5): registers the install with the push server, which hands out the
 * channel's token, and unregisters it.
 */
public final class MTPushManager {

    public static final int CHANNEL_ID = 5;
    private static final MTPushManager INSTANCE = new MTPushManager();

    public static MTPushManager getInstance() {
        return INSTANCE;
    }

    public void notifyTurnOnPush(final Context context, boolean debug) {
        final Context app = context.getApplicationContext();
        // Stored before the host check, so push counts as on even when no host is set and nothing
        // is registered.
        PushHelper.setPushState(app, CHANNEL_ID, true);
        final String host = PushEnvironment.host();
        if (TextUtils.isEmpty(host)) {
            PushHelper.getLogger().warn("MTPush: no push server set");
            return;
        }
        PushHelper.runInBackground(() -> {
            try {
                String answer = PushHelper.postNow(host + "/push/register",
                        "pkg=" + app.getPackageName() + "&debug=" + debug);
                // optString yields "" when the answer has no token key; a body that is not JSON
                // throws and is logged.
                String token = new JSONObject(answer).optString("token");
                PushHelper.uploadToken(app, token, CHANNEL_ID);
            } catch (Exception e) {
                PushHelper.getLogger().error("MTPush register", e);
            }
        });
    }

    public void notifyTurnOffPush(Context context) {
        Context app = context.getApplicationContext();
        PushHelper.setPushState(app, CHANNEL_ID, false);
        String token = PushHelper.getToken(app, CHANNEL_ID);
        // Unregisters only when a token was saved; the off state is stored either way.
        if (!TextUtils.isEmpty(token)) {
            PushHelper.post("/push/unregister", "token=" + token);
        }
    }
}
