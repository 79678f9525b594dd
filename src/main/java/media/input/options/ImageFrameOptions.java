package media.input.options;

/** Orientation of a still image handed to an image hub, in degrees. */
public class ImageFrameOptions {
    public int orientation;
    public int exifOrientation;
    public int deviceOrientation;
}
