/*
 * A CameraSize used for preview resolutions.
 */
package camera.params;

/**
 * 预览分辨率
 */
public class PreviewSize extends CameraSize {

    public PreviewSize(int width, int height) {
        super(width, height);
    }
}
