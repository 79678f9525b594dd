package camera.focus.area;

import app.camera.base.impl.AbstractCamera;

/**
 * The Camera2 device type. CameraStateManager tells it apart from the Camera1 device: while a
 * Camera2 device is still opening, a close or release waits for the open to end. The project holds
 * no Camera2 device; the camera runs on BaseCameraImpl (Camera1).
 */
public abstract class CameraImpl2 extends AbstractCamera {
}
