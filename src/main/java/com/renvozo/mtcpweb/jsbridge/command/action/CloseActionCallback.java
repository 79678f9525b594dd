/*
 * Receives the parameters a CloseActionCommand asked the page for and, when the event name is
 * non-empty and the WebView still exists, passes the page's current URL and that name to the
 * command's eventHandler.updateTitle.
 */
package com.renvozo.mtcpweb.jsbridge.command.action;

import android.text.TextUtils;

import app.webview.js.BaseScript;

public class CloseActionCallback extends BaseScript.ParamCallback<CloseActionCommand.Model> {

    private final CloseActionCommand owner;

    public CloseActionCallback(CloseActionCommand owner, Class<CloseActionCommand.Model> clazz) {
        // ParamCallback is an inner class of BaseScript, so owner.super(clazz) makes the command
        // its enclosing instance.
        owner.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(CloseActionCommand.Model model) {
        if (!TextUtils.isEmpty(model.eventName) && owner.getWebView() != null) {
            owner.eventHandler.updateTitle(owner.getWebView().getUrl(), model.eventName);
        }

    }

}
