/*
 * Restarts the app either by starting a service class named under the application's package, or by
 * scheduling the launch activity and exiting the process.
 */
package app.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;

public class AppRestarter {
    public static void restartProcess(Context context, boolean useService) {
        if (useService) {
            try {
                Intent intent = new Intent();
                intent.setClassName(BaseApplication.getApplication(), "com.renvozo.debuglib.service.RestartProcessService");
                // Any exception is swallowed, and no fallback restart is tried.
                context.startService(intent);
            } catch (Exception ex) {
            }
        } else {
            restartApp(context);
        }
    }

    /**
     * 重启应用
     *
     * @param context context
     */
    public static void restartApp(Context context) {
        // With no launch intent, or no AlarmManager, nothing happens and the process keeps
        // running.
        Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (newIntent != null) {
            // 手动将包名置空
            newIntent.setPackage(null);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // 100ms 后重新启动应用，然后结束当前进程
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                // The process exits with status 2 right after setting the alarm, so the launch
                // intent fires 100 ms later.
                System.exit(2);
            }
        }
    }
}
