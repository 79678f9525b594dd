/*
 * Passes the verification type from the parsed model to
 * MeltaZaJsSafetyVerified.postSafetyVerified, together with the activity kept at construction.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class SafetyVerifiedCallback extends BaseScript.ParamCallback<MeltaZaJsSafetyVerified.Model> {

    private final Activity activity;
    private final MeltaZaJsSafetyVerified verified;

    public SafetyVerifiedCallback(MeltaZaJsSafetyVerified verified, WebRequestHandler webRequestHandler, Class aClass, Activity activity) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.verified = verified;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(MeltaZaJsSafetyVerified.Model data) {
        // A null model posts nothing and leaves the activity open.
        if (data == null) {
            return;
        }
        verified.postSafetyVerified(activity, data.type);
    }
}
