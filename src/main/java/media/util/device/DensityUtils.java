package media.util.device;

import android.content.res.Resources;

/** The widest a picture is shown or kept on this device: the screen width in pixels. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int getMaxWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
