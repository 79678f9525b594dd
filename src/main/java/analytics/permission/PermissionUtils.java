/*
 * Permission checks for the analytics SDK. One is a runtime grant check; the other decides network
 * access by first looking for INTERNET among the permissions the app's manifest requests.
 */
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
        // A null context counts as not granted.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * Whether the analytics SDK may go online for the caller (tag): the app declares INTERNET (a
     * normal permission, granted at install).
     */
    public static boolean hasPermission(AnalyticsConfig config, String tag) {
        if (config == null || config.getContext() == null) {
            return false;
        }
        Context context = config.getContext();
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // The tag is not used. A manifest entry for INTERNET is enough, because the system
            // grants that permission at install.
            if (requested != null) {
                for (String p : requested) {
                    if (Manifest.permission.INTERNET.equals(p)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // When the package info can't be read or lists no INTERNET, the runtime grant check
        // decides.
        return hasPermission(context, Manifest.permission.INTERNET);
    }

    public static boolean isAllowed(AnalyticsConfig config, String tag) {
        return hasPermission(config, tag);
    }
}
