package app.camera.toolkit.render;

import android.os.Build;

/**
 * Render-side capability checks for the camera.
 */
public final class RenderUtil {

    private RenderUtil() {
    }

    /**
     * Whether a size change may close and reopen the camera on the same preview texture (API 21+),
     * instead of restarting the preview in place.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
