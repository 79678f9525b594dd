/*
 * Device and app-state checks: whether the hardware name starts with mt or MT, and whether this
 * app owns the top activity of the most recent task.
 */
package app.player.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class SystemUtils {
    public static boolean isMediaTekDevice() {
        String hardware = Build.HARDWARE;
        // Case-sensitive prefix test: "mt..." and "MT..." match, "Mt..." does not.
        boolean matches = hardware.matches("^(mt|MT).*");
        if (PlayerLog.isEnabled()) {
            PlayerLog.info("android.os.Build.HARDWARE:" + hardware + ", matches?" + matches);
        }

        return matches;
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager)context.getApplicationContext().getSystemService(
                "activity");
        List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
        // Starts as background, so a null or empty task list answers true.
        boolean inBackGround = true;
        if (taskInfos != null && taskInfos.size() > 0) {
            for (ActivityManager.RunningTaskInfo info : taskInfos) {
                String packageName = info.topActivity.getPackageName();
                // Compared against the application package name; an empty name never matches.
                if (!TextUtils.isEmpty(packageName) &&
                        packageName.equals(context.getApplicationContext().getPackageName())) {
                    inBackGround = false;
                    break;
                }
            }

        }
        return inBackGround;
    }
}
