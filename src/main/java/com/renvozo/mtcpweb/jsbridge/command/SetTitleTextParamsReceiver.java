/*
 * Passes title content to the command's titleTextHandler. An empty string is still passed on,
 * while null content is dropped, and the page gets no reply either way.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.webview.js.BaseScript;

public class SetTitleTextParamsReceiver extends BaseScript.ParamCallback<SetTitleTextCommand.Model> {
    private final SetTitleTextCommand command;

    public SetTitleTextParamsReceiver(SetTitleTextCommand command, Class<SetTitleTextCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(SetTitleTextCommand.Model model) {
        if (model.content != null) {
            command.titleTextHandler.onPopupResult(model.content);

        }
    }
}
