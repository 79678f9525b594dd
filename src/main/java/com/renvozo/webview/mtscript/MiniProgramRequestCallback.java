/*
 * Sends the page's mini-program request to a handler. The handler set on the script wins;
 * otherwise the script's getScriptHandler is used. With both a model and a handler,
 * openMiniProgram receives the activity, the web view and the model. Otherwise only a log line is
 * written and the page gets no reply.
 */
package com.renvozo.webview.mtscript;

import app.webview.callback.MiniProgramHandler;
import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class MiniProgramRequestCallback extends BaseScript.ParamCallback<MTCommandMiniProgramScript.Model> {
    private final MTCommandMiniProgramScript script;

    public MiniProgramRequestCallback(MTCommandMiniProgramScript script, Class<MTCommandMiniProgramScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandMiniProgramScript.Model model) {
        MiniProgramHandler scriptListener;
        if (MTCommandMiniProgramScript.getCustomScriptHandler(script) != null) {
            scriptListener = MTCommandMiniProgramScript.getCustomScriptHandler(script);
        } else {
            scriptListener = script.getScriptHandler();
        }
        if (model != null && scriptListener != null) {
            scriptListener.openMiniProgram(script.getActivity(), script.getWebView(), model);
            return;
        }
        WebViewUtils.logInfo("CommonWebView", "model or scriptListener == null when we received mini program script!");
    }
}
