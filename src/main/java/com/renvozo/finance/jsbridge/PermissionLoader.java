/*
 * Forwards the page's id and permission names to GetPermissionCommand.requestPermissions. It does
 * nothing when the activity is null or finishing, and in that case no reply reaches the page.
 */
package com.renvozo.finance.jsbridge;

import android.text.TextUtils;

import app.webview.js.BaseScript;

public class PermissionLoader extends BaseScript.ParamCallback<GetPermissionCommand.Model> {

    public final GetPermissionCommand command;

    public PermissionLoader(GetPermissionCommand command, Class<GetPermissionCommand.Model> cls) {
        command.super(cls);
        this.command = command;
    }

    @Override
    public void onReceiveValue(GetPermissionCommand.Model model) {
        if (command.getActivity() == null || command.getActivity().isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(String.valueOf(model.id))) {
            return;
        }
        // The id is passed as the version argument of requestPermissions.
        command.requestPermissions(model.id, model.permissions);
    }
}
