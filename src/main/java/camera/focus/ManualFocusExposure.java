/*
 * Handles tap and face focus and metering requests by converting a point inside the preview bounds
 * into areas and applying them through the host on the camera thread. A focus trigger first
 * cancels any still-pending one and may switch the mode to "auto". It then records the request as
 * pending and registers a callback that, when focus completes, signals the focus manager and
 * restores the mode that was active before. focusPending ties these steps together:
 * setFocusManagerLock sets it, and pausing, completion and the failure path clear it. Touch
 * metering is skipped while AE/AF is locked, and a tap-metering area is also skipped while focus
 * is triggered.
 */
package camera.focus;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import graph.nodes.NodeServer;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;
import app.camera.util2.CameraLog;
import app.camera.util2.ListUtils;
import com.renvozo.library.media.camera.MTCamera;

import java.util.List;

/**
 * <p>
 * 手动对焦选择
 * <p>
 */
public class ManualFocusExposure extends AbstractFocusController {
    /**
     * True from a successful focus trigger until completion, cancellation or failure.
     * resumeFocusIfPending uses it to cancel the previous trigger before a new one starts.
     */
    public boolean focusPending;
    /**
     * Gates applyAutoFocus; cleared again when the preview is released.
     */
    public boolean previewStarted = false;

    @Override
    public void onPreviewStarted() {
        super.onPreviewStarted();
        previewStarted = true;
    }

    @Override
    public void setServer(NodeServer server) {
    }

    @Override
    public void onPreviewReleased() {
        super.onPreviewReleased();
        previewStarted = false;
    }

    @Override
    public void pauseFocusManager() {
        // Cleared before the base call, so resumeFocusIfPending will not cancel the same request
        // twice.
        focusPending = false;
        super.pauseFocusManager();
    }

    @Override
    public void setFocusManagerLock(boolean manualFocus) {
        focusPending = true;
        super.setFocusManagerLock(manualFocus);
    }

    /**
     * 如果当前有未完成的对焦请求，则取消自动对焦并重置focusManager状态
     */
    public final void resumeFocusIfPending() {
        // Order matters here: the host's auto focus is cancelled first, then the manager is told
        // about the cancel, and that call also clears focusPending.
        if (focusPending) {
            cancelAutoFocus();
            pauseFocusManager();
        }
    }

