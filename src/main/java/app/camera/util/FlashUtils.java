package app.camera.util;

import java.util.List;

/**
 * Mode checks for the camera settings: a flash or focus mode is supported when the camera listed it.
 */
public class FlashUtils {

    /**
     * False for a null mode or a null list, so a camera that reports no modes supports none.
     */
    public static <T> boolean isSupported(T mode, List<T> supportedModes) {
        return mode != null && supportedModes != null && supportedModes.contains(mode);
    }
}
