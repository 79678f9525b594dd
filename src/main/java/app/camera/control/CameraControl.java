package app.camera.control;

import app.input.source.InputSourceHandler;

/**
 * Camera operations handled as an input source. Each setter returns whether the change took
 * effect, so callers should check the result rather than assume the value was applied.
 */
public interface CameraControl extends InputSourceHandler {

    /**
     * Sets the flash mode by name ("torch", "off"; CameraSession.setCameraId).
     *
     * @return true on success, false otherwise
     */
    boolean setFlashMode(String mode);

    /**
     * Gets the current camera handle.
     */
    Object getCameraHandle();

    /**
     * Sets the exposure compensation.
     *
     * @return true if the value was applied, false otherwise
     */
    boolean setExposureCompensation(int value);

    /**
     * Sets the zoom level.
     *
     * @return true if zoom was applied, false otherwise
     */
    boolean setZoomLevel(float level);

    /**
     * Sets the exposure compensation (PendingCameraSettings restores it).
     */
    boolean setExposure(float value);

    /**
     * Takes a picture (ConfirmFragmentHelper's confirm: rotate, restart the preview after).
     *
     * @return true if state was applied, false otherwise
     */
    boolean takePicture(boolean enableAF, boolean enableAE);

    /**
     * Switches the camera.
     *
     * @return true if camera switched successfully, false otherwise
     */
    boolean switchCamera();
}
