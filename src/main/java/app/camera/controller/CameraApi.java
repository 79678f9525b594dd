/*
 * Declares the camera contract that BaseCamera implements. It defines listener types for state,
 * focus, shutter, picture, error and preview-frame events, a builder for camera settings, and
 * calls for preview, configuration, closing and release. Most methods that change listeners or
 * attach a preview surface are marked @MainThread, which matches BaseCamera delivering events
 * through its main-thread handler.
 */
package app.camera.controller;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;

import java.util.List;

public interface CameraApi {
    /**
     * BaseCamera passes itself as the camera argument and delivers each of these callbacks through
     * its main-thread handler.
     */
    @MainThread
    interface CameraStateListener {

        void onCameraStarted(CameraApi camera);

        void onCameraOpened(CameraApi camera);

        void onCameraSwitched(CameraApi camera);

        void onCameraPrepared(CameraApi camera);

        void onPreviewReady(CameraApi camera);

        void onCameraClosed(CameraApi camera);

        void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode);

        void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode);

        void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize);

        void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize);

        void onCameraInfoChanged(CameraApi camera, @NonNull CameraInfoImpl cameraInfo);

        void onCameraError(CameraApi camera, @NonNull MTCamera.CameraError error);
    }

    @MainThread
    interface AutoFocusListener {

        void onAutoFocusStart();

        void onAutoFocusMove();

        void onAutoFocusEnd();

        void onAutoFocusCancel();
    }

    /**
     * Not annotated, but BaseCamera's notifyShutter still calls it on the main thread.
     */
    interface ShutterListener {

        void onShutter();
    }

    @MainThread
    interface PictureListener {

        void onPictureStart();

        void onPictureCaptured(MTCamera.PictureInfo picture);

        void onPictureEnd();

        void onPictureFinished();
    }

    @MainThread
    interface CameraErrorListener {
        void onError(MTCamera.CameraError cameraError);
    }


    /**
     * Called synchronously on the thread that delivered the frame. Each call blocks that thread
     * and the listeners after it, so implementations should return quickly.
     */
    interface PreviewFrameListener {
        @WorkerThread
        void onPreviewFrame(byte[] bytes);
    }

    /**
     * Each setter returns a SettingsBuilder, so calls can chain before apply, which returns a
     * boolean result.
     */
    interface SettingsBuilder {

        SettingsBuilder setPictureSize(MTCamera.PictureSize pictureSize);

        SettingsBuilder setFlashMode(MTCamera.FlashMode flashMode);

        SettingsBuilder setPreviewSize(MTCamera.PreviewSize previewSize);

        SettingsBuilder setZoom(int zoom);

        SettingsBuilder setAutoExposure(boolean exposure);

        SettingsBuilder setFocusMode(MTCamera.FocusMode focusMode);

        SettingsBuilder setJpegQuality(int jpegQuality);

        boolean apply();
    }

    void setSupportedSizes(List<MTCamera.Area> focusAreas, List<MTCamera.Area> meteringAreas);

    @MainThread
    void addOnCameraStateChangedListener(CameraStateListener listener);

    @MainThread
    void removeOnCameraStateChangedListener(CameraStateListener listener);

    @MainThread
    void addOnCameraErrorListener(CameraErrorListener listener);

    @MainThread
    void removeOnCameraErrorListener(CameraErrorListener listener);

    @MainThread
    void addOnTakeJpegPictureListener(PictureListener listener);

    @MainThread
    void removeOnTakeJpegPictureListener(PictureListener listener);

    @MainThread
    void addOnAutoFocusListener(AutoFocusListener listener);

    @MainThread
    void removeOnAutoFocusListener(AutoFocusListener listener);

    @MainThread
    void addOnShutterListener(ShutterListener listener);

    @MainThread
    void addOnPreviewFrameListener(PreviewFrameListener listener);

    @MainThread
    void removeOnPreviewFrameListener(PreviewFrameListener listener);

    @MainThread
    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    @MainThread
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    void setDisplayOrientation(int orientation);

    void startPreview();

    void stopPreview();

    void closeCamera();

    void configureCamera(int mode, boolean enable, boolean maxFixed);

    void setLongParameter(String key, long value);

    void release();

    /**
     * In BaseCamera these four only test the open, previewing and target CameraInfoImpl fields for
     * null or identity; they make no hardware query.
     */
    boolean isCameraOpen();
    boolean isPreviewing();
    boolean isSwitching();
    boolean isTargetActive();

    /**
     * BaseCamera returns null here once release has stopped its camera thread.
     */
    Handler getCameraHandler();

    @Nullable
    String getCameraId();
    @Nullable
    String getTargetCameraId();

    SettingsBuilder getSettingsBuilder();
}
