/*
 * Reads the url and display flags from the page's reply and passes them to
 * MeltaZaJsFunOpenWebView.openWebView, the same method the query-parameter path uses.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class OpenWebViewCallback extends BaseScript.ParamCallback<MeltaZaJsFunLogin.Model> {

    private final Activity activity;
    private final CommonWebView webView;
    private final MeltaZaJsFunOpenWebView owner;

    public OpenWebViewCallback(MeltaZaJsFunOpenWebView owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunLogin.Model> clazz, Activity realActivity, CommonWebView webView) {
        webRequestHandler.super(clazz);
        this.owner = owner;
        activity = realActivity;
        this.webView = webView;
    }

    @Override
    public void notify(String value) {
        try {
            JSONObject obj = new JSONObject(value);
            // Missing keys give an empty url and flags of 0. For example, a reply of {} reaches
            // openWebView with an empty URL on the non-local path.
            String url = obj.optString("url");
            int local = obj.optInt("local");
            int titleBar = obj.optInt("title_bar");
            int backingDispatch = obj.optInt("backing_dispatch");
            owner.openWebView(activity, webView, url, local, titleBar, backingDispatch);

        } catch (Exception e) {
            // Invalid JSON is only logged, and no page is opened.
            MeltaZaLog.warn(e.getMessage());
        }
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunLogin.Model model) {
    }
}
