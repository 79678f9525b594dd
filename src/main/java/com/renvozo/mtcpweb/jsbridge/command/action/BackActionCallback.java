/*
 * Receives the parameters a BackActionCommand asked the page for and, when the event name is
 * non-empty and the WebView still exists, passes the page's current URL and that name to the
 * command's eventHandler.showToast.
 */
package com.renvozo.mtcpweb.jsbridge.command.action;

import android.text.TextUtils;

import app.webview.js.BaseScript;

public class BackActionCallback extends BaseScript.ParamCallback<BackActionCommand.Model> {

    private final BackActionCommand owner;

    public BackActionCallback(BackActionCommand owner, Class<BackActionCommand.Model> clazz) {
        // ParamCallback is an inner class of BaseScript, so owner.super(clazz) makes the command
        // its enclosing instance.
        owner.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(BackActionCommand.Model model) {
        if (!TextUtils.isEmpty(model.eventName) && owner.getWebView() != null) {
            owner.eventHandler.showToast(owner.getWebView().getUrl(), model.eventName);
        }

    }

}
