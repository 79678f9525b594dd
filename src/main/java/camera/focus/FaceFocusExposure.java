/*
 * Watches single-face detections and, once a face has held still long enough, measures the
 * brightness of the face region in the latest frame. When that brightness falls outside a
 * configured range, it asks the focus manager to meter on the face. The camera, the preview and
 * metering rectangles, the frame buffer and the lock and focus flags arrive through the listener
 * callbacks and are kept in fields that onFaceDetected reads. A face rectangle in unit coordinates
 * is rotated and scaled into preview pixels before it is handed to focusAt. When a face that
 * triggered metering later moves far, a registered FaceMoveListener is notified.
 */
package camera.focus;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.util2.CameraLog;
import app.camera.util2.MatrixUtils;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.ViewportInfo;
import focus.FocusManager;
import graph.nodes.NodeServer;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.FrameState;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.MetadataListener;
import media.camera.listener.RectCallbackListener;
import media.camera.listener.RectChangeListener;

import java.util.List;

public class FaceFocusExposure implements RectChangeListener, MetadataListener, AbstractFocusController.FocusExposureListener, CameraSetupListener, FocusExposureListener, RectCallbackListener {
    /**
     * Counts consecutive onFaceDetected calls in which the face stayed within 0.02 of its previous
     * left and top. It drops to 0 on any larger jump or on an ineligible detection.
     */
    public int stableFrameCount = 0;
    public boolean hasMeteringArea = false;
    /**
     * Inclusive bounds of acceptable face brightness. With the defaults, a reading of 69 or 181
     * triggers metering, and 70 to 180 does not.
     */
    public int brightnessMin = 70;
    public int brightnessMax = 180;

    /**
     * Measures the brightness of rect within a frame; calculateBrightness passes the frame width
     * as both dataWidth and rowStride.
     */
    public interface BrightnessCalculator {
        int computeBrightness(byte[] data, int dataWidth, int dataHeight, int rowStride, RectF rect);
    }

    public BrightnessCalculator brightnessCalculator;
    public ByteFrame frameData;
    /**
     * Both rectangles are copied in by onRectsChanged. previewRect is the pixel space mapToPreview
     * maps into, and an empty meteringRect makes onFaceDetected return early.
     */
    public Rect meteringRect = new Rect();
    public Rect previewRect = new Rect();
    public RectF faceRect = new RectF();

    /**
     * 相机目标旋转角度
     */
    public int sensorOrientation;
    public FocusManager controller;
    public MTCamera camera;
    public final RectF mappedRect = new RectF();
    /**
     * Face rectangle from the previous eligible detection, used as the reference for the 0.02
     * stillness test; null starts a new run.
     */
    public RectF stableFaceRect;
    /**
     * Set when automatic metering fires. Only then does a large face move notify moveListener, and
     * it is cleared when the metering areas become empty.
     */
    public boolean meteringTriggered = false;
    public boolean meteringEnabled = true;
    public boolean focusing;
    public boolean focusActive;
    /**
     * Created once and reused by mapToPreview, which resets it before each use.
     */
    public Matrix matrix;
    public boolean exposureLocked;
    public boolean faceMoved = false;
    public int stableFrameThreshold = 24;

    /**
     * Baseline for the coarser 0.2 move test in checkFaceMove. Unlike stableFaceRect, it is not
     * replaced each frame, so slow drift adds up until it crosses the threshold.
     */
    public RectF lastFaceRect;

    public void setBrightnessRange(int min, int max) {
        brightnessMin = min;
        brightnessMax = max;
    }

    @Override
    public void onFocusStateChanged(boolean focusing) {
        // Both flags are kept equal here; onFaceDetected bails out when either is true.
        this.focusing = focusing;
        this.focusActive = focusing;
    }

    public void setFaceMoveListener(FaceMoveListener listener) {
        this.moveListener = listener;
    }

    public FaceMoveListener moveListener;

    public interface FaceMoveListener {
        void onFaceMoved();
    }

