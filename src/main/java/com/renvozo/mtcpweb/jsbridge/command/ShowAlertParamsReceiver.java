/*
 * Builds and shows an AlertDialog from the page's Model, but only when the command's activity is
 * alive; otherwise it does nothing and no reply is sent. The negative, positive and neutral
 * buttons map to indexes 0, 1 and 2 for sendButtonIndex.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.image.util.ActivityUtils;
import app.webview.js.BaseScript;

public class ShowAlertParamsReceiver extends BaseScript.ParamCallback<ShowAlertCommand.Model> {
    private final ShowAlertCommand command;

    public ShowAlertParamsReceiver(ShowAlertCommand command, Class<ShowAlertCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(ShowAlertCommand.Model params) {
        // If the activity is no longer alive, the call returns silently and the page's callback is
        // never answered.
        if(ActivityUtils.isActivityAlive(command.getActivity())){
            new AlertDialog.Builder(command.getActivity())
                    .setTitle(params.title)
                    .setMessage(params.message)
                    .setNegativeButton(params.cancelTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            command.sendButtonIndex(0);
                        }
                    })
                    .setPositiveButton(params.sureTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            command.sendButtonIndex(1);

                        }
                    })
                    .setNeutralButton(params.otherTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            command.sendButtonIndex(2);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
