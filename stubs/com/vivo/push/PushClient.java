// Stand-in for the vivo push client: this is no vivo device, so push is unsupported and actions answer
// with the SDK's "not supported" state.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public final class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    static final int STATE_NOT_SUPPORTED = 101;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSupport() {
        return false;
    }

    public String getVersion() {
        return "0";
    }

    public String getRegId() {
        return "";
    }

    public void initialize() throws VivoPushException {
        throw new VivoPushException(STATE_NOT_SUPPORTED, "vivo push not supported");
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_SUPPORTED);
    }
}
