/*
 * Sits between the camera lifecycle and the render input. The session view's surface texture
 * events are turned into tasks for runOnCameraThread. On preview ready, the controller gets the
 * display params and the preview and picture sizes, and may get a reduced preview scale. Later
 * frame, size and release events reset or forward first-frame state. Camera pauses always run
 * through MainThread2. A pause that arrives before onCameraSetup is recorded in startPending under
 * lock and read there, and a session pause clears it. The surface listener is added when the
 * session view is created and removed when the session is destroyed.
 */
package app.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.camera.dispatch.CameraSession;
import app.camera.strategy.log.StrategyLog;
import app.camera.util2.CameraLog;
import app.camera.util2.MainThread2;
import app.render.input.CameraInputEngine;
import app.render.size.PreviewSizePicker;
import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import camera.params.CameraSize;
import camera.params.PictureSize;
import camera.params.PreviewSize;
import com.renvozo.library.media.camera.MTCamera;
import media.camera.listener.BoundsListener;
import media.camera.listener.LifecycleEventListener;

/**
 * Binds the camera to the render input engine: it passes the surface texture, sizes and render
 * params across, and defers the camera's pause when a pause arrives before any camera is set.
 */
public class CameraPreviewRenderBinder extends CameraHubAdapter implements LifecycleEventListener, BoundsListener {


    public final Object lock = new Object(); // Guards startPending

    /**
     * Consulted only in onPreviewReady, and only when both isEnabled and isScaleEnabled are true.
     */
    public PreviewSizePicker sizePicker;

    /**
     * True when onPause ran before a camera existed, so onCameraSetup pauses the camera instead. A host
     * pause clears it.
     */
    public volatile boolean startPending;

