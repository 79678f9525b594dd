/*
 * Forwards page timing marks to the web view's PathCallback. A type of start calls onSuccess with
 * the page id; any other type, including null, calls onFailure.
 */
package com.renvozo.webview.mtscript;

import com.renvozo.webview.core.CommonWebView;

import app.webview.callback.PathCallback;
import app.webview.js.BaseScript;

public class CountPageCallback extends BaseScript.ParamCallback<MTCommandCountPageScript.Model> {

    public final MTCommandCountPageScript script;
    public CountPageCallback(MTCommandCountPageScript script, Class<MTCommandCountPageScript.Model> clazz) {
        script.super(clazz);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandCountPageScript.Model model) {
        CommonWebView webView = script.getWebView();
        if(webView != null){
            PathCallback pathCallback = webView.getWebPageTimeEventListener();
            if(pathCallback != null){
                // Calling equals on the constant keeps a null type from throwing; a null type
                // simply goes to onFailure.
                if ("start".equals(model.type)) {
                    pathCallback.onSuccess(model.page_id);
                } else {
                    pathCallback.onFailure(model.page_id);
                }
            }
            // Posted whenever the web view exists, even with no PathCallback; with no web view the
            // page gets no reply.
            script.doJsPostMessage(script.getDefaultCmdJsPost());
        }
    }
}
