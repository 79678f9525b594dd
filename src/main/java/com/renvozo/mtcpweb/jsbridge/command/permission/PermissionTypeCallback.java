/*
 * Turns the page's type parameter into a set of location permissions and passes it to the command.
 * A missing model reports status -1 and requests nothing.
 */
package com.renvozo.mtcpweb.jsbridge.command.permission;

import android.Manifest;

import app.webview.js.BaseScript;

public class PermissionTypeCallback extends BaseScript.ParamCallback<RequestLocationPermissionCommand.Model> {

    private final RequestLocationPermissionCommand command;

    public PermissionTypeCallback(RequestLocationPermissionCommand command, Class<RequestLocationPermissionCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(RequestLocationPermissionCommand.Model model) {
        if (model != null) {
            int type = model.type;
            // Type 1 asks for coarse, 2 for fine and 3 for both. Any other value, including 0,
            // falls back to coarse.
            if (type == 1) {
                RequestLocationPermissionCommand.requestPermissionsFor(command, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            } else if (type == 2) {
                RequestLocationPermissionCommand.requestPermissionsFor(command, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else if (type == 3) {
                RequestLocationPermissionCommand.requestPermissionsFor(command, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                RequestLocationPermissionCommand.requestPermissionsFor(command, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        } else {
            RequestLocationPermissionCommand.sendStatusOf(command, -1);
        }
    }
}
