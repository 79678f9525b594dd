/*
 * Forwards a parsed permission list to ApplyForPermissionCommand.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import app.webview.js.BaseScript;

public class ApplyForPermissionRequestCallback extends BaseScript.ParamCallback<ApplyForPermissionCommand.Model> {

    private final ApplyForPermissionCommand applyForPermissionCommand;

    public ApplyForPermissionRequestCallback(ApplyForPermissionCommand applyForPermissionCommand,
                                             Class<ApplyForPermissionCommand.Model> clazz) {
        // Binds the inner ParamCallback superclass to the command instance it belongs to.
        applyForPermissionCommand.super(clazz);
        this.applyForPermissionCommand = applyForPermissionCommand;
    }

    @Override
    public void onReceiveValue(ApplyForPermissionCommand.Model model) {
        // A null Model, null list or empty list is dropped without any reply to the page.
        if (model != null && model.getPermissions() != null && model.getPermissions().length != 0) {
            applyForPermissionCommand.requestPermissionsFor(model.permissions);
        }
    }

}
