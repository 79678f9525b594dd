/*
 * Receives the JSON reply a page sends to a storage-set request and takes the token from its
 * nested "value" object. It passes that token to the owning MeltaZaJsFunLocalstorageset, which
 * returns it to the calling activity and closes that activity. Parse failures are only logged, so
 * the activity stays open.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class LocalstorageSetCallback extends BaseScript.ParamCallback<MeltaZaJsFunLogin.Model> {

    private final Activity activity;
    private final CommonWebView view;
    private final MeltaZaJsFunLocalstorageset owner;

    public LocalstorageSetCallback(MeltaZaJsFunLocalstorageset owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunLogin.Model> clazz, Activity realActivity, CommonWebView webView) {
        // The qualified super call runs the ParamCallback constructor with webRequestHandler as
        // the enclosing instance, which ties this callback to that request.
        webRequestHandler.super(clazz);
        this.owner = owner;
        activity = realActivity;
        view = webView;
    }

    @Override
    public void notify(String value) {
        try {
            JSONObject obj = new JSONObject(value);
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("------" + obj);
            }
            // A missing "value" object throws and goes to the catch. A missing "token" inside it
            // gives an empty string rather than null.
            String token = obj.getJSONObject("value").optString("token");
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("------" + token);
            }
            owner.finishWithToken(activity, view, token);

        } catch (Exception e) {
            MeltaZaLog.warn(e.getMessage());
        }
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunLogin.Model model) {
    }
}
