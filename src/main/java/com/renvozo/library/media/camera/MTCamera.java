package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraParamDefaults;
import camera.params.PreviewParams;

import app.camera.base.impl.CameraApi;
import app.camera.base.impl.CameraStateManager;
import app.camera.dispatch.CameraEventDispatcher;
import app.camera.dispatch.CameraSession;
import app.camera.strategy.StrategyBase;
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter;
import app.render.input.FrameInfo2;
import graph.nodes.NodeServer;

import java.util.List;

/**
 * The camera facade that the camera hub, focus, zoom and recording controllers drive. The device
 * work lies in the implementation; this type holds the member names the callers use (written from
 * the callers, no more).
 */
public abstract class MTCamera {

    /** Every preview aspect ratio, filled by AspectRatioGroup when it loads. */
    public static List<AspectRatioOption> ASPECT_RATIOS;


    /** Whether the camera runs on the Camera2 API. */
    public abstract boolean isCamera2();

    /** Whether parameters can be set: no camera switch, base-camera change or device operation is under way. */
    public abstract boolean isParameterSettable();

    /**
     * Sets the focus mode, or the first supported one of the fallback modes; false when the
     * preview is not prepared or no mode applies.
     */
    public abstract boolean setFocusMode(String mode);

    /** Tells the focus receivers whether auto exposure is locked (they record it). */
    public abstract void onExposureLockChanged(boolean lock);

    /** Tells the focus receivers to lock (true) or unlock auto exposure and auto focus together. */
    public abstract void onFocusStateChanged(boolean lock);

    /** Whether the open camera faces front; the render binder passes it on to its renderer. */
    public abstract boolean isFrontCameraOpened();

    /** Focuses and meters at a view point. */
    public abstract void onFaceMetering(int viewX, int viewY, Rect meteringArea, int focusWidth, int focusHeight,
            boolean forFocus, boolean forMetering, boolean lockAeAfAfterAutoFocus);

    /** Meters at a point; a null area resets metering. */
    public abstract void setFocusArea(int x, int y, Rect area, int width, int height, boolean forMetering);

    /** The current camera configuration. */
    public abstract CameraConfig getCameraConfig();

    /** The device parameters of the opened Camera1 device, or null. */
    public abstract Camera.Parameters getCameraParameters();

    /** The parameter builder of the opened device, or null. */
    public abstract CameraApi.ParamsBuilder getParamsBuilder();

    /** The handler of the camera thread. */
    public abstract Handler getCameraHandler();

    public abstract void postCameraTask(Runnable task);

    /** The preview's surface texture is destroyed: the camera unbinds its preview from it. */
    public abstract void onSurfaceDestroyed(SurfaceTexture surfaceTexture);

    /** The preview's surface texture is available: the camera binds its preview to it. */
    public abstract void onSurfaceChanged(SurfaceTexture surfaceTexture);

    /** Stops the preview (the render side paused). */
    public abstract void onPause();

    /** Starts the preview again, reopening the camera when it was disconnected (the render side is active). */
    public abstract void onResume();

    /** Takes the device orientation (the one a picture is taken at) from the render side's display params. */
    public abstract void updateDeviceOrientation(FrameInfo2 params);

    /** Starts the preview, opening the camera first when needed. */
    public abstract void startPreview();

    /** Stops the preview. */
    public abstract void stopPreview();

    /** The host paused: the camera closes. */
    public abstract void onPauseCamera();

    /** The host resumed: the camera opens again and a started preview goes on. */
    public abstract void onResumeCamera();

    /** Pauses (true: onPause) or resumes (false: onResume) the preview. */
    public abstract void setPreviewPaused(boolean paused);

    /** Applies the preview again after a mode switch. */
    public abstract void updateSurfaceViewLayout();

    /** Whether the camera is open and previewing. */
    public abstract boolean isPreviewActive();

    /** Whether an open or a switch is under way. */
    public abstract boolean isCameraBusy();

    public abstract boolean setFlashMode(String mode);

    public abstract boolean setExposureCompensation(int value);

    public abstract boolean setPreviewParams(PreviewParams params);

    public abstract boolean updatePreviewParams(PreviewParams params);

