/*
 * Reports RAM, internal storage and mounted external storage as {total, free} byte counts in text
 * form. Each public method first passes through allowed, which needs a context and either no
 * config or one that permits the hardware-accessories privacy control. The two storage reads share
 * sizes, which asks StatFs about a path and turns an unreadable path into the same {"", ""}
 * result.
 */
package app.device.info;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renvozo.library.analytics.base.content.PrivacyControl;

import storage.config.AnalyticsConfig;

/**
 * Memory and storage sizes as {total, free} in bytes (as text); {"", ""} when the hardware data
 * may not be read.
 */
public final class MemoryInfoUtils {
    private MemoryInfoUtils() {
    }

    public static String[] getRamInfo(Context context, AnalyticsConfig config) {
        if (!allowed(context, config)) {
            return new String[]{"", ""};
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // With no ActivityManager the MemoryInfo keeps its default zero fields, so the result is
        // {"0", "0"} and not {"", ""}.
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return new String[]{String.valueOf(info.totalMem), String.valueOf(info.availMem)};
    }

    public static String[] getRomInfo(Context context, AnalyticsConfig config) {
        return allowed(context, config) ? sizes(Environment.getDataDirectory().getPath()) : new String[]{"", ""};
    }

    public static String[] getSdCardInfo(Context context, AnalyticsConfig config) {
        // Checking the media state first avoids asking StatFs about external storage that is not
        // mounted.
        if (!allowed(context, config)
                || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new String[]{"", ""};
        }
        return sizes(Environment.getExternalStorageDirectory().getPath());
    }

    private static boolean allowed(Context context, AnalyticsConfig config) {
        // A null config counts as permission, so only an explicit config can switch these readings
        // off.
        return context != null && (config == null || config.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES));
    }

    private static String[] sizes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return new String[]{String.valueOf(stat.getTotalBytes()), String.valueOf(stat.getAvailableBytes())};
        } catch (IllegalArgumentException e) {
            return new String[]{"", ""};
        }
    }
}
