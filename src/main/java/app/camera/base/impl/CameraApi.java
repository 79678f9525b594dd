/*
 * Contract for a camera: preparing and opening it, previewing on a SurfaceHolder or
 * SurfaceTexture, parameters, orientation, focus, metering and zoom, plus registration of
 * listeners. Nested interfaces define the callbacks, and the thread annotations state where each
 * is expected to be called or delivered. Parameters can be changed one at a time through
 * setParameter or batched through ParamsBuilder, whose setters each return a builder so calls
 * chain, ending in apply.
 */
package app.camera.base.impl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import camera.focus.FocusExposureHost;
import camera.params.CameraConfig;
import camera.params.PictureInfo;
import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * Interface for use of camera api.
 */
public interface CameraApi {


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void prepareCamera();

    Handler getCameraHandler();

    /**
     * In AbstractCamera this runs inline when already on the camera thread, otherwise posts, and
     * drops the task once the thread is stopped.
     */
    void runOnCameraThread(Runnable runnable);

    FocusExposureHost getRenderer();

    @MainThread
    void addEventListener(CameraEventListener l);

    @MainThread
    void addStateListener(PreviewStateListener l);

    @MainThread
    void addPreviewFrameListener(PreviewFrameListener l);

    /**
     * Returns whether the listener was registered and has been removed.
     */
    @MainThread
    boolean removePreviewFrameListener(PreviewFrameListener l);
    // Getters
    boolean hasPreviewConfig();

    boolean hasPictureConfig();

    /**
     * AbstractCamera compares the active config with the preview config by reference, so two equal
     * but distinct configs do not count as active.
     */
    boolean isPreviewConfigActive();

    boolean isPictureConfigActive();

    @Nullable
    String getPreviewConfigId();

    @Nullable
    String getPictureConfigId();

    // Lifecycle Callbacks

    void onStart();

    void onResume();

    void onStop();

    void onPause();

    void setPreviewDisplay(SurfaceHolder holder);

    void setPreviewTexture(SurfaceTexture st);


    void setParameter(String key, long value);


    void release();

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void dispose();

    @MainThread
    void addOnAutoFocusListener(AutoFocusListener cb);

    @MainThread
    void removeOnAutoFocusListener(AutoFocusListener cb);

    Camera.Parameters getParameters();

    ParamsBuilder getParamsBuilder();

    void startPreview();

    /**
     * AbstractCamera treats the camera as open while it has an active config.
     */
    boolean isCameraOpen();

    @MainThread
    void addMessageListener(MessageListener l);

    @MainThread
    void addShutterListener(ShutterListener l);

    void setDisplayOrientation(int orientation);

    void setPictureRotation(int degrees);

    void setOrientation(int rotation, boolean mirror, boolean flip);
    void setFocusArea(int sensorWidth, int sensorHeight,
            Rect meteringRegion, int exposureModeOrdinal,
            int meteringAreaOnly, boolean flipVertical, boolean flipHorizontal);
    void setMeteringArea(int sensorWidth, int sensorHeight,
            Rect meteringRegion, int exposureModeOrdinal,
            int focusAreaOnly, boolean frontCamera);
    void setZoom(int value);

    int getZoom();
    void addStateChangeListener(StateChangeListener l);

    void stopPreview();

    void closeCamera();


    /**
     * Collects parameter changes: each setter returns a ParamsBuilder so calls chain, and apply
     * returns a boolean result.
     */
    interface ParamsBuilder {



        ParamsBuilder setVideoStabilization(boolean enable);

        ParamsBuilder setAutoExposureLock(Boolean lock);

        ParamsBuilder setAutoWhiteBalanceLock(Boolean lock);

        ParamsBuilder setFlashMode(String flashMode);

        ParamsBuilder setFocusMode(String mode);

        ParamsBuilder setExposureCompensation(int exposureCompensation);


        ParamsBuilder setPreviewFpsRange(int[] previewFpsRange);

        ParamsBuilder setPictureResolution(PictureSize size);

        ParamsBuilder setPreviewResolution(PreviewSize resolution);

        ParamsBuilder setBeautyLevel(int value);

        ParamsBuilder setZoom(float zoom);

        ParamsBuilder setJpegQuality(int quality);
        boolean apply();





    }

    /**
     * AbstractCamera's notify methods call these in registration order; most pass the camera
     * itself, so one listener can tell several cameras apart.
     */
    @WorkerThread
    interface CameraEventListener {


        void onStopPreviewDone(CameraApi api);
        void onPreviewPrepared(CameraApi api);

        void onCameraOpenSucceeded(CameraApi api, @NonNull CameraConfig config);

        void onBeforeStopPreview(CameraApi api);

        void onFlashModeApplied(@NonNull String flashMode);
        void onFocusModeApplied(@NonNull String focusMode);

        void onCameraOpenFailed(CameraApi api, @NonNull String error);
        void onBeforeStartPreview(CameraApi api);

        void afterCameraStartPreview(CameraApi api);

        void onCameraRelease(CameraApi api);

        void onPreviewSizeChanged(@NonNull PreviewSize ps);

        void onPictureSizeChanged(@NonNull PictureSize ps);

        void onCameraOpened();
    }

    @WorkerThread
    interface PreviewStateListener {
        void onPreviewStarted();

        void onBeforeTakePicture();


        void onTakePictureFailed();

        void onFrameCaptured(PictureInfo pictureInfo);
    }

    /**
     * Receives the data, offset and length given to AbstractCamera.dispatchPreviewFrame,
     * unchanged.
     */
    interface PreviewFrameListener {
        @WorkerThread
        void onPreviewFrame(byte[] data, int offset, int length);
    }

    /**
     * notifyAutoFocus reports a result through onAutoFocusChanged; each of the other three
     * callbacks has its own notify method.
     */
    @MainThread
    interface AutoFocusListener {
        void onAutoFocusChanged(boolean result);

        void onAutoFocusFailed();

        void onAutoFocusCanceled();

        void onAutoFocusSuccess();
    }


    @AnyThread
    interface MessageListener {
        void onMessage(String msg);

        void onWarning(String msg);
    }
    @WorkerThread
    interface ShutterListener {
        void onShutter();
    }

    /**
     * Receives the boolean passed to notifyStateChanged.
     */
    interface StateChangeListener {
        void onStateChanged(boolean state);
    }

    }
