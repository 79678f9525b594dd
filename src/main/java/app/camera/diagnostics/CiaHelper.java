/*
 * Lazily creates one shared helper that decides once, at construction, whether AppLaunch exposes
 * launch metrics. setLogLevel forwards its value to AppLaunch only when they did, and every
 * throwable from AppLaunch is caught, either leaving available false or being logged.
 */
package app.camera.diagnostics;

import app.camera.util2.CameraLog;

import launch.AppLaunch;

/**
 * CIA 帮助类，CIA 不可用时所有方法不做任何事
 */
public class CiaHelper {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed helper.
     */
    public static volatile CiaHelper instance;

    public boolean available;

    public CiaHelper() {
        try {
            available = AppLaunch.INSTANCE.getLaunchMetrics() != null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            available = false;
        }
    }

    public static CiaHelper getInstance() {
        if (instance == null) {
            synchronized (CiaHelper.class) {
                if (instance == null) {
                    instance = new CiaHelper();
                }
            }
        }
        return instance;
    }

    public void setLogLevel(int logLevel) {
        if (!available) {
            return;
        }
        try {
            AppLaunch.INSTANCE.reportDuration(logLevel);
        } catch (Throwable throwable) {
            CameraLog.logException(TAG, throwable);
        }
    }

    private static final String TAG = "CIAHelper";
}
