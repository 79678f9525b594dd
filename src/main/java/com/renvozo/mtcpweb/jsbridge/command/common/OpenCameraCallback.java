/*
 * Logs the Model received for an OpenCameraCommand through its toString and forwards it to that
 * command's openCamera through dispatchModel.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import app.webview.js.BaseScript;
import app.webview.media.WebViewUtils;

public class OpenCameraCallback extends BaseScript.ParamCallback<OpenCameraCommand.Model> {

    private final OpenCameraCommand owner;

    public OpenCameraCallback(OpenCameraCommand owner, Class<OpenCameraCommand.Model> clazz) {
        owner.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(OpenCameraCommand.Model model) {
        WebViewUtils.logDebug("MTScript", "onReceiveValue: " + model);
        OpenCameraCommand.dispatchModel(owner, model);
    }

}
