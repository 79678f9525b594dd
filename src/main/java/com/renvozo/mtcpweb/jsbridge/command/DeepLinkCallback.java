/*
 * Receives the deep link from the page and tries to open it through DeepLinkCommand.openDeepLink
 * with the command's activity, then replies with result "true" or "false".
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.webview.js.BaseScript;

import java.util.HashMap;

public class DeepLinkCallback extends BaseScript.ParamCallback<DeepLinkCommand.Model> {

    private final DeepLinkCommand owner;

    public DeepLinkCallback(DeepLinkCommand deepLinkCommand, Class<DeepLinkCommand.Model> modelClass) {
        deepLinkCommand.super(modelClass);
        this.owner = deepLinkCommand;
    }

    @Override
    public void onReceiveValue(DeepLinkCommand.Model model) {
        boolean errcode = owner.openDeepLink(owner.activity2, model.getDeeplink());
        //返回给js的
        HashMap<String, String> paramsToWeb = new HashMap<>();
        paramsToWeb.put("result", String.valueOf(errcode));
        // The reply is sent whether or not the link opened.
        owner.postJs(owner.buildJs(paramsToWeb));
    }
}