    public FaceFocusExposure(FocusManager controller, BrightnessCalculator calculator) {
        this.controller = controller;
        this.brightnessCalculator = calculator;
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption previewSize, @NonNull AspectRatioOption pictureSize) {
    }

    @Override
    public void setServer(NodeServer nodeServer) {
    }

    @Override
    public void onLegacyEventA() {
    }

    @Override
    public void onCameraClosed() {
        // Without a camera, triggerFaceMetering returns at once until onCameraSetup supplies a new
        // one.
        camera = null;
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig config) {
        this.camera = camera;
    }

    @Override
    public void onLegacyEventB() {
    }

    @Override
    public void onPreviewStarted() {
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onMeteringAreasChanged(@androidx.annotation.Nullable List<ViewportInfo> areas) {
        // A null or empty list means no metering area is set. This re-enables automatic face
        // metering and forgets any earlier trigger, so face moves stop notifying.
        hasMeteringArea = areas != null && !areas.isEmpty();
        if (!hasMeteringArea) {
            meteringTriggered = false;
        }
        CameraLog.logVerbose("FaceFocusExposure", "onMeteringAreaSet " + hasMeteringArea);
    }

    @Override
    public void onFocusAreasChanged(@androidx.annotation.Nullable List<ViewportInfo> areas) {
    }

    @Override
    public void onRectCallback(RectF displayArea, Rect surfaceRect, AspectRatioOption ratio) {
        faceRect.set(displayArea);
    }

    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewResumed() {
    }

    @Override
    public void onPreviewError(String message) {
        camera = null;
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption size) {
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onPreviewReady() {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onPreviewMessage(String message) {
    }

    @Override
    public void onPreviewReleased() {
    }

    /**
     * Needs a listener. The first rect becomes the baseline, and a later rect whose left or top
     * differs from it by more than 0.2 clears the baseline and, if metering was triggered, calls
     * onFaceMoved. Example: a baseline left of 0.30 and a new left of 0.55 differ by 0.25, which
     * is over 0.2, so it fires, and the next call sets a fresh baseline.
     */
    public final void checkFaceMove(RectF newRect) {
        if (moveListener == null) {
            return;
        }
        if (lastFaceRect == null) {
            lastFaceRect = newRect;
        } else {
            if (Math.abs(newRect.left - lastFaceRect.left) > 0.2f || Math.abs(newRect.top - lastFaceRect.top) > 0.2f) {
                lastFaceRect = null;
                if (meteringTriggered) {
                    if (moveListener != null) {
                        moveListener.onFaceMoved();
                    }
                }
            }
        }
    }

    public void onFaceDetected(int faceCount, RectF faceRect, RectF smoothedFaceRect) {
        // No face, more than one face, a running focus or a locked exposure ends the current
        // stillness run and both move baselines.
        if (faceRect == null || faceCount == 0 || faceCount > 1 || focusActive || focusing || exposureLocked) {
            stableFrameCount = 0;
            stableFaceRect = null;
            lastFaceRect = null;
            return;
        }
        // Without a known metering rectangle, the run is left as it is rather than reset.
        if (meteringRect == null || meteringRect.isEmpty()) {
            return;
        }
        checkFaceMove(faceRect);
        // A run needs one call to set the reference and then stableFrameThreshold still calls.
        // With the default 24, metering is considered on the 25th consecutive eligible call, and
        // only once, because the count must equal the threshold exactly.
        if (stableFaceRect != null) {
            // Movement over 0.02 in left or top restarts the count, but the new rect still becomes
            // the reference below.
            if (Math.abs(faceRect.left - stableFaceRect.left) > 0.02f || Math.abs(faceRect.top - stableFaceRect.top) > 0.02f) {
                stableFrameCount = 0;
            } else {
                stableFrameCount++;
                // Meter only once the face has stayed still for the threshold number of frames
                if (!hasMeteringArea && stableFrameCount == stableFrameThreshold) {
                    // Brightness is read from the smoothed rect, while the metering target is the
                    // raw faceRect.
                    int brightness = calculateBrightness(smoothedFaceRect);
                    if (brightness < brightnessMin || brightness > brightnessMax) {
                        CameraLog.logVerbose("FaceFocusExposure", "auto face metering " + brightness + " " + brightnessMin + " " + brightnessMax);
                        meteringTriggered = true;
                        triggerFaceMetering(faceRect);
                    }
                }
            }
        }
        // Keeps the caller's object itself, not a copy.
        stableFaceRect = faceRect;
    }

    public void setMeteringEnabled(boolean enabled) {
        this.meteringEnabled = enabled;
    }

    @WorkerThread
    public final RectF mapToPreview(RectF rect, int width, int height, int rotation) {
        if (null == rect) {
            return null;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }
        MatrixUtils.rotateRect(rotation, faceRect, mappedRect);
        Matrix matrix = this.matrix;
        matrix.reset();
        matrix.setRotate(-rotation);
        switch (rotation) {
            case 90:
                matrix.postTranslate(0, width);
                break;
            case 180:
                matrix.postTranslate(height, width);
                break;
            case 270:
                matrix.postTranslate(height, 0);
                break;
            default:
                break;
        }
        matrix.postScale(previewRect.width() / (float)width, previewRect.height() / (float)height);
        matrix.postTranslate(previewRect.left, previewRect.top);
        RectF rectF = null;
        if (rect != null) {
            rectF = new RectF();
            rectF.set(rect);
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * A null rect clears the focus area on the camera directly. Otherwise the face is mapped from
     * the unit square into preview pixels, and its centre and size are passed to focusAt.
     */
    public final void triggerFaceMetering(RectF faceRect) {
        MTCamera mtCamera = camera;
        if (mtCamera == null) {
            return;
        }
        if (faceRect == null) {
            mtCamera.setFocusArea(0, 0, null, 0, 0, true);
        } else {
            // Rotation relative to 90 degrees, kept in 0..359: a sensorOrientation of 270 gives
            // 180, 90 gives 0, and 0 gives 270.
            int rotation = (sensorOrientation - 90 + 360) % 360;
            RectF mapped = mapToPreview(faceRect, 1, 1, rotation);
            int centerX = (int) mapped.centerX();
            int centerY = (int) mapped.centerY();
            int w = (int) mapped.width();
            int h = (int) mapped.height();
            controller.focusAt(4, centerX, centerY, w, h, faceMoved, true, meteringEnabled);
        }
    }

    @Override
    public void onRectsChanged(RectF effectiveArea, boolean previewChanged, Rect previewRect, boolean meteringChanged, Rect meteringRect) {
        // Each rectangle is copied only when its flag says it changed; the other argument is
        // ignored.
        if (previewChanged) {
            this.previewRect.set(previewRect);
        }
        if (meteringChanged) {
            this.meteringRect.set(meteringRect);
        }
    }

    @Override
    public void setExposureLocked(boolean locked) {
        this.exposureLocked = locked;
    }

    @Override
    public void onMetadataReceived(FrameState frameState) {
        sensorOrientation = frameState.height;
        frameData = frameState.buffer;
    }

    /**
     * Returns 0 when there is no frame, rect or calculator. With the default minimum of 70,
     * onFaceDetected treats that result as too dark.
     */
    public final int calculateBrightness(RectF rect) {
        int result = 0;
        if (frameData != null && rect != null && brightnessCalculator != null) {
            result = brightnessCalculator.computeBrightness(frameData.data, frameData.width, frameData.height, frameData.width, rect);
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("FaceFocusExposure", "calculate brightness " + result);
        }
        return result;
    }

    @Override
    public void onFocusAreaUpdated(FocusExposureHost host) {
    }

    @Override
    public void onTouchMetering(int x, int y, Rect viewport, int width, int height, boolean reset) {
    }

    @Override
    public void onFaceMetering(int x, int y, Rect viewport, int width, int height, boolean needsFocus, boolean needsAe, boolean unlockFocus) {

    }

}
