package app.camera.core;

import static app.camera.util2.CameraLog.isEnabled;
import static app.camera.util2.CameraLog.logInfo;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import camera.params.AspectRatioOption;
import camera.params.CameraConfig;
import app.input.source.SimpleInputSource;
import app.render.input.CameraInputEngine;
import app.render.input.FrameInfo2;
import media.camera.listener.CameraSetupListener;
import media.camera.listener.RectChangeListener;
import media.camera.listener.TimedCameraListener;
import render.engine.listener.TaskListener;
import render.util.OrientationUtils;

/**
 * Bridges camera callbacks to an input source. It keeps the camera and its config, and tracks
 * orientation, facing tag, crop rect and a counter in displayParams. Surface and camera work goes
 * through runOnCameraThread, and most preview callbacks are empty.
 */
public abstract class CameraHubAdapter extends SimpleInputSource<CameraInputEngine>
        implements CameraSetupListener,
        RectChangeListener,
        TimedCameraListener {
    /**
     * Holds the orientation, facing tag, crop rect and ready counter that the callbacks update.
     */
    public FrameInfo2 displayParams = new FrameInfo2();
    public SurfaceTexture surfaceTexture;
    public CameraConfig cameraProvider;
    public MTCamera camera;

    public CameraHubAdapter() {
    }

    @Override
    public void onCameraSetup(MTCamera camera, CameraConfig provider) {
        this.camera = camera;
        this.cameraProvider = provider;
        // The texture rotation is computed from the tag already stored, which is only refreshed in
        // onPreviewReady. Any tag other than "BACK_FACING" counts as front-facing.
        displayParams.setOrientation(provider.getDeviceOrientation());
        int degrees = OrientationUtils.toTextureOrientation(!"BACK_FACING"
                .equals(displayParams.getTag()), displayParams.getOrientation());
        displayParams.onStateChanged(degrees);
        // Surface work runs only once a surface texture has been set.
        if (surfaceTexture != null) {
            runOnCameraThread(new SurfaceTextureTask2(this));
        }
    }

    @Override
    public void onAttached() {
        // The input engine wraps the session's default engine, cast to TaskListener.
        CameraInputEngine camera = new CameraInputEngine((TaskListener) getSession().getDefaultEngine(), 2);
        setInput(camera);
    }

    @Override
    public void onPreviewStarted() {

    }

    @Override
    public void onPreviewResumed() {
    }

    @Override
    public void onPreviewError(String message) {
    }

    @Override
    public void onPreviewRestarted() {
    }

    @Override
    public void onPreviewBound() {
    }

    @Override
    public void onPreviewReady() {
        // Refreshes the facing tag from the camera config before recomputing the rotation, then
        // bumps the counter.
        config.updateProcessOrientation();
        displayParams.setTag(cameraProvider.getCameraFacing());
        int rotation = OrientationUtils.toTextureOrientation(!"BACK_FACING"
                .equals(displayParams.getTag()), displayParams.getOrientation());
        displayParams.onStateChanged(rotation);
        displayParams.incrementCount();
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onRectsChanged(RectF previewRect,
                               boolean forceUpChange,
                               Rect cameraRect,
                               boolean forceLowChange,
                               Rect sizeChanged) {
        // Only the preview rectangle is kept; the other arguments are ignored.
        displayParams.setCropRect(previewRect);
    }

    public static String logTagOf(CameraHubAdapter object) {
        // Both helpers return the source name and are used as log tags.
        return object.getName();
    }

    public static String logTagOfHub(CameraHubAdapter object) {
        return object.getName();
    }

    @Override
    public void onPreviewAttached() {
    }

    @Override
    public void onPreviewMessage(String msg) {
    }

    @Override
    public void onPreviewSurfaceChanged(@NonNull AspectRatioOption info) {
    }

    public final void runOnCameraThread(Runnable runnable) {
        // Tasks are dropped with a log line when the camera or its handler is missing. They run
        // inline when already on the handler's looper and are posted otherwise.
        MTCamera camera = this.camera;
        if (camera == null) {
            if (isEnabled()) {
                logInfo(getName(), "runOnCameraThread camera is null!!");
            }
            return;
        }
        Handler handler = camera.getCameraHandler();
        if (handler == null) {
            if (isEnabled()) {
                logInfo(getName(), "runOnCameraThread cameraHandler is null!!");
            }
            return;
        }

        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
