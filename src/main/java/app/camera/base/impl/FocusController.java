/*
 * Implements the focus host on top of BaseCameraImpl's camera: it starts autofocus with a timeout
 * fallback, writes focus and metering areas and the focus mode, and toggles the AE/AF lock. Its
 * parameter writes read fresh parameters through getCameraParameters and commit with
 * setParametersSafely while holding cameraImpl.cameraLock, the same lock SettingsBuilder uses. The
 * aeAfLocked flag it sets on cameraImpl also changes how SettingsBuilder writes focus modes.
 */
package app.camera.base.impl;

import android.hardware.Camera;
import android.text.TextUtils;

import app.camera.util2.CameraLog;

import camera.focus.FocusExposureHost;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对焦控制
 */
public class FocusController implements FocusExposureHost {
    /**
     * The pending AutoFocusTimeoutTask, or null; each new focus request removes the previous one
     * before posting its own.
     */
    public Runnable timeoutTask;
    public final BaseCameraImpl cameraImpl;

    public FocusController(BaseCameraImpl cameraImpl) {
        this.cameraImpl = cameraImpl;
    }

    /**
     * Calls the camera directly, so a camera must be open.
     */
    @Override
    public void cancelAutoFocus() {
        cameraImpl.camera.cancelAutoFocus();
    }

    @Override
    public void cancelFocusTrigger() {

    }

    /**
     * Starts one autofocus run: a fresh timeout is posted 3000 ms ahead on the camera handler,
     * then camera.autoFocus is called. The camera's answer through AutoFocusCallbackImpl, which
     * removes the timeout, or the timeout reporting success, completes the callback, whichever
     * comes first.
     */
    @Override
    public void setFocusCallback(FocusCallback languageCallback) {
        removeFocusTimeout();
        timeoutTask = new AutoFocusTimeoutTask(this, languageCallback);
        cameraImpl.getCameraHandler().postDelayed(timeoutTask, 3000);
        cameraImpl.camera.autoFocus(new AutoFocusCallbackImpl(this, languageCallback));
    }

    /**
     * Writes focus areas, metering areas and the focus mode as the support flags allow, then
     * commits. Returns false when parameters cannot be read or the commit fails. A null or empty
     * viewport list becomes null areas, and the focus mode follows the same AE/AF lock rule as
     * SettingsBuilder.
     */
    @Override
    public boolean applyFocusParameters(boolean set3AFocusAreas,
                                        boolean isFocusAreaSupported, List<ViewportInfo> focusViewportInfos,
                                        boolean isMeteringAreaSupported, List<ViewportInfo> meteringViewportInfos,
                                        boolean isAutoFocusRangeSupported, String focusMode) {
        synchronized (cameraImpl.cameraLock) {
            Camera.Parameters cameraParameters = cameraImpl.getCameraParameters();
            if (cameraParameters != null) {
                if (isFocusAreaSupported) {
                    cameraParameters.setFocusAreas(toFocusAreas(focusViewportInfos));
                }

                if (isMeteringAreaSupported) {
                    cameraParameters.setMeteringAreas(toFocusAreas(meteringViewportInfos));
                }
                if (isAutoFocusRangeSupported && !TextUtils.isEmpty(focusMode)) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(cameraImpl.tag, "ae af updateFocusAndExposureParameters set mode:" + focusMode + " isLocked:" + cameraImpl.aeAfLocked);
                    }
                    if (cameraImpl.aeAfLocked) {
                        if (cameraImpl.isAutoFocusSupported()) {
                            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                    } else {
                        cameraParameters.setFocusMode(focusMode);
                    }
                }

                return cameraImpl.setParametersSafely(cameraParameters);
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(cameraImpl.tag, "Failed to trigger auto focus for camera parameters is null.");
                }
            }
            return false;
        }
    }

    /**
     * Sets both lock flags and notifies listeners before touching the camera, so the notification
     * goes out even when parameters cannot be read. Locking sets auto-exposure lock and, where
     * supported, FOCUS_MODE_AUTO; unlocking puts back the focus mode recorded as current on the
     * camera config.
     */
    @Override
    public void lockAeAf(boolean lock) {
        synchronized (cameraImpl.cameraLock) {
            cameraImpl.aeAfLocked = lock;
            cameraImpl.meteringLocked = lock;

            cameraImpl.notifyStateChanged(lock);
            Camera.Parameters cameraParameters = cameraImpl.getCameraParameters();
            CameraConfig cameraConfig = cameraImpl.getCameraInfo();
            if (cameraParameters != null) {
                cameraParameters.setAutoExposureLock(lock);
                if (lock) {
                    if (cameraConfig.isAutoFocusLockSupported()) {
                        // lock的时候，采用auto模式
                        cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                } else {
                    String mode = cameraConfig.getCurrentFocusMode();
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(cameraImpl.tag, "ae af reset mode:" + mode);
                    }
                    cameraParameters.setFocusMode(mode);
                }

                boolean result = cameraImpl.setParametersSafely(cameraParameters);
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(cameraImpl.tag, "lock ae af, set value:" + lock + " result:" + result);
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(cameraImpl.tag, "Failed to set ae af for camera parameters is null.");
                }
            }
        }
    }

    @Override
    public CameraApi.AutoFocusListener getFocusManager() {
        return cameraImpl;
    }

    /**
     * Each viewport's bounds become the area's rect and its rotation is passed as the Camera.Area
     * weight argument; null or empty input returns null.
     */
    public final List<Camera.Area> toFocusAreas(List<ViewportInfo> focusViewportInfos) {
        if (focusViewportInfos == null || focusViewportInfos.isEmpty()) {
            return null;
        }

        List<Camera.Area> focusAreas = new ArrayList<>();
        for (ViewportInfo info : focusViewportInfos) {
            focusAreas.add(new Camera.Area(info.bounds, info.rotation));
        }
        return focusAreas;
    }

    /**
     * Removes the pending timeout from the camera handler, if any, and forgets it; calling it with
     * none posted does nothing.
     */
    public final void removeFocusTimeout() {
        if (timeoutTask != null) {
            cameraImpl.getCameraHandler().removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
    }
}
