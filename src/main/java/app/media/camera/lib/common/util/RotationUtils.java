package app.media.camera.lib.common.util;

/**
 * Rotation helpers for detector input buffers.
 */
public final class RotationUtils {

    private RotationUtils() {
    }

    /** The rotation type of a clockwise rotation in degrees: 0, 1, 2 or 3 quarter turns. */
    public static int getRotationType(int degrees) {
        return ((degrees % 360) + 360) % 360 / 90;
    }
}
