/*
 * Performs the deferred send for the register-response command. When the page answers, notify
 * ignores the reply and sends the stored registration data through the owning handler.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.webview.core.CommonWebView;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class RegisterResponseCallback extends BaseScript.ParamCallback<MeltaZaJsFunLogin.Model> {
    private final MeltaZaJsFunGetRegisterResponse response;
    private final Activity activity;
    private final CommonWebView view;

    public RegisterResponseCallback(MeltaZaJsFunGetRegisterResponse response, WebRequestHandler requestHandler
            , Class<MeltaZaJsFunLogin.Model> modelClass, Activity activity, CommonWebView view) {
        requestHandler.super(modelClass);
        this.response = response;
        this.activity = activity;
        this.view = view;
    }

    /**
     * The typed value is unused; only notify acts.
     */
    @Override
    public void onReceiveValue(MeltaZaJsFunLogin.Model model) {

    }

    @Override
    public void notify(String json) {
        // The json argument is not read. The response data and handler name come from static
        // fields of MeltaZaJsFunGetRegisterResponse.
        MeltaZaJsFunGetRegisterResponse.forwardRegisterResponse(response, activity, view);
    }
}
