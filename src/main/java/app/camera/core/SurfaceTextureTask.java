/*
 * Runnable that passes its surface texture to the owner's camera as destroyed. The camera is read
 * from the owner when run is called, not when the task is built, and a null camera is only logged.
 */
package app.camera.core;

import static app.camera.util2.CameraLog.isEnabled;
import static app.camera.util2.CameraLog.logInfo;

import android.graphics.SurfaceTexture;

import com.renvozo.library.media.camera.MTCamera;

/**
 * Hands the surface texture to the camera.
 */
public class SurfaceTextureTask implements Runnable {
    public final CameraHubAdapter owner;
    public final SurfaceTexture surfaceTexture;

    public SurfaceTextureTask(CameraHubAdapter owner, SurfaceTexture surfaceTexture) {
        this.owner = owner;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void run() {
        // The owner's current camera is read at run time, so a camera set or cleared after
        // construction is honoured.
        MTCamera camera = owner.camera;
        if (camera == null) {
            if (isEnabled()) {
                logInfo(CameraHubAdapter.logTagOf(owner), "onSurfaceTextureDestroyed mCamera is null!!");
            }
            return;
        }
        camera.onSurfaceDestroyed(surfaceTexture);
    }
}
