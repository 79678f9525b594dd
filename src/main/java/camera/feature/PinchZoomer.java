/*
 * Turns pinch-scale gestures into camera zoom values and reports them to an optional ZoomListener.
 * onCameraSetup supplies the camera and its config and unblocks zooming. Preview errors and camera
 * close block it again, and releasing the preview forgets the last zoom applied. Each
 * onGestureScale derives a clamped target from the config's current zoom and applies it at most
 * once per 16 ms window. It notifies onZoomChanged only when setZoom succeeds. Both enable flags
 * must be true for scaling, or for the end-of-gesture request, to take effect.
 */
package camera.feature;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import graph.nodes.NodeServer;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.GestureListener;
import app.camera.util2.CameraLog;

public class PinchZoomer implements CameraSetupListener, GestureListener {

    public MTCamera camera;
    public CameraConfig params;

    /**
     * Uptime in milliseconds after which the next scale step may be applied; starting at 0 lets
     * the first step through.
     */
    public long nextUpdateTime = 0L;
    /**
     * Set after a preview error or camera close and cleared by onCameraSetup. While it is true,
     * scale steps compute a target but never call setZoom.
     */
    public boolean zoomBlocked = false;
    /**
     * Last zoom this class set successfully, or -1 when there has been none since construction or
     * the last preview release. It lets a step skip setZoom when the target has not changed.
     */
    public float currentZoom = -1.0f;

    /**
     * pinchZoomEnabled is switched by setPinchZoomEnabled, while gestureZoomEnabled has no setter
     * here. canZoom needs both to be true.
     */
    public boolean pinchZoomEnabled = true;
    public boolean gestureZoomEnabled = true;

    public ZoomListener listener;

    /**
     * When false, onGestureEnd refuses whenever the config reports FRONT_FACING.
     */
    public boolean frontFacingAllowed;

    /**
     * No listener, and front-facing zoom requests are refused.
     */
    public PinchZoomer() {
        this(null, false);
    }

    public PinchZoomer(ZoomListener listener) {
        this(listener, false);
    }

    public PinchZoomer(ZoomListener listener, boolean frontFacingAllowed) {
        this.listener = listener;
        this.frontFacingAllowed = frontFacingAllowed;
    }

