/*
 * Runs MeltaZaJsRelogin.doRelogin with the saved activity once the page's parameters arrive.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;
import com.renvozo.library.account.util.MeltaZaLog;

public class ReloginCallback extends BaseScript.ParamCallback<MeltaZaJsRelogin.Model> {

    private final Activity activity;
    private final MeltaZaJsRelogin relogin;

    public ReloginCallback(MeltaZaJsRelogin relogin, WebRequestHandler webRequestHandler, Class aClass, Activity activity) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.relogin = relogin;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(MeltaZaJsRelogin.Model data) {
        MeltaZaLog.debug("AccountRelogin onReceiveValue");
        // The model is never read, so a null model does not stop the relogin.
        relogin.doRelogin(activity);
    }
}
