/*
 * Receives the parsed screenshot Model. It either reports success straight away or has the command
 * apply the window flag, depending on the global FeatureFlag from WebConfig.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import app.webbridge.FeatureFlag;
import app.webbridge.WebConfig;
import app.webview.js.BaseScript;

public class ScreenShotRequestCallback extends BaseScript.ParamCallback<ScreenShotCommand.Model> {

    private final ScreenShotCommand screenShotCommand;

    public ScreenShotRequestCallback(ScreenShotCommand screenShotCommand, Class<ScreenShotCommand.Model> clazz)    {
        // Qualified superclass constructor call: ParamCallback is an inner class, so the command
        // supplies its enclosing instance.
        screenShotCommand.super(clazz);
        this.screenShotCommand = screenShotCommand;
    }

    @Override
    public void onReceiveValue(ScreenShotCommand.Model model) {
        FeatureFlag flagChecker = WebConfig.getFlagChecker();
        // When a flag checker exists and is enabled, the page is told true and the window is left
        // unchanged. A null checker falls through to setWindowSecure.
        if (flagChecker != null && flagChecker.isEnabled()) {
            screenShotCommand.callbackResult(true, null);
        } else {
            screenShotCommand.setWindowSecure(screenShotCommand.activity3, model);
        }
    }
}
