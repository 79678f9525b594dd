/*
 * Read-only access to the current camera facing and flash mode strings.
 */
package app.camera.params;

public interface CameraParams {

    public String getFacing();

    public String getCurrentFlashMode();

}
