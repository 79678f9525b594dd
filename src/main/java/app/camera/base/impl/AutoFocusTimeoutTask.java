/*
 * FocusController.setFocusCallback posts this on the camera handler with a 3000 ms delay. If it
 * runs before the camera answers, it completes the focus request with success = true.
 * AutoFocusCallbackImpl removes it when the camera answers first.
 */
package app.camera.base.impl;

import app.camera.util2.CameraLog;

import camera.focus.FocusExposureHost;

/**
 * Reports a successful focus when the camera has not answered in time.
 */
public class AutoFocusTimeoutTask implements Runnable {
    public final FocusController controller;
    public final FocusExposureHost.FocusCallback callback;

    public AutoFocusTimeoutTask(FocusController controller, FocusExposureHost.FocusCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(controller.cameraImpl.tag, "Execute custom autoFocus callback.");
        }
        callback.onFocusComplete(true);
    }
}
