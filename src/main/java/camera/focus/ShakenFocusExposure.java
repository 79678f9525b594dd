/*
 * Drives tap and face focus and metering on a camera, and returns the camera to its saved mode
 * after the phone shakes or a tracked face moves. Requests from onTouchMetering and onFaceMetering
 * are posted to the camera thread, turned into areas, and go through requestFocus and
 * startAutoFocus, whose callback lands in onAutoFocusComplete. Shared flags coordinate this.
 * focusInProgress blocks resets while a focus runs, and focusStable is set by cancelFocusManager
 * after a completed focus and cleared by resumeFocusMode. resetPending lets only one reset wait on
 * the camera thread. Shake detection runs from onPreviewPaused until onPreviewReleased or
 * onCameraClosed.
 */
package camera.focus;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.util2.CameraLog;
import app.camera.util2.ListUtils;
import app.sensor.shake.ShakeDetector;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;
import graph.nodes.NodeServer;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShakenFocusExposure extends AbstractFocusController implements FaceFocusExposure.FaceMoveListener {
    public ShakeDetector shakeDetector;
    public boolean previewing = false;
    /**
     * True from setFocusManagerLock until the focus callback finishes or the manager is paused;
     * shake and face-move resets are ignored meanwhile.
     */
    public boolean focusInProgress;
    /**
     * Set in startAutoFocus to whether focus areas were used, then passed to resumeFocusMode as
     * its continuousFocusSupported flag.
     */
    public boolean needMetering = true;
    /**
     * Value of config.getWhiteBalance() saved at the last startAutoFocus. Resets restore it, and
     * it is null after the camera closes.
     */
    public String focusMode;
    /**
     * Time of the last completed focus in milliseconds. The initial -1 makes the first
     * elapsed-time check huge, so it never blocks.
     */
    public long lastFocusTime = -1;

    /**
     * Written from the shake callback and the camera thread, hence volatile. focusStable allows
     * resets once a focus has settled, and resetPending marks a reset already posted.
     */
    public volatile boolean focusStable;
    public volatile boolean resetPending;

    /**
     * The callback holds this controller only weakly, so the detector's reference to the listener
     * does not keep the controller reachable.
     */
    public ShakeDetector.Listener shakeCallback = new ShakeCallback(this);

    public static class ShakeCallback implements ShakeDetector.Listener {

        public WeakReference<ShakenFocusExposure> controllerRef;

        public ShakeCallback(ShakenFocusExposure controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onShake(float diff) {
            // Null once the controller has been collected, in which case the shake is dropped.
            ShakenFocusExposure controller = controllerRef.get();
            if (null != controller) {
                controller.onPhoneShake(diff);
            }
        }

        @Override
        public void onStill() {

        }

    }

    public ShakenFocusExposure(Context context) {
        // Passes the application context so the detector does not hold a shorter-lived one.
        shakeDetector = new ShakeDetector(context.getApplicationContext(), shakeCallback);
        shakeDetector.setThreshold(0.299f);
    }

    @Override
    public void pauseFocusManager() {
        // Marks no focus as running, which lets shake and face-move resets through again.
        focusInProgress = false;
        super.pauseFocusManager();
    }

    @Override
    public void setFocusManagerLock(boolean exposureLocked) {
        // Flags a focus as running; onAutoFocusComplete clears it.
        focusInProgress = true;
        super.setFocusManagerLock(exposureLocked);
    }

    @Override
    public void cancelFocusManager() {
        super.cancelFocusManager();
        // Marks the focus as settled; onPhoneShake and onFaceMoved act only after this.
        focusStable = true;
    }

    @Override
    public String getLogTag() {
        return "ShakenClearFocusExposureOne";
    }

    @Override
    public void onPreviewPaused() {
        super.onPreviewPaused();
        // Sets previewing, without which requestFocus refuses to run, and starts listening for
        // shakes.
        previewing = true;
        startShakeDetection();
    }

    @Override
    public void setServer(NodeServer nodeServer) {

    }

    @Override
    public void onCameraClosed() {
        super.onCameraClosed();
        stopShakeDetection();
        // Returns each focus field to its initial value so the next camera starts fresh.
        focusMode = null;
        needMetering = true;
        focusStable = false;
        lastFocusTime = -1;
    }

    @Override
    public void onPreviewReleased() {
        super.onPreviewReleased();
        previewing = false;
        stopShakeDetection();
    }

    /**
     * Cancels a running focus and clears the in-progress flag; does nothing when no focus runs.
     */
    public final void resetFocusState() {
        if (focusInProgress) {
            cancelAutoFocus();
            pauseFocusManager();
        }
    }

    /**
     * Gates in order: a running focus, an unsettled focus, an already posted reset, or an AE/AF or
     * exposure lock each drops the shake. A weak shake below 0.799 within 2000 ms of the last
     * focus is dropped too. For example, 0.5 after 1500 ms is ignored, 0.5 after 2500 ms resets,
     * and 0.9 resets at any time.
     */
    public final void onPhoneShake(float motDiff) {
        if(focusInProgress) {
            return;
        }
        if (!focusStable) {
            return;
        }
        if (resetPending) {
            return;
        }
        if (isAeAfLocked() || isExposureLocked()) {
            return;
        }
        if (motDiff < 0.799f && System.currentTimeMillis() - lastFocusTime < 2000) {
            return;
        }
        if (motDiff > 0.799f) {
            CameraLog.logVerbose("ShakenClearFocusExposureOne", "onPhoneShakeCheckFocusState move threshold hard");
        }
        CameraLog.logVerbose("ShakenClearFocusExposureOne", "onPhoneShakeCheckFocusState reset " + motDiff);
        // Set before posting so that further shakes or face moves are dropped until the runnable
        // has run.
        resetPending = true;
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // State can change before the camera thread runs this, so the locks and the
                    // focus flag are checked again.
                    if (isAeAfLocked() || isExposureLocked() || focusInProgress) {
                        return;
                    }
                    resumeFocusMode(focusMode, needMetering);
                } finally {
                    resetPending = false;
                }
            }
        });
    }

    /**
     * Uses the same gates and reset path as onPhoneShake, but has no shake-size or time limit.
     */
    @Override
    public void onFaceMoved() {
        if (focusInProgress) {
            return;
        }
        if (!focusStable) {
            return;
        }
        if (resetPending) {
            return;
        }
        if (isAeAfLocked() || isExposureLocked()) {
            return;
        }
        CameraLog.logVerbose("ShakenClearFocusExposureOne", "reset auto focus on face move");
        resetPending = true;
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAeAfLocked() || isExposureLocked() || focusInProgress) {
                        return;
                    }
                    resumeFocusMode(focusMode, needMetering);
                } finally {
                    resetPending = false;
                }
            }
        });
    }

    /**
     * A success, or a config whose isVideoMode() is false, records the time and marks the focus
     * settled through cancelFocusManager. A failure with isVideoMode() true resumes the manager
     * instead and, in finally, restores previousMode. focusInProgress is cleared whether or not
     * those calls throw.
     */
    public final void onAutoFocusComplete(final CameraConfig config, final String previousMode, boolean success, boolean needFocusLock) {
        CameraLog.logVerbose("ShakenClearFocusExposureOne", "onAutoFocus callback " + success);
        try {
            if (success || !config.isVideoMode()) {
                lastFocusTime = System.currentTimeMillis();
                cancelFocusManager();
            } else {
                resumeFocusManager();
            }
            focusInProgress = false;
        } catch (Exception e) {
            focusInProgress = false;
            if (CameraLog.isEnabled()) {
                CameraLog.logException("ShakenClearFocusExposureOne", e);
            }
        } finally {
            // Runs even after an exception, so a failed focus still returns to the mode saved when
            // it started.
            if (!success && config.isVideoMode()) {
                resumeFocusMode(previousMode, needMetering);
            }
        }
    }

    public final void triggerAutoMetering(CameraConfig config, @Nullable List<ViewportInfo> meteringAreas) {
        // Metering is sent only when config.isVideoStabilizationSupported() is true and the list
        // is non-null.
        List<ViewportInfo> autoMeteringAreas = !config.isVideoStabilizationSupported() ? null : meteringAreas;
        if (autoMeteringAreas == null) {
            return;
        }
        try {
            // Only the metering flag and areas are set; focus areas and the mode switch are left
            // off.
            boolean requested = applyFocusAndMetering(false,
                    false, null,
                    true, autoMeteringAreas,
                    false, null);
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ShakenClearFocusExposureOne", "trigger auto metering is " + requested);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus areas are kept only when config.isVideoMode() is true. Metering areas are kept only
     * when nothing is focusing or locked and metering is supported. Any running focus is cancelled
     * first. If the parameters apply, the focus is flagged as running and onAutoFocusComplete
     * receives the result.
     */
    public final void startAutoFocus(final CameraConfig config, List<ViewportInfo> focusAreas, @Nullable
            List<ViewportInfo> meteringAreas, boolean needFocusLock) {
        final List<ViewportInfo> autoFocusAreas = config.isVideoMode() ? focusAreas : null;
        final List<ViewportInfo> autoMeteringAreas = (isFocusOrLocked() || !config.isVideoStabilizationSupported()) ? null : meteringAreas;
        final String whiteBalanceMode = config.getWhiteBalance();
        focusMode = whiteBalanceMode;
        List<String> flashModes = config.getSupportedFlashModes();
        // Switches to "auto" only if the current mode differs and "auto" appears in
        // config.getSupportedFlashModes(); with no focus areas the switch is dropped below.
        boolean needSwitchAuto = !"auto".equals(whiteBalanceMode) && ListUtils.contains("auto", flashModes);
        if (needSwitchAuto) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ShakenClearFocusExposureOne", "Switch to AUTO mode to trigger focus.");
            }
        }
        needSwitchAuto = autoFocusAreas == null ? false : needSwitchAuto;
        needMetering = autoFocusAreas != null;
        try {
            resetFocusState();
            boolean requested = applyFocusAndMetering(true,
                    autoFocusAreas != null, autoFocusAreas,
                    autoMeteringAreas != null, autoMeteringAreas,
                    needSwitchAuto, "auto");
            if (requested) {
                setFocusManagerLock(needFocusLock);
                requestFocusCallback(new FocusExposureHost.FocusCallback() {
                    @Override
                    public void onFocusComplete(boolean success) {
                        onAutoFocusComplete(config, whiteBalanceMode, success, needFocusLock);
                    }
                });
            } else if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ShakenClearFocusExposureOne", "Failed to trigger auto focus for unable to apply camera parameters.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("ShakenClearFocusExposureOne", "Failed to trigger auto focus: " + e.getMessage());
                }
                // On failure the trigger is cancelled. If the focus had been flagged as running,
                // the manager is resumed and the flag cleared so that later resets are not
                // blocked.
                cancelFocusTrigger();
                if (focusInProgress) {
                    resumeFocusManager();
                    focusInProgress = false;
                    cancelAutoFocus();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Cancels any autofocus, logging errors rather than rethrowing them, then clears focus and
     * metering areas by passing null lists. Nothing more happens without cameraCapabilities. The
     * mode is switched only when it is not "auto" and continuousFocusSupported is true, and focus
     * is enabled only when isVideoMode() and that flag both hold.
     */
    public final void resumeFocusMode(final String focusMode, boolean continuousFocusSupported) {
        try {
            cancelAutoFocus();
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException("ShakenClearFocusExposureOne", e);
            }
        }
        CameraConfig config = cameraCapabilities;
        if (config == null) {
            return;
        }
        boolean switchMode = !"auto".equals(focusMode) && continuousFocusSupported;
        boolean focusSupported = config.isVideoMode() && continuousFocusSupported;
        boolean meteringSupported = config.isVideoStabilizationSupported();
        boolean requested = applyFocusAndMetering(
                false, focusSupported, null,
                meteringSupported, null,
                switchMode, focusMode);
        if (requested) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ShakenClearFocusExposureOne", "Resume to " + focusMode + " mode and clear areas, " +
                        "focus and metering support : " + focusSupported + " " + meteringSupported + " " + continuousFocusSupported);
            }
        } else if (CameraLog.isEnabled()) {
            CameraLog.logInfo("ShakenClearFocusExposureOne", "Failed to resume to " + focusMode + " mode, focus and metering support : " +
                    "" + focusSupported + " " + meteringSupported + " " + continuousFocusSupported);
        }
        // Stays unsettled until the next focus completes, so shakes and face moves cannot start
        // another reset in the meantime.
        focusStable = false;
    }

    /**
     * Camera and config are captured and checked here; the work then runs on the camera thread,
     * where an AE/AF lock drops it. With reset, the metering areas are cleared if metering is
     * supported. Otherwise the touch is made relative to r and metered with a box of half w by
     * half h. For example, x=500 with r.left=100 gives viewX=400, and w=200 gives a half-width of
     * 100.
     */
    @Override
    public void onTouchMetering(int x, int y, final Rect r, final int w, final int h, final boolean reset) {
        final CameraConfig config = cameraCapabilities;
        final MTCamera mtCamera = camera;
        if (null == mtCamera || null == config) {
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (isAeAfLocked()) {
                    return;
                }
                if (reset) {
                    if (config.isVideoStabilizationSupported()) {
                        applyFocusAndMetering(false, false, null, true, null, false, null);
                    }
                } else {
                    // A touch while focusing or locked adds no metering area.
                    if (isFocusOrLocked()) {
                        return;
                    }
                    int viewX = x - r.left;
                    int viewY = y - r.top;
                    List<ViewportInfo> meteringArea = calculateMeteringAreas(viewX, viewY, r, w / 2, h / 2, 1, config);
                    triggerAutoMetering(config, meteringArea);
                }
            }
        });
    }

    /**
     * Focus uses a half-size box and metering a box 1.5 times larger: w=200 and h=300 give 100 by
     * 150 for focus and 150 by 225 for metering. Either list is null when its flag is false, and
     * unlockFocus is passed on as needFocusLock.
     */
    @Override
    public void onFaceMetering(final int x, final int y, final Rect r, final int w, final int h,
                               final boolean needsFocus, final boolean needsAe, final boolean unlockFocus) {
        MTCamera mtCamera = this.camera;
        final CameraConfig config = this.cameraCapabilities;
        if (config == null || mtCamera == null) {
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                int viewX = x - r.left;
                int viewY = y - r.top;
                int halfWidth = w / 2;
                int halfHeight = h / 2;
                List<ViewportInfo> focusArea = needsFocus ? calculateMeteringAreas(viewX, viewY, r, halfWidth, halfHeight, 1, config) : null;
                List<ViewportInfo> meteringArea = needsAe ? calculateMeteringAreas(viewX, viewY, r, (int) (halfWidth * 1.5f), (int) (halfHeight * 1.5f), 1, config) : null;
                requestFocus(focusArea, meteringArea, unlockFocus);
            }
        });
    }

    /**
     * Checks in order that preview is running, capabilities exist, focus or metering is supported,
     * a mode is set and AE/AF is not locked. Each failed check logs and returns without touching
     * the camera.
     */
    public final void requestFocus(List<ViewportInfo> focusArea, @Nullable List<ViewportInfo> meteringArea, boolean needFocusLock) {
        if (!previewing) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ShakenClearFocusExposureOne", "You must start preview before trigger focus.");
            }
            return;
        }
        CameraConfig config = cameraCapabilities;
        if (config == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("ShakenClearFocusExposureOne", "Opened camera info must not be null on auto focus.");
            }
            return;
        }
        if (!config.isVideoMode() && !config.isVideoStabilizationSupported()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("ShakenClearFocusExposureOne", "Camera device don't support focus or metering.");
            }
            return;
        }
        if (null == config.getWhiteBalance()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("ShakenClearFocusExposureOne", "Failed to auto focus for current focus mode is null.");
            }
            return;
        }
        if (isAeAfLocked()) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("ShakenClearFocusExposureOne", "Failed to auto focus for current ae af state has locked.");
            }
            return;
        }
        startAutoFocus(config, focusArea, meteringArea, needFocusLock);
    }

    //////////////////////////////
    /// Shaken Detection Methods///
    ////////////////////////////
    public final void startShakeDetection() {
        // Started from onPreviewPaused; stopShakeDetection is called on preview release and camera
        // close.
        shakeDetector.start();
    }

    public final void stopShakeDetection() {
        shakeDetector.stop();
    }

}
