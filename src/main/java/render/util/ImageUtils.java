package render.util;

import camera.params.CameraSize;

/**
 * Size rules for image input: an image is scaled so that its long side stays within the limit.
 */
public final class ImageUtils {

    /** Longest side, in pixels, of an image input that has no image data of its own. */
    public static final int DEFAULT_FORMAT = 1920;

    private ImageUtils() {
    }

    public static CameraSize computeSize(int width, int height, int maxSide) {
        int longSide = Math.max(width, height);
        if (longSide <= maxSide || longSide <= 0) {
            return new CameraSize(width, height);
        }
        float scale = maxSide / (float) longSide;
        return new CameraSize(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }
}
