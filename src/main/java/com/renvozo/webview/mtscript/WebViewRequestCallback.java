/*
 * Passes the parsed parameters back to the owning MTCommandOpenWebViewScript's openWebView. The
 * qualified super call binds this inner ParamCallback to that script instance.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

public class WebViewRequestCallback extends BaseScript.ParamCallback<MTCommandOpenWebViewScript.Model> {
    private final MTCommandOpenWebViewScript script;

    public WebViewRequestCallback(MTCommandOpenWebViewScript script, Class<MTCommandOpenWebViewScript.Model> aClass) {
        script.super(aClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandOpenWebViewScript.Model model) {
        script.openWebView(model);
    }
}
