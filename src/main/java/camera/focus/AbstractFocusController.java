/*
 * Tracks the camera, its capability config and a focus host, and turns focus, metering and
 * AE/AF-lock requests into calls on that host. onCameraSetup supplies the camera and config, and
 * onFocusAreaUpdated supplies the host and its AutoFocusListener. Both must arrive before the
 * methods that use them, because the host-based methods dereference host without a null check.
 * When the host reports that focus or metering parameters were applied, the areas are pushed to
 * every registered FocusExposureListener. Lock changes are posted to the camera's task queue, so
 * the lock flags are written from that thread.
 */
package camera.focus;

import android.graphics.Rect;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.base.impl.CameraApi.AutoFocusListener;
import media.camera.listener.CameraSetupListener;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;
import app.camera.util2.CameraLog;
import com.renvozo.library.media.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFocusController implements camera.focus.FocusExposureListener, CameraSetupListener {
    public MTCamera camera;
    public CameraConfig cameraCapabilities;
    /**
     * Plain ArrayList with no synchronization. notifyListeners iterates it, so listeners are best
     * added before notifications start.
     */
    public ArrayList<FocusExposureListener> listeners = new ArrayList<>();
    /**
     * onFocusStateChanged always writes focusTriggered and aeAfLocked together. isFocusOrLocked is true
     * if either one is set.
     */
    public volatile boolean focusTriggered;
    public volatile boolean aeAfLocked = false;
    /**
     * Written only through setExposureLocked and read by isExposureLocked. No other method here
     * consults it.
     */
    public volatile boolean meteringLocked = false;
    public FocusExposureHost host;
    /**
     * Cached copy of host.getFocusManager(), refreshed each time onFocusAreaUpdated runs. The
     * focus-manager methods below skip silently while it is null.
     */
    public AutoFocusListener focusManager;

    public abstract String getLogTag();

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig cameraConfig) {
        // Both fields stay set until onCameraClosed clears them. runOnCameraThread and
        // onFocusStateChanged do nothing while either is null.
        this.camera = camera;
        this.cameraCapabilities = cameraConfig;
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onPreviewPaused() {

    }

    @Override
    public void onPreviewResumed() {

    }

    @Override
    public void onPreviewReleased() {

    }

    @Override
    public void onCameraClosed() {
        camera = null;
        cameraCapabilities = null;
        // Sends null lists for both focus and metering, with both flags true. Every listener
        // therefore receives onFocusAreasChanged(null) and onMeteringAreasChanged(null) when the
        // camera goes away.
        notifyListeners(true, null, true, null);
    }

    @Override
    public void onFocusAreaUpdated(FocusExposureHost exposureHost) {
        this.host = exposureHost;
        // Called again whenever the host changes, so focusManager always follows the latest host.
        this.focusManager = this.host.getFocusManager();
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption aspectRatioOption) {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldSize, @NonNull AspectRatioOption newSize) {
    }

    public void cancelFocusTrigger() {
        host.cancelFocusTrigger();
    }

    public void cancelFocusManager() {
        if (focusManager != null) {
            // Passes the request on as onAutoFocusSuccess to the listener, which is the path
            // resumeFocusMode takes after a successful focus.
            focusManager.onAutoFocusSuccess();
        }
    }

    public void cancelAutoFocus() {
        host.cancelAutoFocus();
    }

    public void runOnCameraThread(Runnable runnable) {
        // Reads the field once into a local so a concurrent onCameraClosed cannot null it between
        // the check and getCameraHandler. When the camera or its handler is missing, the runnable
        // is dropped and only a log line marks the event.
        MTCamera mtCamera = this.camera;
        if (mtCamera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getLogTag(), "runOnCameraThread camera is null");
            }
            return;
        }
        Handler cameraHandler = mtCamera.getCameraHandler();
        if (cameraHandler == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(getLogTag(), "runOnCameraThread cameraHandler is null");
            }
            return;
        }
        cameraHandler.post(runnable);
    }

    public void pauseFocusManager() {
        if (focusManager != null) {
            // Signals onAutoFocusCanceled; resumeFocusManager below signals onAutoFocusFailed
            // instead.
            this.focusManager.onAutoFocusCanceled();
        }
    }

    public void resumeFocusManager() {
        if (focusManager != null) {
            this.focusManager.onAutoFocusFailed();
        }
    }

    public void setFocusManagerLock(boolean manualFocus) {
        if (focusManager != null) {
            this.focusManager.onAutoFocusChanged(manualFocus);
        }
    }

    public boolean applyFocusAndMetering(boolean doFocus, boolean hasFocusAreas,
                                         @Nullable List<ViewportInfo> focusAreas,
                                         boolean hasMeteringAreas,
                                         @Nullable List<ViewportInfo> meteringAreas,
                                         boolean switchFocusMode,
                                         String focusMode) {
        // The host decides whether the parameters took effect. Listeners hear about the areas only
        // when it returns true, and only for the kinds whose has flag is set. For example, a
        // metering-only call with hasFocusAreas false leaves onFocusAreasChanged untouched.
        boolean applied = host.applyFocusParameters(doFocus, hasFocusAreas, focusAreas,
                hasMeteringAreas, meteringAreas, switchFocusMode, focusMode);
        if (applied) {
            notifyListeners(hasFocusAreas, focusAreas, hasMeteringAreas, meteringAreas);
        }
        return applied;
    }

    public void notifyListeners(boolean notifyFocus, List<ViewportInfo> focusAreas, boolean notifyMetering, List<ViewportInfo> meteringAreas) {
        if (!listeners.isEmpty()) {
            // 通知监听器focus或metering的范围
            for (FocusExposureListener listener : listeners) {
                // Each listener gets its focus callback before its metering callback. A null list
                // is passed through unchanged.
                if (notifyFocus) {
                    listener.onFocusAreasChanged(focusAreas);
                }
                if (notifyMetering) {
                    listener.onMeteringAreasChanged(meteringAreas);
                }
            }
        }
    }

    /**
     * The parameter shadows the field.
     */
    public List<ViewportInfo> calculateMeteringAreas(int x, int y, Rect bounds, int width, int height, int degree, CameraConfig cameraCapabilities) {
        return cameraCapabilities.calculateAreas(x, y, bounds, width, height, degree);
    }

    @Override
    public void onFocusStateChanged(final boolean locked) {
        MTCamera mtCamera = camera;
        CameraConfig deviceConfig = cameraCapabilities;
        // Locals guard against onCameraClosed clearing the fields mid-check. Without a camera and
        // config no task is posted.
        if (mtCamera == null || deviceConfig == null) {
            return;
        }
        // Only AE-lock support gates the request; the AF-lock flag appears in the log line alone.
        if (!deviceConfig.isAeLockSupported()) {
            CameraLog.logVerbose(getLogTag(), "auto ae af lock not supported, isAeSupported:" + deviceConfig.isAeLockSupported() + " isAfSupported:" + deviceConfig.isAfLockSupported());
            return;
        }
        mtCamera.postCameraTask(new Runnable() {
            @Override
            public void run() {
                // Runs on the camera task. If both flags already equal the requested state, the
                // host is not called again, so repeated identical requests are cheap.
                if (locked == focusTriggered && locked == aeAfLocked) {
                    return;
                }
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(getLogTag(), "lock ae af:" + locked);
                }
                focusTriggered = locked;
                aeAfLocked = locked;
                // Flags are set before the host call, so isFocusOrLocked reflects the new state
                // even while lockAeAf is running.
                applyAeAfLock(locked);
            }
        });
    }

    public void applyAeAfLock(boolean lock) {
        host.lockAeAf(lock);
    }

    public boolean isFocusOrLocked() {
        return focusTriggered || isAeAfLocked();
    }

    public void addOnFocusExposureStateListener(FocusExposureListener listener) {
        listeners.add(listener);
    }

    public boolean isAeAfLocked() {
        return aeAfLocked;
    }

    public void requestFocusCallback(FocusExposureHost.FocusCallback focusCallback) {
        // Replaces whatever callback the host held. ManualFocusExposure registers one per
        // successful focus trigger.
        host.setFocusCallback(focusCallback);
    }

    public boolean isExposureLocked() {
        return meteringLocked;
    }

    @Override
    public void setExposureLocked(boolean locked) {
        meteringLocked = locked;
    }

    @Override
    public void onPreviewError(String event) {
    }

    @Override
    public void onPreviewMessage(String msg) {
    }

    public interface FocusExposureListener {
        void onMeteringAreasChanged(@Nullable List<ViewportInfo> areas);

        void onFocusAreasChanged(@Nullable List<ViewportInfo> areas);
    }

}
