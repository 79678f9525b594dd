/*
 * Applies the page's show/hide loading request. If the script still has an activity, the command
 * listener (when set) receives the show flag, and the default command reply is posted back.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;

import app.webview.js.BaseScript;

public class LoadingRequestCallback extends BaseScript.ParamCallback<MTCommandLoadingScript.Model> {
    private final MTCommandLoadingScript script;

    public LoadingRequestCallback(MTCommandLoadingScript script, Class<MTCommandLoadingScript.Model> modelClass) {
        script.super(modelClass);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandLoadingScript.Model model) {
        Activity activity = script.getActivity();
        // With no activity the request ends here, so the page receives no reply at all.
        if (activity == null) {
            return;
        }

        if (script.mCommandScriptListener != null) {
            script.mCommandScriptListener.setLoadingEnabled(activity, model.show);
        }

        script.doJsPostMessage(script.getDefaultCmdJsPost());
    }
}
