package com.renvozo.mtcpweb.jsbridge.command.common;

import app.webview.js.BaseScript;
import lib.core.web.location.LocationHelper;
import lib.core.web.location.LocationResult;
import lib.core.web.util.callback.CallbackError;
import lib.core.web.util.callback.ResultCallback;

public class LocationModelCallback extends BaseScript.ParamCallback<LocationCommand.Model> {

    private final LocationCommand command;

    public LocationModelCallback(LocationCommand command, Class<LocationCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(LocationCommand.Model model) {
        // A missing or finishing activity gets no location request, and the page gets no reply.
        if (command.getActivity() == null || command.getActivity().isFinishing()) {
            return;
        }
        // An accuracy of 2 or lower asks for high accuracy. Any larger value asks for low
        // accuracy.
        boolean highAccuracy = model.accuracy <= 2;
        // Stored on the command before the request so onReset can remove it if the page goes
        // away first.
        LocationCommand.setLocationCallback(command, (ResultCallback<LocationResult>) (error, locationResult) -> onLocationResult(error, locationResult));
        LocationHelper.getInstance().requestLocation(command.getActivity(), highAccuracy, LocationCommand.getLocationCallback(command));
    }

    private void onLocationResult(CallbackError error, LocationResult locationResult) {
        command.replyLocation(locationResult);
        // Cleared after replying so onReset does not remove a callback that has already
        // finished.
        LocationCommand.setLocationCallback(command, null);
    }
}
