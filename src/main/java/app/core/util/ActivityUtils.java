/*
 * Helpers that decide whether a Context can still host UI, and that start an Activity from any
 * kind of Context.
 */
package app.core.util;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ActivityUtils {
    /**
     * Activity 是否活跃状态
     */
    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        // A non-Activity context, such as an Application or Service, has no finishing state, so it
        // counts as alive.
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        // isDestroyed exists only from API 17, so older systems check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity.isFinishing() || activity.isDestroyed());
        } else {
            return !activity.isFinishing();
        }
    }

    public static void startActivitySafely(Context ctx, Intent intent) {
        // 如果是在Service/Application中，必须指定flag：Intent.FLAG_ACTIVITY_NEW_TASK
        if (ctx instanceof Application || ctx instanceof Service) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
