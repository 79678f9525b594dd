package util.device;

import android.os.Build;

/** Device facts for the GL engine's logs. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
