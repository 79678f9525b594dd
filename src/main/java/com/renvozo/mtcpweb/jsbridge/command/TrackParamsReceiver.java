/*
 * Hands the page's event to WebConfig.dispatchEvent and replies to the page with the returned
 * value as a status string. On KitKat and later the reply goes through evaluateJs; on older
 * versions it goes through postJs. Exceptions are caught and printed, which leaves the page
 * without a reply.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.os.Build;

import app.webbridge.WebConfig;
import app.jsbridge.dispatch.JsScripts;
import app.webview.js.BaseScript;

import java.util.HashMap;

public class TrackParamsReceiver extends BaseScript.ParamCallback<TrackCommand.Model> {
    private final TrackCommand command;

    public TrackParamsReceiver(TrackCommand command, Class<TrackCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(TrackCommand.Model model) {
        try {
            final HashMap<String, Object> params = new HashMap<>();
            // Concatenating with "" turns whatever dispatchEvent returns into its string form
            // before it is posted.
            params.put("status", WebConfig.dispatchEvent(model.eventName, model.eventType, model.map) + "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                command.evaluateJs(JsScripts.buildPostMessage(command.getHandlerCode(), params));
            } else {
                command.postJs(JsScripts.buildPostMessage(command.getHandlerCode(), params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
