/*
 * Forwards the camera's autofocus answer to the focus callback, first removing FocusController's
 * pending timeout task so that task does not also report a result for this request.
 */
package app.camera.base.impl;

import android.hardware.Camera;

import camera.focus.FocusExposureHost;

/**
 * 对焦回调
 */

public class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {
    public final FocusController controller;
    public final FocusExposureHost.FocusCallback callback;

    public AutoFocusCallbackImpl(FocusController controller, FocusExposureHost.FocusCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        controller.removeFocusTimeout();
        callback.onFocusComplete(success);
    }
}
