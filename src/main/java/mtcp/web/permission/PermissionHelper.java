/*
 * Sends a runtime permission request through PermissionGrantActivity and hands the outcome to one
 * pending callback kept in a static field. On API 23 and later, the callback waits until
 * dispatchResult is called with results. Below API 23, every permission is reported granted at
 * once. Only one request can be pending; a new request replaces the earlier callback.
 */
package mtcp.web.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.util.ActivityUtils;

import com.renvozo.mtcpweb.manager.permission.PermissionGrantActivity;

import java.util.Arrays;

public class PermissionHelper {

    public static PermissionResultCallback pendingCallback;

    public interface PermissionResultCallback {
        void onResult(@Nullable String[] permissions, @Nullable int[] grantResults, boolean success);
    }

    public static void request(@NonNull Context context, @NonNull String[] permissions, PermissionResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The callback is stored before the activity starts, so a later dispatchResult finds
            // it. startActivitySafely adds NEW_TASK when the context is an Application or Service.
            pendingCallback = callback;
            Intent intent = new Intent(context, PermissionGrantActivity.class);
            intent.putExtra("key_data", permissions);
            ActivityUtils.startActivitySafely(context, intent);
        } else {
            int[] grantResults = new int[permissions.length];
            // 0 equals PackageManager.PERMISSION_GRANTED, so requests before API 23 report success
            // for every permission.
            Arrays.fill(grantResults, 0);
            pendingCallback = callback;
            dispatchResult(permissions, grantResults);
        }
    }

    public static void clearPending() {
        if (pendingCallback != null) {
            pendingCallback = null;
        }
    }

    /**
     * success is true only when every result is 0, so an empty results array counts as success.
     * The callback is cleared after it runs, so each request is answered once; a call with nothing
     * pending does nothing.
     */
    public static void dispatchResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (pendingCallback == null) {
            return;
        }

        boolean success = true;
        for (int grantResult : grantResults) {
            if (grantResult != 0) {
                success = false;
                break;
            }
        }

        pendingCallback.onResult(permissions, grantResults, success);
        pendingCallback = null;
    }
}
