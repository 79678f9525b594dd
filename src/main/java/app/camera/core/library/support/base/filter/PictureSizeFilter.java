package app.camera.core.library.support.base.filter;

import com.renvozo.library.account.camera.library.MTCamera;

/**
 * Picture sizes the account camera accepts: at least 240 px on the short side, so a cropped
 * account photo keeps a usable resolution.
 */
public final class PictureSizeFilter {

    private static final int MIN_SHORT_SIDE = 240;

    private PictureSizeFilter() {
    }

    public static boolean isValid(MTCamera.PictureSize size) {
        return size != null && Math.min(size.width, size.height) >= MIN_SHORT_SIDE;
    }
}
