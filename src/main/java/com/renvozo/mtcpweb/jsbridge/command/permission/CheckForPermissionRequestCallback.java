/*
 * Passes a parsed permission list to CheckForPermissionCommand.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import app.webview.js.BaseScript;

public class CheckForPermissionRequestCallback extends BaseScript.ParamCallback<CheckForPermissionCommand.Model> {

    private final CheckForPermissionCommand checkForPermissionCommand;

    public CheckForPermissionRequestCallback(CheckForPermissionCommand checkForPermissionCommand,
                                             Class<CheckForPermissionCommand.Model> clazz) {
        // Supplies the enclosing command instance that the inner ParamCallback superclass
        // requires.
        checkForPermissionCommand.super(clazz);
        this.checkForPermissionCommand = checkForPermissionCommand;
    }

    @Override
    public void onReceiveValue(CheckForPermissionCommand.Model model) {
        // The array is passed as is. A null array yields an empty map reply.
        checkForPermissionCommand.checkPermissionStates(model.permissions);
    }

}
