package analytics.permission;

import android.content.Context;
import android.Manifest;
import android.content.pm.PackageManager;

import storage.config.AnalyticsConfig;

/** Whether the app holds a runtime permission. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /** Whether the analytics SDK may go online for the caller (tag): a context with INTERNET. */
    public static boolean hasPermission(AnalyticsConfig config, String tag) {
        return config != null && hasPermission(config.getContext(), Manifest.permission.INTERNET);
    }

    public static boolean isAllowed(AnalyticsConfig config, String tag) {
        return hasPermission(config, tag);
    }
}