    /**
     * Keeps the surfaceTexture field in step with the render input's texture and forwards each
     * change as a task.
     */
    public CameraInputEngine.SurfaceTextureListener surfaceListener = new CameraInputEngine.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            // The field is assigned even when the texture is null, but the setup task is queued
            // only for a non-null texture.
            if ((CameraPreviewRenderBinder.this.surfaceTexture = surfaceTexture) != null) {
                runOnCameraThread(new SurfaceTextureTask2(CameraPreviewRenderBinder.this));
            }
        }

        @Override
        public void onSurfaceTextureDestroyed() {
            // The task is built with the current texture before the field is cleared, so it still
            // holds the texture being destroyed.
            runOnCameraThread(new SurfaceTextureTask(CameraPreviewRenderBinder.this, CameraPreviewRenderBinder.this.surfaceTexture));
            CameraPreviewRenderBinder.this.surfaceTexture = null;
        }
    };


    public CameraPreviewRenderBinder(PreviewSizePicker sizePicker) {
        this.sizePicker = sizePicker;
    }

    @Override
    public String getName() {
        return "CameraSourceRenderBinder";
    }

    /**
     * The scale reaches config only while pipeline is non-null; otherwise the call is dropped, not
     * stored for later.
     */
    public void setPreviewScale(float scale) {
        if (pipeline != null) {
            config.setPreviewSizeScale(scale);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Holding lock here and in onCameraSetup keeps the camera check and the startPending write
        // from interleaving with the setup path's read of startPending.
        synchronized (lock) {
            if (camera != null) {
                // The runnable reads the camera field again when it runs, so a camera cleared
                // before then is skipped.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        MTCamera camera = CameraPreviewRenderBinder.this.camera;
                        if (camera != null) {
                            camera.onPause();
                        }
                    }
                });
            } else {
                // No camera yet, so the pause is remembered and onCameraSetup pauses the camera once a
                // camera arrives.
                startPending = true;
            }
        }
    }

    @Override
    public void onPreviewReady() {
        super.onPreviewReady();
        // Display params go to the controller on every call, even when cameraProvider or its
        // preview size is null.
        config.getController().setParams(displayParams.getParams());

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraSourceRenderBinder", "beforeCameraStartPreview");
        }
        CameraConfig cameraInfo = cameraProvider;
        if (cameraInfo != null) {
            PreviewSize targetSize = cameraInfo.getPreviewSize();
            if (targetSize != null) {
                // Order: clear the old preview size, bind the target preview size, picture size
                // and current scale, then update the preview.
                config.getController().clearPreviewSize();
                PictureSize previewSize = cameraInfo.getPictureSize();
                float ratio = config.getPreviewScale();
                config.getController().bindInput(targetSize, previewSize, ratio);
                config.getController().updatePreview();

                // Scale the preview down to the picked render texture size
                if (sizePicker.isEnabled() && sizePicker.isScaleEnabled()) {
                    MTCamera camera = CameraPreviewRenderBinder.this.camera;
                    CameraConfig cameraInfo2 = null;
                    if (camera != null) {
                        cameraInfo2 = camera.getCameraConfig();
                    }
                    if (cameraInfo2 == null) {
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose("CameraSourceRenderBinder", "afterCameraStartPreview camera info is null");
                        }
                    } else {
                        PictureSize pictureSize = cameraInfo2.getPictureSize();
                        PreviewSize actualPreviewSizeSize = cameraInfo2.getPreviewSize();
                        // Uses the live camera's picture and preview sizes, which can differ from
                        // cameraProvider's.
                        CameraSize suitableSize = sizePicker.pickRenderSize(pictureSize, actualPreviewSizeSize);
                        // The scale is the picked height over the actual preview height, capped at
                        // 1 so the preview is only shrunk. A picked height of 720 against a 1080
                        // preview gives about 0.667; a picked height of 1440 against 1080 gives
                        // 1.333, which is clamped to 1.
                        float ratio2 = suitableSize.height * 1.0f / actualPreviewSizeSize.height * 1.0f;
                        if (ratio2 > 1.0f) {
                            ratio2 = 1.0f;
                        }
                        float scale = ratio2;
                        if (StrategyLog.isEnabled()) {
                            StrategyLog.logVerbose("CameraSourceRenderBinder", " pickPreviewRenderTextureSize:" + suitableSize + " scale:" + scale);
                        }
                        config.setPreviewSizeScale(scale);
                    }
                }

                // Runs last, after bindInput, updatePreview and any scale change.
                config.getController().flushPending();
            } else {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo("CameraSourceRenderBinder", "Failed to setup preview size.");
                }
            }
        }
    }

    @Override
    public void onPreviewPaused() {
        // A preview pause asks the render input to post a frame update.
        getInput().postUpdateFrame();
    }

    @Override
    public void onPreviewSizeChanged(@NonNull AspectRatioOption oldValue, @NonNull AspectRatioOption newValue) {
        // An aspect ratio change restarts first-frame tracking in the config.
        config.resetFirstFrame();
    }

    @Override
    public void onPreviewReleased() {
        // Release restarts first-frame tracking in the same way as an aspect ratio change.
        config.resetFirstFrame();
    }

    @Override
    public void onCameraTimed(MTCamera camera, long durationMs) {
        if (camera != null) {
            this.camera = camera;
        }
        // A null camera keeps the stored one and stops here. camera.onResume runs only while the preview is
        // running, while updateDeviceOrientation runs every time.
        if (camera == null) {
            return;

        }
        if (isAvailable()) {
            camera.onResume();
        }
        camera.updateDeviceOrientation(config.getController().getParams());
    }


    public void releaseRenderer() {
        getInput().release();
    }

    @Override
    public void onSessionStart(CameraSession host) {
    }

    @Override
    public void onSessionViewCreated(CameraSession host, Bundle args) {
        // Pairs with onSessionDestroy, which removes the same listener instance.
        getInput().addSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void onSessionDestroy(CameraSession host) {
        getInput().removeSurfaceTextureListener(surfaceListener);
    }

    @Override
    public void onSessionResume(CameraSession host) {
    }

    @Override
    public void onSessionPause(CameraSession host) {
        // A host pause cancels any deferred pause of the camera.
        startPending = false;
    }

    @Override
    public void onSessionStop(CameraSession host) {
    }

    /**
     * Called once the first frame has been rendered; forwards it to the camera.
     */
    @Override
    public void onFrame() {
        // Runs super first, then tells the stored camera that the first frame was rendered;
        // without a camera this is only logged.
        super.onFrame();
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraSourceRenderBinder", "FirstFrameRenderCallback onFirstFrameRendered ");
        }
        MTCamera camera = this.camera;
        if (camera != null) {
            camera.dispatchFirstFrame();
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("CameraSourceRenderBinder", "dispatchFirstFrameCallback failed, mCamera is null");
            }
        }
    }


    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig cameraConfig) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("CameraSourceRenderBinder", "onCameraOpenSuccess:" + this);
        }
        // super runs first. The posted task and updateDeviceOrientation below read this.camera, not the argument.
        super.onCameraSetup(camera, cameraConfig);
        // Reads startPending under the same lock that onPause uses to write it.
        synchronized (lock) {
            if (startPending) {
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewRenderBinder.this.camera.onPause();
                    }
                });
            }
        }
        this.camera.updateDeviceOrientation(config.getController().getParams());
        // The facing flag comes from the argument camera, not the stored field.
        getInput().setCameraFacing(camera.isFrontCameraOpened());
    }


    @Override
    public void onSessionCreate(CameraSession host, Bundle args) {
    }

    @Override
    public void onPositionChanged(@NonNull PictureSize values) {
    }

    @Override
    public void onSessionSaveState(CameraSession host, Bundle args) {
    }


    @Override
    public void onSizeChanged(@NonNull PreviewSize position) {

        // The texture size follows each new preview size.
        config.getController().setTextureSizeFrom(position);
    }


    @Override
    public void onBoundsChanged(@NonNull CameraSize bounds) {

    }
}
