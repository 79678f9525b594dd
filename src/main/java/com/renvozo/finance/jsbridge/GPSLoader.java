/*
 * Handles the page's parameters for GPSCommand. It returns early when the activity is null or
 * finishing, optionally shows a loading dialog, and then starts location. When forbid_auth is set
 * and neither fine nor coarse location permission is granted, it replies with failure code 6
 * instead of starting.
 */
package com.renvozo.finance.jsbridge;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.core.util.LoadingDialog2;
import app.webview.js.BaseScript;

public class GPSLoader extends BaseScript.ParamCallback<GPSCommand.Model> {

    public final GPSCommand command;

    public GPSLoader(GPSCommand command, Class<GPSCommand.Model> cls) {
        command.super(cls);
        this.command = command;
    }

    @Override
    public void onReceiveValue(GPSCommand.Model model) {
        if (this.command.getActivity() == null || this.command.getActivity().isFinishing()) {
            return;
        }
        if (model.loading) {
            GPSCommand host = this.command;
            LoadingDialog2 loadingDialog = LoadingDialog2.create();
            loadingDialog.show(this.command.getActivity());
            // Stored on the command so that stopLocation can dismiss it.
            host.loader = loadingDialog;
        }

        // Without forbid_auth, location starts whatever the current permission state is. With
        // forbid_auth, either granted permission is enough to start.
        if (!model.forbid_auth) {
            this.command.startLocation(model);
        } else if (ContextCompat.checkSelfPermission(command.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(command.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            this.command.sendResult(false, 6, "用户尚未授权，但是当前不授权终止", "MTCPLocationDomain");
        } else {
            this.command.startLocation(model);
        }
    }
}