    public boolean canZoom() {
        return pinchZoomEnabled && gestureZoomEnabled;
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onPreviewResumed() {
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onPreviewMessage(String message) {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewError(String error) {
        // Blocks setZoom until the next onCameraSetup.
        zoomBlocked = true;
    }

    @Override
    public void onCameraClosed() {
        zoomBlocked = true;
    }

    @Override
    public void onPreviewReleased() {
        // Reset to -1 so that the first scale after a new preview is not skipped as unchanged.
        currentZoom = -1f;
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig params) {
        // Must come before any scaling: while params is null, scale and gesture-end calls return
        // early.
        this.camera = camera;
        this.params = params;
        zoomBlocked = false;
    }

    @Override
    public void setServer(NodeServer server) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption newAspectRatio) {
    }

    @Override
    public void onPreviewSizeChanged(
            @NonNull AspectRatioOption oldAspectRatio, @NonNull AspectRatioOption newAspectRatio) {
    }

    @Override
    public void onGestureReset() {
        // Only notifies onZoomStarted; no zoom state is touched.
        if (listener != null) {
            listener.onZoomStarted();
        }
    }

    @Override
    public void onGestureScale(float scaleFactor) {
        // Each field is read once, so the whole step works on one camera and config pair.
        final MTCamera camera = this.camera;
        final CameraConfig params = this.params;
        // Scaling checks canZoom, so it is skipped when pinch or gesture zoom is turned off.
        if (!canZoom() || params == null || !params.isZoomSupported()) {
            return;
        }
        float maxZoom = params.getMaxZoom();
        float currentZoom = params.getZoom();
        float minZoom = params.getMinZoom();

        // 按缩放比例的平方计算目标值，并限制在 [minZoom, maxZoom] 内
        float newZoom = (currentZoom + 0.33f) * scaleFactor * scaleFactor - 0.33f;
        // Example: zoom 1.0 with scale 1.1 gives 1.33 × 1.21 − 0.33 ≈ 1.279. A scale of 1 leaves
        // the zoom unchanged, and a scale below 1 moves it toward minZoom.
        newZoom = newZoom < minZoom ? minZoom : newZoom;
        newZoom = newZoom > maxZoom ? maxZoom : newZoom;

        // 16ms 内最多更新一次
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime > nextUpdateTime) {
            boolean stateChanged = false;
            // The camera is not called when zoom is blocked, when the camera is closed, or when
            // the clamped target equals the last value applied, as when repeated scales stay
            // pinned at maxZoom.
            if (!zoomBlocked && camera.isCameraOpened() && this.currentZoom != newZoom) {
                boolean success = camera.setZoom(newZoom);
                // A failed setZoom leaves currentZoom as it was and sends no callback.
                if (success) {
                    this.currentZoom = newZoom;
                }
                stateChanged = success;
            }
            if (stateChanged && listener != null) {
                listener.onZoomChanged(newZoom);
            }
            // Set whenever the window opens, whether or not setZoom ran, so every step in the next
            // 16 ms is dropped.
            nextUpdateTime = currentTime + 16;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No raw touch handling; this always returns false.
        return false;
    }

    /**
     * Returns true and fires onZoomRequested when zoom is enabled and supported and the camera is
     * not front-facing, or frontFacingAllowed is set. A null facing counts as not front. Example:
     * FRONT_FACING with frontFacingAllowed false returns false. True is returned even when no
     * listener is set.
     */
    @Override
    public boolean onGestureEnd() {
        final CameraConfig params = this.params;
        if (canZoom() && params != null && params.isZoomSupported()) {
            if (!"FRONT_FACING".equals(params.getCameraFacing())
                    || frontFacingAllowed) {
                if (listener != null) {
                    listener.onZoomRequested();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * From here down to setPinchZoomEnabled, each callback does nothing, and each one that returns
     * a boolean returns false.
     */
    @Override
    public boolean onDown(MotionEvent touch) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent touch) {
    }

    @Override
    public boolean onLongPress(MotionEvent touch) {
        return false;
    }

    @Override
    public boolean onLongPressUp(MotionEvent touch) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent touch) {
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent touch) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent anchor, MotionEvent touch) {
        return false;
    }

    @Override
    public void onCancel(PointF start, MotionEvent cancel) {
    }

    @Override
    public boolean onScroll(MotionEvent anchor, MotionEvent touch, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent anchor, MotionEvent touch, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent anchor, MotionEvent touch, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent anchor, MotionEvent touch, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent anchor, MotionEvent touch, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent anchor, MotionEvent touch, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onMajorScroll(MotionEvent anchor, MotionEvent touch, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent tap, MotionEvent firstDown, MotionEvent split) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent touch) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent touch) {
        return false;
    }

    @Override
    public void onGestureStateChanged(MotionEvent anchor, MotionEvent touch, boolean isScrolling) {
    }

    public void setPinchZoomEnabled(boolean enabled) {
        // Logs only when the value changes, but always stores it.
        if (enabled != pinchZoomEnabled) {
            CameraLog.logVerbose("MTCameraZoomer", "setPinchZoomEnabled:" + enabled);
        }
        pinchZoomEnabled = enabled;
    }

    /**
     * Every call site checks for a null listener, so registering one is optional.
     */
    public interface ZoomListener {
        /**
         * Fired from onGestureReset.
         */
        void onZoomStarted();

        /**
         * 触发缩放时回调
         */
        void onZoomRequested();

        /**
         * 缩放值设置成功后回调
         */
        void onZoomChanged(float newZoom);

    }

}
