/*
 * Forwards the page's loading text to the command's handler, then always posts a reply built by
 * buildJs(null). The page therefore gets an answer even when the text is empty or null and nothing
 * changes.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.image.util.StringUtils;
import app.webview.js.BaseScript;

public class SetLoadingTextParamsReceiver extends BaseScript.ParamCallback<SetLoadingTextCommand.Model> {
    private final SetLoadingTextCommand command;

    public SetLoadingTextParamsReceiver(SetLoadingTextCommand command, Class<SetLoadingTextCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(SetLoadingTextCommand.Model model) {
        if (!StringUtils.isEmptyOrNull(model.text)) {
            command.loadingTextHandler.onCommandResult(model.text);
        }
        command.postJs(command.buildJs(null));
    }
}
