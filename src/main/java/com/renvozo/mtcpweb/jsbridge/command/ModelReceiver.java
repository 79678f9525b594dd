/*
 * Logs the page's compression parameters and passes them to
 * CompressImageCommand.sendCompressedImage. The compression and the reply run on whichever thread
 * delivers this callback.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class ModelReceiver extends BaseScript.ParamCallback<CompressImageCommand.Model> {

    private final CompressImageCommand owner;

    public ModelReceiver(CompressImageCommand compressImageCommand, Class<CompressImageCommand.Model> modelClass) {
        // Qualified superclass constructor call that makes the command the enclosing instance of
        // ParamCallback.
        compressImageCommand.super(modelClass);
        this.owner = compressImageCommand;
    }

    @Override
    public void onReceiveValue(CompressImageCommand.Model model) {
        WebViewUtils.logDebug("CompressImageCommand", "onReceiveValue: " + model);
        this.owner.sendCompressedImage(model);
    }
}
