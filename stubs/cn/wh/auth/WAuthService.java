// Stand-in for the national cyber identity SDK (cn.wh.auth, not on Maven Central). Its identity
// app is not on this device, so no authorization starts and the page that asked closes.
package cn.wh.auth;

import android.app.Activity;

import cn.wh.auth.bean.WParams;

public class WAuthService {
    private final Activity activity;
    private final WParams params;

    public WAuthService(Activity activity, WParams params) {
        this.activity = activity;
        this.params = params;
    }

    /** Starts the identity app for the request; false, as there is none here. */
    public boolean getAuthFromIntent() {
        return false;
    }
}
