/*
 * Multiplies dp by the system display density, and the int form rounds to the nearest pixel.
 */
package app.sdk.common.view.display;

import android.content.res.Resources;

/** dp to pixels on the current display. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPxInt(float dp) {
        // For example, 1.3dp at density 2.0 is 2.6, which rounds to 3px.
        return Math.round(dpToPx(dp));
    }
}
