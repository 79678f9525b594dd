/*
 * Receives the page's parameters for DeviceInfoCommand and optionally shows a loading dialog. It
 * then requests the OAID asynchronously and ends in buildDeviceInfo. If the activity is null or
 * finishing it returns at once, and no reply is sent.
 */
package com.renvozo.finance.jsbridge;

import app.core.util.LoadingDialog2;
import app.core.util.OaidHelper;
import app.webview.js.BaseScript;

public class DeviceInfoLoader extends BaseScript.ParamCallback<DeviceInfoCommand.Model> {
    public final DeviceInfoCommand command;

    public DeviceInfoLoader(DeviceInfoCommand command, Class<DeviceInfoCommand.Model> cls) {
        command.super(cls);
        this.command = command;
    }

    private void onOaidReady(String oaid) {
        this.command.buildDeviceInfo(OaidHelper.fetchOaid(DeviceInfoCommand.currentActivity(this.command)));
    }

    @Override
    public void onReceiveValue(DeviceInfoCommand.Model model) {
        if (this.command.getActivity() == null || this.command.getActivity().isFinishing()) {
            return;
        }

        if (model.loading) {
            DeviceInfoCommand host = this.command;
            LoadingDialog2 loadingDialog = LoadingDialog2.create();
            loadingDialog.show(this.command.getActivity());
            // Stored on the command so that sendResult or onReset can dismiss it later.
            host.loader = loadingDialog;
        }

        // The completion callback onOaidReady leads to buildDeviceInfo, and that method sends the
        // reply.
        OaidHelper.requestOaid(DeviceInfoCommand.activityOf(this.command).getApplicationContext(), this::onOaidReady);
    }
}
