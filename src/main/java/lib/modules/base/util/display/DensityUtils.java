/*
 * Converts dp to pixels and reads the screen height from the system display metrics, which
 * Resources.getSystem() gives without any app context. The aliases at the end just forward.
 */
package lib.modules.base.util.display;

import android.content.res.Resources;

/** Screen size and dp conversion (camera screen layout, status bar and splash ad). */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds half up, so 1.25 dp at density 2.0 is 2.5, which becomes 3 px.
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static float dp2pxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int screenHeightPx() {
        return getScreenHeight();
    }
}
