package app.file;

import android.app.ActivityManager;
import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/** Device size facts for the crash level: total memory in MB and the screen's height in pixels. */
public final class DeviceInfo3 {
    private DeviceInfo3() {
    }

    public static long getTotalMemoryMb() {
        Context context = BaseApplication.getApplication();
        ActivityManager manager = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    /** The longer side of the display, so the orientation does not matter. */
    public static int getScreenHeight(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
