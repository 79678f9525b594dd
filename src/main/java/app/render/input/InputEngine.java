package app.render.input;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.shutter.CaptureCallback;
import media.egl.queue.GlEngineThread;
import render.engine.frame.RenderContract;

/**
 * The camera input engine as the hub drives it: starts and stops its input, captures frames and
 * hears the camera steps that reset first-frame detection.
 */
public interface InputEngine {
    void captureFrame(RenderContract.RenderConfig config);

    void pause();

    void start();

    void stop();

    void resume();

    boolean isStarted();

    GlEngineThread getMtEngine();

    void setOnFrameCapturedListener(RenderContract.ResultCallback callback);

    void setOnShutterFrameCapturedListener(CaptureCallback callback);

    RenderContract.ResultCallback getCaptureListener();

    void onDeviceOrientationChanged(int orientation);

    void beforeSwitchCamera();

    void afterCaptureFrame();

    void afterTakePicture(@NonNull MTCamera camera);

    void onCameraDetached(@NonNull MTCamera camera);
}
