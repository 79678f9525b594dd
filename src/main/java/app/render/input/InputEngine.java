package app.render.input;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.MTCamera;

import app.camera.shutter.CaptureCallback;
import camera.nodes.listener.OrientationObserver;
import media.egl.queue.GlEngineThread;
import render.engine.frame.RenderContract;

/**
 * The camera input engine as the hub drives it: starts and stops its input, captures frames and
 * hears the camera steps that reset first-frame detection. As a node it hears the device
 * orientation from the orientation feature (it keeps no display rotation).
 */
public interface InputEngine extends OrientationObserver {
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

    @Override
    default void onDisplayRotationChanged(int rotation) {
    }

    void beforeSwitchCamera();

    void afterCaptureFrame();

    void afterTakePicture(@NonNull MTCamera camera);

    void onCameraDetached(@NonNull MTCamera camera);
}
