/*
 * Reads the "data" string from the page's reply and passes it to
 * MeltaZaJsFunLoginConnected.handleConnected. It also passes the activity and the page URL
 * captured when the request was handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class LoginConnectedCallback extends BaseScript.ParamCallback<MeltaZaJsFunLoginConnected.Model> {

    private final Activity activity;
    private final String url;
    private final MeltaZaJsFunLoginConnected owner;

    public LoginConnectedCallback(MeltaZaJsFunLoginConnected owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunLoginConnected.Model> clazz, Activity realActivity, String url) {
        webRequestHandler.super(clazz);
        this.owner = owner;
        activity = realActivity;
        // The URL is the one the web view showed when the URI was handled, not the one it shows
        // when the reply arrives.
        this.url = url;
    }

    @Override
    public void notify(String value) {
        String data = null;
        try {
            JSONObject obj = new JSONObject(value);
            data = obj.optString("data");

        } catch (Exception e) {
            MeltaZaLog.warn(e.getMessage());
        }
        // This call sits outside the try, so it runs even when the reply is not valid JSON. Data
        // is then null, and handleConnected returns at once on its empty check.
        owner.handleConnected(activity, data, url);
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunLoginConnected.Model model) {
    }
}
