package app.camera.hub;

import camera.params.PictureSize;
import camera.params.PreviewSize;

/**
 * Hands the camera hub the sizes a restored state left pending, each taken once, and hears when
 * the hub resets (PendingCameraSettings).
 */
public interface HubListener {
    PreviewSize takePendingPreviewSize();

    PictureSize takePendingCameraInfo();

    void onReset();
}
