package app.camera.strategy.log;

import android.util.Log;

/**
 * Log of the camera strategy (size and config choices); switched by the strategy settings. Errors
 * are written whether or not it is on.
 */
public final class StrategyLog {

    private static volatile boolean enabled;

    private StrategyLog() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isErrorEnabled() {
        return true;
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
