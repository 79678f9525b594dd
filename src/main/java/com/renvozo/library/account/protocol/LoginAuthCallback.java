/*
 * Takes the model parsed from the page's request and passes its type, action and cnMode unchanged
 * to MeltaZaJsFunLoginAuth.performLogin. A null model is ignored.
 */
package com.renvozo.library.account.protocol;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class LoginAuthCallback extends BaseScript.ParamCallback<MeltaZaJsFunLoginAuth.Model> {

    private final MeltaZaJsFunLoginAuth owner;

    public LoginAuthCallback(MeltaZaJsFunLoginAuth owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunLoginAuth.Model> clazz) {
        webRequestHandler.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunLoginAuth.Model value) {
        if (value == null) {
            return;
        }
        owner.performLogin(value.type, value.action, value.cnMode);
    }
}
