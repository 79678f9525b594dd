/*
 * Runnable that hands the adapter's surface texture to its camera through onSurfaceChanged,
 * reading both fields when it runs rather than when it is created; when the camera is null, it
 * only logs.
 */
package app.camera.core;

import app.camera.util2.CameraLog;

import com.renvozo.library.media.camera.MTCamera;

public class SurfaceTextureTask2 implements Runnable {
    public final CameraHubAdapter arg;

    public SurfaceTextureTask2(CameraHubAdapter adapter) {
        this.arg = adapter;
    }

    @Override
    public void run() {
        if (this.arg.camera == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo(CameraHubAdapter.logTagOfHub(this.arg), "onSurfaceTextureCreated mCamera is null!!");
            }
        } else {
            MTCamera camera = this.arg.camera;
            camera.onSurfaceChanged(this.arg.surfaceTexture);
        }
    }
}
