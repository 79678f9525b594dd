/*
 * Parses the page's reply to a login request and passes its "switch" integer, with the stored
 * activity and web view, to MeltaZaJsFunLogin.finishLogin.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class LoginCallback extends BaseScript.ParamCallback<MeltaZaJsFunLogin.Model> {

    private final Activity activity;
    private final CommonWebView view;
    private final MeltaZaJsFunLogin owner;

    public LoginCallback(MeltaZaJsFunLogin owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunLogin.Model> clazz, Activity realActivity, CommonWebView webView) {
        webRequestHandler.super(clazz);
        this.owner = owner;
        activity = realActivity;
        view = webView;
    }

    @Override
    public void notify(String value) {
        try {
            JSONObject obj = new JSONObject(value);
            // optInt gives 0 when "switch" is absent or cannot be read as a number, so a reply of
            // {} still reaches finishLogin with 0.
            int loginSwitch = obj.optInt("switch");

            owner.finishLogin(activity, view, loginSwitch);
        } catch (Exception e) {
            MeltaZaLog.warn(e.getMessage());
        }
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunLogin.Model model) {
    }
}
