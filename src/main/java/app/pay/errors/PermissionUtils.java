/*
 * Checks a runtime permission and, when it is missing, asks for it with request code 1. The result
 * of that request arrives later through the activity's permission callback, so a false return
 * means only "not granted yet", not a refusal.
 */
package app.pay.errors;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkInternetPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.INTERNET);
    }

    public static boolean checkPermission(Activity activity, String permission) {
        boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        return false;
    }
}
