/*
 * A CameraSize for still pictures, with a shared 640 × 480 DEFAULT instance.
 */
package camera.params;

public class PictureSize extends CameraSize {

    public static final PictureSize DEFAULT = new PictureSize(640, 480);

    public PictureSize(int width, int height) {
        super(width, height);
    }
}
