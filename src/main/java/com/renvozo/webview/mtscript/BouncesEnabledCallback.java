/*
 * Receives the parsed parameters for MTCommandBouncesEnabledScript and passes the model's boolean
 * to the WebViewProtocol listener's setStatusBarVisible. It then answers the page with the default
 * reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;

import app.webview.callback.WebViewProtocol;
import app.webview.js.BaseScript;

public class BouncesEnabledCallback extends BaseScript.ParamCallback<MTCommandBouncesEnabledScript.Model> {

    public final MTCommandBouncesEnabledScript script;

    public BouncesEnabledCallback(MTCommandBouncesEnabledScript script, Class<MTCommandBouncesEnabledScript.Model> c) {
        // ParamCallback is an inner class of BaseScript, so it must be created with the script as
        // its enclosing instance.
        script.super(c);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandBouncesEnabledScript.Model bouncesEnabledModel) {
        Activity activity = script.getActivity();
        WebViewProtocol scriptListener = script.mCommandScriptListener;
        if (scriptListener != null && activity != null) {
            scriptListener.setStatusBarVisible(activity, bouncesEnabledModel.value);
        }
        // Sent even when the listener or the activity is missing, so the page always gets a reply.
        script.doJsPostMessage(script.getDefaultCmdJsPost());
    }
}