    public abstract boolean switchCamera();

    public abstract void takePicture(boolean enabled, boolean flag);

    public abstract PreviewParams getPreviewParams();

    /** Whether a picture can be taken: no open or switch is under way and the device can capture. */
    public abstract boolean canTakePicture();

    /** Reports the first rendered frame (onFirstFrameAvailable) unless it is already marked available. */
    public abstract void dispatchFirstFrame();

    /** Whether the camera is opened and its parameters can be set. */
    public abstract boolean isCameraOpened();

    public abstract boolean setZoom(float zoom);

    // Host lifecycle, forwarded by app.camera.listener.CameraEventForwarder.
    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onViewCreated(View cameraView, Bundle savedInstanceState);

    public abstract void onLayoutCreated(MTCameraLayout layout);

    public abstract void onLayoutChanged(MTCameraLayout layout, Rect surfaceRect, Rect validRect);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void notifyReady(boolean ready);

    /** APM reporter, scene and session of the current open, for this camera's statistics. */
    public ApmEventReporter apmReporter;
    public String sceneName;
    public String sessionId;

    /** Called on each timed open with the statistics context of that open. */
    public void setStatisticsContext(ApmEventReporter reporter, String sceneName, String sessionId) {
        this.apmReporter = reporter;
        this.sceneName = sceneName;
        this.sessionId = sessionId;
    }

    /** The flash mode for a Camera1 flash mode name, or null for a name the camera does not use. */
    public static String convertFlashMode(String mode) {
        switch (mode) {
            case Camera.Parameters.FLASH_MODE_OFF:
            case Camera.Parameters.FLASH_MODE_AUTO:
            case Camera.Parameters.FLASH_MODE_ON:
            case Camera.Parameters.FLASH_MODE_TORCH:
                return mode;
            default:
                return null;
        }
    }

    /** The focus mode for a Camera1 focus mode name, or null for a name the camera does not use. */
    public static String convertFocusMode(String mode) {
        switch (mode) {
            case Camera.Parameters.FOCUS_MODE_AUTO:
            case Camera.Parameters.FOCUS_MODE_MACRO:
            case Camera.Parameters.FOCUS_MODE_INFINITY:
            case Camera.Parameters.FOCUS_MODE_FIXED:
            case Camera.Parameters.FOCUS_MODE_EDOF:
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                return mode;
            default:
                return null;
        }
    }

    /**
     * What a camera is built from: its host screen, the node server whose listeners hear of it,
     * its default params and the facing, flash, focus and zoom it starts with.
     */
    public static class Builder {
        public final CameraSession host;
        public NodeServer nodesServer;
        public CameraParamDefaults paramDefaults = new CameraParamDefaults();
        public int securityProgramsXml;
        public boolean highlightScreen;
        public boolean showCoverOnChange = true;
        public boolean fullScreenPreview;
        public String facing;
        public String flashMode;
        public String focusMode;
        public float zoomLevel;
        public StrategyBase strategy;

        public Builder(CameraSession host) {
            this.host = host;
        }

        public Builder setNodesServer(NodeServer server) {
            this.nodesServer = server;
            return this;
        }

        public Builder setParamDefaults(CameraParamDefaults defaults) {
            this.paramDefaults = defaults;
            return this;
        }

        public Builder setFullScreenPreview(boolean fullScreen) {
            this.fullScreenPreview = fullScreen;
            return this;
        }

        public Builder setFacing(String facing) {
            this.facing = facing;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public Builder setZoomLevel(float zoomLevel) {
            this.zoomLevel = zoomLevel;
            return this;
        }

        /**
         * The dispatcher over the state manager over the Camera1 device, a node of the builder's
         * server: the hub's clock (TimestampListener) reaches it there, and it hands itself to its
         * timed listeners (the preview binder keeps it from then on).
         */
        public MTCamera build() {
            CameraEventDispatcher camera = new CameraEventDispatcher(new CameraStateManager(
                    new app.camera.base.impl.BaseCameraImpl("MTCamera", host.getContext())), this);
            if (nodesServer != null) {
                nodesServer.addNode(camera);
            }
            return camera;
        }
    }
}
