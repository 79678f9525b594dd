/*
 * Passes the type from the parsed MeltaZaJsSafetyVerified.Model to
 * MeltaZaJsSafetyVerifiySubmited.postSafetyVerifiySubmited, together with the activity kept at
 * construction.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

public class SafetyVerifiySubmitedCallback extends BaseScript.ParamCallback<MeltaZaJsSafetyVerified.Model> {

    private final Activity activity;
    private final MeltaZaJsSafetyVerifiySubmited submited;

    public SafetyVerifiySubmitedCallback(MeltaZaJsSafetyVerifiySubmited submited, WebRequestHandler webRequestHandler, Class aClass, Activity activity) {
        // The qualified super call binds the handler as the enclosing instance of this inner
        // ParamCallback.
        webRequestHandler.super(aClass);
        this.submited = submited;
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(MeltaZaJsSafetyVerified.Model data) {
        // A null model means no WeakActivityWithName is posted.
        if (data == null) {
            return;
        }
        submited.postSafetyVerifiySubmited(activity, data.type);
    }
}
