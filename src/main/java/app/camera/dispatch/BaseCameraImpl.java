/*
 * Funnels two sets of names into one set of overridable hooks: MTCamera's lifecycle and render
 * calls, and the device's CameraApi listener callbacks, each of which forwards to a hook a
 * subclass overrides. The constructor registers the object on the state manager as six kinds of
 * listener, so device callbacks reach the hooks from then on. Abstract members are what a concrete
 * camera must supply (state queries, preview params, the camera thread, switching). Every other
 * hook is empty or returns false by default, so a subclass overrides only the notices it acts on.
 * A few device notices (open, shutter, size changes) reach no hook at all.
 */
package app.camera.dispatch;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCamera;
import com.renvozo.library.media.camera.MTCameraLayout;

import app.camera.base.impl.CameraApi;
import app.camera.base.impl.CameraStateManager;
import app.camera.diagnostics.api.StatisticsFacade;
import app.render.input.FrameInfo2;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewParams;
import camera.params.PreviewSize;
import graph.nodes.NodeServer;

/**
 * The camera facade over the state manager: it maps MTCamera's methods onto CameraImpl's hooks,
 * is the device's listener (registered on the state manager) and declares the hooks CameraImpl
 * and CameraEventDispatcher override.
 */
public abstract class BaseCameraImpl extends MTCamera implements CameraApi.CameraEventListener,
        CameraApi.PreviewStateListener, CameraApi.PreviewFrameListener, CameraApi.AutoFocusListener,
        CameraApi.ShutterListener, CameraApi.MessageListener, FrameDispatcher.Listener {

    /**
     * Runs before any subclass field initializer, so a callback delivered during registration
     * would reach subclass overrides with their fields still unset; nothing in this class ever
     * removes these listeners.
     */
    public BaseCameraImpl(CameraStateManager stateManager) {
        stateManager.addPreviewFrameListener(this);
        stateManager.addStateListener(this);
        stateManager.addEventListener(this);
        stateManager.addOnAutoFocusListener(this);
        stateManager.addShutterListener(this);
        stateManager.addMessageListener(this);
    }

    // ---- MTCamera's methods that CameraImpl names otherwise

    @Override
    public boolean isCamera2() {
        // The device under the state manager is the Camera1 one.
        return false;
    }

    @Override
    public void postCameraTask(Runnable task) {
        // MTCamera's task posting rests entirely on the subclass's runOnCameraThread, so both
        // entry points share one thread choice.
        runOnCameraThread(task);
    }

    // The render side: paused = the preview stops (CameraImpl.onPause), active = it goes on
    // (onResume), the first rendered frame = dispatchFirstFrame, its display params carry the
    // device orientation a picture is taken at.
    @Override
    public void setPreviewPaused(boolean paused) {
        // With the default empty onPause and onResume, pausing or resuming the render side does
        // nothing to the camera until a subclass overrides them.
        if (paused) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void updateDeviceOrientation(FrameInfo2 params) {
        // A null params reports no orientation change at all rather than a default orientation.
        if (params != null) {
            onDeviceOrientationChanged(params.getOrientation());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Host lifecycle calls pass one-to-one to the camera hooks; no order is checked here, so
        // each call reaches its hook even if it arrives out of sequence.
        onCameraCreate(savedInstanceState);
    }

    @Override
    public void onLayoutCreated(MTCameraLayout layout) {
        setCameraLayout(layout);
    }

    @Override
    public void onStart() {
        onStartCamera();
    }

    @Override
    public void onStop() {
        onStopCamera();
    }

    @Override
    public void onDestroy() {
        onCameraDestroy();
    }

    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // graph.nodes.Node and the listener nodes CameraImpl is (ZoomListener.onZoomChanged carries
    // the device orientation).
    public void setServer(NodeServer server) {
        // This class keeps no reference to the server; only the subclass's setNodesServer stores
        // it.
        setNodesServer(server);
    }

    public void onZoomChanged(int orientation) {
        // Lands on the same hook as updateDeviceOrientation, so both sources report through
        // onDeviceOrientationChanged and a subclass cannot tell them apart.
        onDeviceOrientationChanged(orientation);
    }

    /** ZoomListener.onZoomStart carries the display rotation (as for the render engine's handler). */
    public void onZoomStart(int rotation) {
        // Only the rotation is set; no orientation hook is called, so rotation and device
        // orientation stay separate values in the subclass.
        setRotation(rotation);
    }

    public void onTimestamp(long timestamp) {
        // Timestamps pass straight through with no ordering or filtering here.
        onCurrentTimestamp(timestamp);
    }

    // ---- the device's notifications (CameraApi's listener names) onto the hooks

    @Override
    public void onCameraOpenSucceeded(CameraApi api, @NonNull CameraConfig config) {
        // Open success and failure each reach exactly one hook; with both empty by default, a
        // subclass that overrides neither ignores the outcome.
        onCameraOpenSuccess(api, config);
    }

    @Override
    public void onCameraOpenFailed(CameraApi api, @NonNull String error) {
        onCameraOpenError(api, error);
    }

    @Override
    public void onCameraRelease(CameraApi api) {
        // Device release maps to onCameraClosed; onCameraClosing is a separate hook that nothing
        // in this class calls.
        onCameraClosed(api);
    }

    @Override
    public void onPreviewPrepared(CameraApi api) {
        // Names cross over here: the device's "prepared" notice becomes onPreviewStarted(api),
        // while the no-argument onPreviewStarted callback further down becomes onCameraRestart.
        onPreviewStarted(api);
    }

    @Override
    public void onBeforeStartPreview(CameraApi api) {
        onPreviewStarting(api);
    }

    @Override
    public void onBeforeStopPreview(CameraApi api) {
        // Stopping is reported in two steps, the before-stop notice here and the done notice in
        // afterCameraStopPreview, so subclass work can sit on either side of the device stop.
        onCameraStopPreview(api);
    }

    @Override
    public void onStopPreviewDone(CameraApi api) {
        afterCameraStopPreview(api);
    }

    /**
     * No hook is called; onCameraOpenSuccess, reached from onCameraOpenSucceeded, is the hook that
     * carries the config.
     */
    @Override
    public void onCameraOpened() {
    }

    @Override
    public void onFlashModeApplied(@NonNull String flashMode) {
        // The applied mode goes to the dispatcher-side change hook; nothing here feeds it back
        // into setFlashMode.
        onFlashModeChanged(flashMode);
    }

    @Override
    public void onFocusModeApplied(@NonNull String focusMode) {
        onFocusModeChanged(focusMode);
    }

    @Override
    public void onWarning(String error) {
        onCameraError(error);
    }

    @Override
    public void onMessage(String error) {
        // Any message from the device reaches the subclass as a disconnect, while warnings go to
        // onCameraError instead.
        onCameraDisconnected(error);
    }

    @Override
    public void onFrameCaptured(PictureInfo pictureInfo) {
        // onJpegPictureTaken calls onPictureTaken itself, so an override of onJpegPictureTaken
        // that skips super also skips onPictureTaken.
        onJpegPictureTaken(pictureInfo);
    }

    @Override
    public void onPreviewStarted() {
        // A fresh start of the preview is treated as a restart by the subclass, unlike
        // onPreviewPrepared above.
        onCameraRestart();
    }

    @Override
    public void onBeforeTakePicture() {
        beforeTakePicture();
    }

    @Override
    public void onTakePictureFailed() {
        onPictureFailed();
    }

    @Override
    public void onAutoFocusChanged(boolean result) {
        // The result flag becomes the "normally" argument of onAutoFocusStart; onAutoFocusSuccess
        // and onAutoFocusFailed are not reached from this class.
        onAutoFocusStart(result);
    }

    @Override
    public void onAutoFocusCanceled() {
        onFocusCancel();
    }

    /**
     * Shutter and size-change notices are dropped here, so a subclass that needs them must
     * override these methods directly.
     */
    @Override
    public void onShutter() {
    }

    @Override
    public void onPreviewSizeChanged(@NonNull PreviewSize previewSize) {
    }

    @Override
    public void onPictureSizeChanged(@NonNull PictureSize pictureSize) {
    }

    // ---- hooks (CameraImpl's names)

    public abstract boolean isCameraOpened();
    public abstract boolean isFrontCameraOpened();
    public abstract CameraConfig getCameraConfig();
    public abstract Camera.Parameters getCameraParameters();
    public abstract CameraApi.ParamsBuilder getParamsBuilder();
    /**
     * Also backs postCameraTask, so every task MTCamera posts runs wherever this puts it.
     */
    public abstract void runOnCameraThread(Runnable runnable);
    public abstract void startPreview();
    public abstract void stopPreview();
    public abstract boolean isPreviewActive();
    public abstract boolean isCameraBusy();
    /**
     * setPreviewParams and updatePreviewParams each report success as a boolean; this class calls
     * neither, so their difference is left to the subclass.
     */
    public abstract boolean setPreviewParams(PreviewParams newParams);
    public abstract boolean updatePreviewParams(PreviewParams newParams);
    public abstract PreviewParams getPreviewParams();
    public abstract boolean switchCamera();
    public abstract void setNodesServer(NodeServer server);
    public abstract boolean isParameterSettable();
    public abstract void updateSurfaceViewLayout();

    /**
     * Every hook from here down is an empty default; a subclass overrides only the notices it acts
     * on.
     */
    public void beforeOpenCamera() {}
    public void onCameraOpenSuccess(CameraApi camera, @NonNull CameraConfig cameraConfig) {}
    public void onCameraOpenError(CameraApi camera, @NonNull String errorCode) {}
    public void onCameraError(String errorCode) {}
    public void onCameraDisconnected(String errorCode) {}
    public void afterCameraStartPreview(CameraApi camera) {}
    public void afterCameraStopPreview(CameraApi camera) {}
    public void onCameraStopPreview(CameraApi camera) {}
    public void onPreviewStarting(CameraApi camera) {}
    public void onPreviewStarted(CameraApi camera) {}
    public void onCameraClosed(CameraApi camera) {}
    public void onPictureTaken(PictureInfo pictureInfo) {}
    public void onPictureFailed() {}
    public void onCameraRestart() {}
    public void onFocusStateChanged(boolean focused) {}
    public void onExposureLockChanged(boolean locked) {}
    public void onSurfaceChanged(SurfaceTexture surface) {}
    public void onSurfaceDestroyed(SurfaceTexture surface) {}
    public void onCameraCreate(@Nullable Bundle savedInstanceState) {}
    public void onCameraDestroy() {}
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {}
    public void onResumeCamera() {}
    public void onStartCamera() {}
    public void onStopCamera() {}
    public void onPauseCamera() {}
    public void onResume() {}
    public void onPause() {}
    public void setCameraLayout(MTCameraLayout cameraLayout) {}
    public void updatePreviewParamsAndCover(boolean needAnim) {}
    public void dispatchFirstFrame() {}
    public void setRotation(int rotation) {}
    public void onDeviceOrientationChanged(int orientation) {}
    public void setMirrorEnabled(boolean enabled) {}
    public void onShutterStart() {}
    public void onShutterEnd() {}
    public void onAutoFocusEnd() {}
    public void onCameraEvent(int event) {}
    public void closePreviewFrameCallback() {}
    public void openPreviewFrameCallback() {}
    public void onPreviewFrameCallback(boolean enabled) {}
    public void onPreviewRegionChanged(RectF previewRect, Rect displayRect, AspectRatioOption aspectRatio) {}
    /**
     * Defaults to false, so a camera that does not override it never reports itself closed.
     */
    public boolean isCameraClosed() { return false; }
    public void onFaceMetering(int centerX, int centerY, Rect areaRect, int displayOrientation, int surfaceOrientation, boolean isFaceUprightFromSensor, boolean flipHorizontal, boolean previewMirror) {}
    public void setFocusArea(int x, int y, Rect frameRect, int displayOrientation, int surfaceOrientation, boolean isFaceUprightFromSensor) {}
    public void onCurrentTimestamp(long timestamp) {}
    public void setFaceDetectEnabled(boolean enabled) {}
    public void onStatisticsInit(@NonNull StatisticsFacade facade, String type, String name) {}
    /**
     * These default to false, so until overridden the camera reports that it cannot take a picture
     * and that no focus, flash or exposure setting took effect.
     */
    public boolean canTakePicture() { return false; }
    public boolean setFocusMode(String mode) { return false; }
    public boolean setFlashMode(String mode) { return false; }
    public boolean isFirstFrameAvailable() { return false; }
    public boolean setExposureCompensation(int value) { return false; }
    public void takePicture(boolean mergeBackground, boolean restart) {}
    public void onPreviewRectChanged(RectF validRect, boolean validRectChanged, Rect displayRect, boolean displayRectChanged, Rect surfaceRect) {}

    // ---- hooks CameraEventDispatcher tells the nodes from (its own names)

    public void onFlashModeChanged(@NonNull String newMode) {}
    public void onFocusModeChanged(@NonNull String newMode) {}
    public void onAutoFocusStart(boolean normally) {}
    public void onFocusCancel() {}
    public void onAutoFocusSuccess() {}
    public void onAutoFocusFailed() {}
    public void beforeTakePicture() {}
    public void onPreviewStartSession() {}
    public void onPreviewStopSession() {}
    public void onStateChanged() {}
    public void onCameraClosing() {}
    /** The display controller's valid-rect change is CameraImpl's onPreviewRectChanged. */
    public void onValidRectChange(RectF preRectF, boolean preRectConfig, Rect curRectF, boolean curRectConfig, Rect isFirst) {
        onPreviewRectChanged(preRectF, preRectConfig, curRectF, curRectConfig, isFirst);
    }
    /** The display controller's texture-rect change is CameraEventDispatcher's onPreviewRectUpdated. */
    public void onValidRectOnTextureChange(RectF textureRect, Rect textureSize, AspectRatioOption ratio) {
        onPreviewRectUpdated(textureRect, textureSize, ratio);
    }
    /**
     * Also reached through onValidRectOnTextureChange, so overriding it catches the display
     * controller's texture-rect changes too.
     */
    public void onPreviewRectUpdated(RectF rectF, Rect rect, AspectRatioOption ratio) {}
    public void onFirstFrameAvailable() {}
    /** The picture is filled in (onPictureTaken) before CameraEventDispatcher hands it on. */
    public void onJpegPictureTaken(@NonNull PictureInfo pictureData) {
        onPictureTaken(pictureData);
    }
    public void onReset() {}
}
