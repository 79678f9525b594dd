package com.renvozo.library.media.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import camera.params.CameraConfig;
import camera.params.PreviewParams;

/**
 * The camera facade that the camera hub, focus, zoom and recording controllers drive. The device
 * work lies in the implementation; this type holds the member names the callers use (written from
 * the callers, no more). getObserverList()/U3()/getParamsBuilder() wait on CameraFeature and
 * CameraApi, which are not in the build yet.
 */
public abstract class MTCamera {


    /** Whether the camera is opened and its parameters can be set. */
    public abstract boolean j4();

    /** Whether the camera runs on the Camera2 API. */
    public abstract boolean k4();

    /** Whether a preview filter name can be applied while recording. */
    public abstract boolean i4();

    /** Applies the given preview filter name. */
    public abstract void C4(String filterName);

    /** Locks or unlocks auto exposure. */
    public abstract void c2(boolean lock);

    /** Locks or unlocks auto white balance. */
    public abstract void C(boolean lock);

    /** Called once the camera is set up. */
    public abstract void h4();

    /** Focuses and meters at a view point. */
    public abstract void o1(int viewX, int viewY, Rect meteringArea, int focusWidth, int focusHeight,
            boolean forFocus, boolean forMetering, boolean lockAeAfAfterAutoFocus);

    /** Meters at a point; a null area resets metering. */
    public abstract void k(int x, int y, Rect area, int width, int height, boolean forMetering);

    /** The current camera configuration. */
    public abstract CameraConfig c4();

    /** The device parameters of the opened Camera1 device, or null. */
    public abstract Camera.Parameters Z3();

    /** The handler of the camera thread. */
    public abstract Handler Y3();

    public abstract Handler getCameraHandler();

    public abstract void postCameraTask(Runnable task);

    /** Starts the preview into the surface texture. */
    public abstract void u4(SurfaceTexture surfaceTexture);

    /** Sets the surface texture the preview goes to. */
    public abstract void t4(SurfaceTexture surfaceTexture);

    /** Restarts the preview. */
    public abstract void w4();

    /** Stops the preview. */
    public abstract void x4();

    /** Applies preview parameters. */
    public abstract void z4(PreviewParams params);

    public abstract boolean B4(String key);

    public abstract boolean A4(int flashFlag);

    public abstract boolean D4(PreviewParams params);

    public abstract boolean E4(PreviewParams params);

    public abstract boolean F4(float zoom);

    public abstract boolean G4();

    public abstract void H4(boolean enabled, boolean flag);

    public abstract PreviewParams d4();

    /** Whether auto features can be set. */
    public abstract boolean e();

    /** Releases the preview input. */
    public abstract void g();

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
}