    @Override
    public void onTouchMetering(final int x, final int y, final Rect previewBoundsRect,
                                final int areaWidth, final int areaHeight, final boolean isAutoFocus) {
        MTCamera mtCamera = camera;
        if (mtCamera == null) {
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the camera thread, because onFocusStateChanged also writes the lock
                // flags on that thread.
                if (isAeAfLocked()) {
                    return;
                }
                if (isAutoFocus) {
                    // With isAutoFocus set, metering is sent with null areas. hasMeteringAreas is
                    // still true, so listeners get onMeteringAreasChanged(null).
                    applyAutoMetering(ManualFocusExposure.this, cameraCapabilities, null);
                } else if (!isFocusOrLocked()) {
                    // The touch point is made relative to the preview bounds' top-left, and the
                    // area sizes are halved. For example, a tap at (540, 1000) in bounds starting
                    // at (0, 200) with a 200×200 area becomes (540, 800) with half sizes 100×100.
                    List<ViewportInfo> viewportInfos = calculateMeteringAreas(x - previewBoundsRect.left, y - previewBoundsRect.top, previewBoundsRect, areaWidth / 2, areaHeight / 2, 1, cameraCapabilities);
                    applyAutoMetering(ManualFocusExposure.this, cameraCapabilities, viewportInfos);
                }
            }
        });
    }

    @Override
    public void onFaceMetering(final int x, final int y, final Rect previewBoundsRect, final int areaWidth, final int areaHeight, final boolean doAutoFocus, final boolean doMetering, final boolean lockState) {
        MTCamera mtCamera = camera;
        CameraConfig deviceConfig = cameraCapabilities;
        if (deviceConfig == null || mtCamera == null) {
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                int halfWidth = areaWidth / 2;
                int halfHeight = areaHeight / 2;
                List<ViewportInfo> afAreas = null;
                if (doAutoFocus) {
                    afAreas = calculateMeteringAreas(x - previewBoundsRect.left, y - previewBoundsRect.top, previewBoundsRect, halfWidth, halfHeight, 1, cameraCapabilities);
                }
                List<ViewportInfo> aeAreas = null;
                if (doMetering) {
                    // The metering box is 1.5 times the focus box. For a 200-wide area, focus uses
                    // a half width of 100 and metering uses (int)(100×1.5) = 150. Either list
                    // stays null when its flag is off.
                    aeAreas = calculateMeteringAreas(x - previewBoundsRect.left, y - previewBoundsRect.top, previewBoundsRect, (int) (halfWidth * 1.5f), (int) (halfHeight * 1.5f), 1, cameraCapabilities);
                }
                // lockState becomes manualFocus, which is forwarded to the focus manager through
                // setFocusManagerLock.
                applyAutoFocus(ManualFocusExposure.this, afAreas, aeAreas, lockState);
            }
        });
    }

    public final void triggerAutoMetering(CameraConfig deviceConfig, @Nullable List<ViewportInfo> meteringAreas) {
        boolean supportAdjustMetering = deviceConfig.isMeteringAreaSupported();
        List<ViewportInfo> adjustMeteringAreas = null;
        // When metering areas are unsupported, null is sent but hasMeteringAreas stays true. The
        // host still receives a metering update, and listeners get null.
        if (supportAdjustMetering) {
            adjustMeteringAreas = meteringAreas;
        }
        try {
            boolean needsUpdateConfig = applyFocusAndMetering(
                    false,
                    false,
                    null,
                    true,
                    adjustMeteringAreas,
                    false, null);
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("DefaultManualFocusExposure", "trigger auto metering is " + needsUpdateConfig);
            }
        } catch (Exception exception) {
            // A failure only prints the stack trace. No flags are touched, because a metering-only
            // request never sets focusPending.
            exception.printStackTrace();
        }
    }

    public final void doTriggerAutoFocus(CameraConfig deviceConfig,
                                         List<ViewportInfo> focusAreas,
                                         @Nullable List<ViewportInfo> meteringAreas,
                                         boolean manualFocus) {
        List<ViewportInfo> adjustFocusAreas = null;
        if (deviceConfig.isFocusAreaSupported()) {
            adjustFocusAreas = focusAreas;
        }
        List<ViewportInfo> adjustMeteringAreas = null;
        // Metering areas are sent only while neither a focus trigger nor the AE/AF lock is active.
        // Otherwise hasMeteringAreas is false and metering is left as it is.
        if (!isFocusOrLocked()) {
            boolean supportAdjustMetering = deviceConfig.isMeteringAreaSupported();
            if (supportAdjustMetering) {
                adjustMeteringAreas = meteringAreas;
            }
        }
        // Captured before any switch, so the completion callback can restore the mode that was
        // active before this trigger.
        final String currentFocusMode = deviceConfig.getCurrentFocusMode();
        List<String> supportedFocusModes = deviceConfig.getSupportedFocusModes();
        // For example, a current mode of "continuous-picture" with "auto" in the supported list
        // yields true. If "auto" is unsupported, the host is still asked for "auto" but with the
        // switch flag false.
        final boolean switchToAutoMode = !"auto".equals(currentFocusMode) &&
                ListUtils.contains("auto", supportedFocusModes);
        if (switchToAutoMode) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("DefaultManualFocusExposure", "Switch to AUTO mode to trigger focus.");
            }
        }

        try {
            // Cancels an earlier unfinished trigger before the new parameters are applied, so two
            // completion callbacks do not compete for focusPending.
            resumeFocusIfPending();
            boolean needsUpdateConfig = applyFocusAndMetering(
                    true,
                    adjustFocusAreas != null, adjustFocusAreas,
                    adjustMeteringAreas != null, adjustMeteringAreas,
                    switchToAutoMode, "auto");
            if (needsUpdateConfig) {
                // Sets focusPending. The callback registered next clears it again through
                // resumeFocusMode.
                setFocusManagerLock(manualFocus);
                requestFocusCallback(new FocusExposureHost.FocusCallback() {
                    @Override
                    public void onFocusComplete(boolean success) {
                        resumeFocusMode(deviceConfig, currentFocusMode, success, manualFocus);
                    }
                });
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("DefaultManualFocusExposure", "Failed to trigger auto focus " +
                            "for unable to apply camera parameters.");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("DefaultManualFocusExposure", "Failed to trigger auto focus: " +
                            ex.getMessage());
                }
                cancelFocusTrigger();
                // Only a request that had reached setFocusManagerLock is unwound: the manager gets
                // the failure signal, the flag is cleared and the host's auto focus is cancelled.
                if (focusPending) {
                    resumeFocusManager();
                    focusPending = false;
                    cancelAutoFocus();
                }
            } catch (Exception iex) {
                iex.printStackTrace();
            }
        }
    }

    public static void applyResumeFocusMode(ManualFocusExposure focusController, CameraConfig deviceConfig, String focusMode, boolean focusSuccess, boolean manualFocus) {
        focusController.resumeFocusMode(deviceConfig, focusMode, focusSuccess, manualFocus);
    }

    public final void resumeFocusMode(CameraConfig deviceConfig, String focusMode, boolean focusSuccess, boolean manualFocus) {
        try {
            // The finally block still runs after this return, so the mode restore below is
            // attempted even when the camera is gone.
            if (camera == null) {
                return;
            }
            // A successful focus, or a device without focus-area support, takes the success
            // signal. Otherwise the manager gets the failure signal.
            if (focusSuccess || !deviceConfig.isFocusAreaSupported()) {
                cancelFocusManager();
            } else {
                resumeFocusManager();
            }
            focusPending = false;
        } catch (Exception ex) {
            focusPending = false;
            if (CameraLog.isEnabled()) {
                CameraLog.logException("DefaultManualFocusExposure", ex);
            }
        } finally {
            // Nothing is restored when the mode saved before the trigger was already "auto".
            // Otherwise the host switches back to that mode, with no focus or metering areas and
            // no trigger, and listeners are not notified.
            if (!"auto".equals(focusMode)) {
                if (applyFocusAndMetering(
                        false,
                        false, null,
                        false, null,
                        true, focusMode)) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose("DefaultManualFocusExposure", "Resume to " + focusMode + " mode and clear areas.");
                    }
                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo("DefaultManualFocusExposure", "Failed to resume to " + focusMode + " mode.");
                    }
                }
            }
        }
    }

    public final void applyAutoFocus(List<ViewportInfo> focusAreas, @Nullable List<ViewportInfo> meteringAreas, boolean manualFocus) {
        if (!previewStarted) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("DefaultManualFocusExposure", "You must start preview before trigger focus.");
            }
            return;
        }
        if (cameraCapabilities == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("DefaultManualFocusExposure", "Opened camera info must not be null on auto focus.");
            }
            return;
        }
        // Either capability is enough, because doTriggerAutoFocus drops whichever kind of area the
        // device cannot use.
        if (cameraCapabilities.isFocusAreaSupported() || cameraCapabilities.isMeteringAreaSupported()) {
            String focusMode = cameraCapabilities.getCurrentFocusMode();
            if (focusMode != null) {
                // While AE/AF is locked, focus requests are ignored rather than queued.
                if (!isAeAfLocked()) {
                    doTriggerAutoFocus(cameraCapabilities, focusAreas, meteringAreas, manualFocus);
                } else {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logWarn("DefaultManualFocusExposure", "Failed to auto focus for current ae af state has locked.");
                    }
                }
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logWarn("DefaultManualFocusExposure", "Failed to auto focus for current focus mode is null.");
                }
            }
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("DefaultManualFocusExposure", "Camera device don't support focus or metering.");
            }
        }
    }

    @Override
    public String getLogTag() {
        return "DefaultManualFocusExposure";
    }

    /**
     * Static entry point used by the camera-thread runnables above, taking the controller
     * explicitly.
     */
    public static void applyAutoMetering(ManualFocusExposure focusController, CameraConfig deviceConfig, List<ViewportInfo> meteringAreas) {
        focusController.triggerAutoMetering(deviceConfig, meteringAreas);
    }

    public static void applyAutoFocus(ManualFocusExposure focusController, List<ViewportInfo> focusAreas, List<ViewportInfo> meteringAreas, boolean autoAFLock) {
        focusController.applyAutoFocus(focusAreas, meteringAreas, autoAFLock);
    }
}
