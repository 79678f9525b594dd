/*
 * Static helpers for Android contexts. One reports whether a context can still be used for UI
 * work, and the other starts an intent from any kind of context. PermissionHelper uses the
 * launcher to open its permission screen.
 */
package app.image.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ActivityUtils {

    static {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Only a null context or a finishing or destroyed Activity returns false. Other contexts, such
     * as an Application or a Service, count as alive.
     */
    public static boolean isActivityAlive(Context activityContext) {
        if (activityContext == null) {
            return false;
        }

        if (activityContext instanceof Activity) {
            Activity activity = (Activity) activityContext;
            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            return !activity.isFinishing();
        }

        return true;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // Starting an activity from an Application or Service context needs
        // FLAG_ACTIVITY_NEW_TASK; addFlags keeps any flags already on the intent.
        if ((context instanceof Application) || (context instanceof Service)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

}
