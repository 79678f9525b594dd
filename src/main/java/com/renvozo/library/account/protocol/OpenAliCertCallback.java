/*
 * Reads the "data" string from the page's reply. It passes that string to
 * MeltaZaJsFunOpenAliCert.launchAliCert, together with the activity, web view and handler code
 * captured when the request was handled.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.webview.core.CommonWebView;

import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;

import org.json.JSONObject;

public class OpenAliCertCallback extends BaseScript.ParamCallback<MeltaZaJsFunOpenAliCert.Model> {

    private final Activity activity;
    private final CommonWebView view;
    private final String handler;
    private final MeltaZaJsFunOpenAliCert owner;

    public OpenAliCertCallback(MeltaZaJsFunOpenAliCert owner, WebRequestHandler webRequestHandler, Class<MeltaZaJsFunOpenAliCert.Model> clazz, Activity realActivity, CommonWebView webView, String handler) {
        webRequestHandler.super(clazz);
        this.owner = owner;
        activity = realActivity;
        view = webView;
        // The handler is the "handler" query parameter of the original URI, not a value from the
        // reply.
        this.handler = handler;
    }

    @Override
    public void notify(String value) {
        String data = null;
        try {
            JSONObject obj = new JSONObject(value);
            data = obj.optString("data");
        } catch (Exception e) {
            MeltaZaLog.warn(e.getMessage());
        } finally {
            MeltaZaLog.debug(">>> MeltaZaJsFunOpenAliCert[0x01] notify data:" + data);
            owner.launchAliCert(activity, view, handler, data);
        }
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunOpenAliCert.Model model) {
    }
}
