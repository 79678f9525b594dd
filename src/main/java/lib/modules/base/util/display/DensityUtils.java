package lib.modules.base.util.display;

import android.content.res.Resources;

/** Screen size and dp conversion for the camera screen's layout. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
