/*
 * Applies a parsed share Model to the command's shareHelper.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import app.webview.js.BaseScript;

public class ShareConfigRequestCallback extends BaseScript.ParamCallback<ShareConfigCommand.Model> {

    private final ShareConfigCommand shareConfigCommand;

    public ShareConfigRequestCallback(ShareConfigCommand shareConfigCommand, Class<ShareConfigCommand.Model> clazz) {
        // Needed because ParamCallback is an inner class and must be bound to an enclosing command
        // instance.
        shareConfigCommand.super(clazz);
        this.shareConfigCommand = shareConfigCommand;
    }

    @Override
    public void onReceiveValue(ShareConfigCommand.Model model) {
        if (shareConfigCommand.shareHelper != null) {
            // Progress visibility always follows the switch. For example, enable 1 shows it and
            // saves the settings, while enable 0 hides it and leaves any earlier saved settings
            // untouched.
            boolean enable = model.enable == 1;
            shareConfigCommand.shareHelper.setProgressVisible(enable);
            if (enable) {
                shareConfigCommand.shareHelper.saveShareConfig(model.enable, model.link,
                        model.title, model.image, model.description, model.eventName);
            }
        }
    }
}
