// Stand-in for the carrier one-tap login SDK (com.g.gysdk, not on Maven Central). There is no
// carrier here: init succeeds, and every pre-login and login answers that one-tap login is not
// available, so the login pages fall back to the SMS login.
package com.g.gysdk;

import android.content.Context;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public GYManager setDebug(boolean debug) {
        return this;
    }

    public void setChannel(String channel) {
    }

    public void init(Context context, GyCallBack callBack) {
        callBack.onSuccess(new GYResponse(0, "", null));
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void ePreLogin(int timeout, GyCallBack callBack) {
        callBack.onFailed(unavailable());
    }

    public void login(int timeout, Object config, GyCallBack callBack) {
        callBack.onFailed(unavailable());
    }

    private static GYResponse unavailable() {
        return new GYResponse(-1, "{\"errorCode\":-1,\"resultCode\":-1,\"resultMessage\":\"no carrier\"}", null);
    }
}
