/*
 * Reads the system Resources' display metrics afresh on each call, so no Context is needed.
 */
package sdk.core.util.view.display;

import android.content.res.Resources;

/** Screen size and dp conversion for the review screen's layout. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Scales by the density factor: 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
     */
    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2pxFloat(float dp) {
        return dp2px(dp);
    }
}
