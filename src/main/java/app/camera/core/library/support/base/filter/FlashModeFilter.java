package app.camera.core.library.support.base.filter;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * Which reported flash modes the account camera keeps for each facing. A front camera has no
 * flash unit, so only OFF is kept there; the back camera keeps the modes the camera screens use
 * (RED_EYE is never offered).
 */
public final class FlashModeFilter {

    private FlashModeFilter() {
    }

    public static boolean isSupportedOnFront(MTCamera.FlashMode flashMode) {
        return flashMode == MTCamera.FlashMode.OFF;
    }

    public static boolean isSupportedOnBack(MTCamera.FlashMode flashMode) {
        return flashMode != null && flashMode != MTCamera.FlashMode.RED_EYE;
    }
}
