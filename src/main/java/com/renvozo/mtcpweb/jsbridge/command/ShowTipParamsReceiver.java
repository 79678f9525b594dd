/*
 * Forwards model.value to the command's tipHandler. The switch on model.type has only a default
 * branch, so every type leads to the same openPage call.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.webview.js.BaseScript;

public class ShowTipParamsReceiver extends BaseScript.ParamCallback<ShowTipCommand.Model> {
    private final ShowTipCommand command;

    public ShowTipParamsReceiver(ShowTipCommand command, Class<ShowTipCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(ShowTipCommand.Model model) {
        String handleTip = model.value;
        // type 目前不区分处理
        switch (model.type) {
            default:
                break;
        }
        command.tipHandler.openPage(handleTip);
    }
}
