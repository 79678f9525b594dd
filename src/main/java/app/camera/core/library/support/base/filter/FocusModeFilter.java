package app.camera.core.library.support.base.filter;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * Which reported focus modes the account camera keeps for each facing. The camera takes still
 * pictures, so the video mode and EDOF are dropped; a front camera keeps only the modes a
 * fixed-distance selfie lens uses.
 */
public final class FocusModeFilter {

    private FocusModeFilter() {
    }

    public static boolean isSupportedOnFront(MTCamera.FocusMode focusMode) {
        return focusMode == MTCamera.FocusMode.AUTO
                || focusMode == MTCamera.FocusMode.CONTINUOUS_PICTURE
                || focusMode == MTCamera.FocusMode.FIXED;
    }

    public static boolean isSupportedOnBack(MTCamera.FocusMode focusMode) {
        return focusMode != null
                && focusMode != MTCamera.FocusMode.CONTINUOUS_VIDEO
                && focusMode != MTCamera.FocusMode.EDOF;
    }
}
