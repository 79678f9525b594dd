package app.camera.core.library.support.base.filter;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * Preview sizes the account camera accepts: at least 240 px on the short side and at most
 * 1920 px on the long side (larger previews only cost memory on the preview surface).
 */
public final class PreviewSizeFilter {

    private static final int MIN_SHORT_SIDE = 240;
    private static final int MAX_LONG_SIDE = 1920;

    private PreviewSizeFilter() {
    }

    public static boolean isValid(MTCamera.PreviewSize size) {
        return size != null
                && Math.min(size.width, size.height) >= MIN_SHORT_SIDE
                && Math.max(size.width, size.height) <= MAX_LONG_SIDE;
    }
}
