package lib.util.display;

import android.content.res.Resources;

/** dp to pixels for the camera's bottom bar. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
