/*
 * Receives proxy-request parameters for MTCommandRequestProxyScript. notify parses the raw JSON
 * string into a Model by hand and passes it to onReceiveValue, which logs it and forwards it to
 * startRequest through handleReceivedModel; a null string or unparsable JSON ends there with no
 * request and no reply.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

import org.json.JSONObject;

public class RequestCallback extends BaseScript.ParamCallback<MTCommandRequestProxyScript.Model> {
    private final MTCommandRequestProxyScript owner;

    public RequestCallback(MTCommandRequestProxyScript mtCommandRequestProxyScript, Class modelClass) {
        // ParamCallback is an inner class of BaseScript, so its constructor needs the owning
        // script as enclosing instance.
        mtCommandRequestProxyScript.super(modelClass);
        this.owner = mtCommandRequestProxyScript;
    }

    @Override
    public void onReceiveValue(MTCommandRequestProxyScript.Model m) {
        WebViewUtils.logDebug("CommonWebView[MTCommandRequestProxyScript]", "onReceiveValue:" + m);
        MTCommandRequestProxyScript.handleReceivedModel(owner, m);
    }

    @Override
    public void notify(String param) {
        if (param == null) {
            return;
        }
        MTCommandRequestProxyScript.Model model = new MTCommandRequestProxyScript.Model();

        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields "" for missing keys, so an absent url makes startRequest return
            // false; optBoolean yields false and optInt 0, which startRequest treats as no custom
            // timeout.
            model.data = jsonObject.optString("data");
            model.url = jsonObject.optString("url");
            model.cache_key = jsonObject.optString("cache_key");
            model.show_loading = jsonObject.optBoolean("show_loading");
            model.show_error = jsonObject.optBoolean("show_error");
            model.headers = jsonObject.optString("headers");
            model.timeoutInterval = jsonObject.optInt("timeoutInterval");
        } catch (Exception e) {
            WebViewUtils.logDebug("CommonWebView[MTCommandRequestProxyScript]", "notify parse error:" + e);
            return;
        }
        onReceiveValue(model);
    }
}
