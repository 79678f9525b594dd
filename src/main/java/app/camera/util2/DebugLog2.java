/*
 * Each level method reads CameraLog.enabled on every call and stores nothing of its own, so
 * turning that switch takes effect at once. The plain overloads pass force as false, and the error
 * method writes whatever the switch says.
 */
package app.camera.util2;

import android.util.Log;

/**
 * Debug log of the render pipeline; follows {@link CameraLog}'s switch. A message passed with
 * force set is written even while the log is off.
 */
public final class DebugLog2 {

    private DebugLog2() {
    }

    public static boolean isEnabled() {
        return CameraLog.enabled;
    }

    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }

    /**
     * Boolean.TRUE.equals treats a null force as false, so a null argument never forces a line and
     * cannot throw on unboxing.
     */
    public static void log(String tag, String msg, Boolean force) {
        if (isEnabled() || Boolean.TRUE.equals(force)) {
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (isEnabled()) {
            Log.v(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        logWarn(tag, msg, false);
    }

    public static void logWarn(String tag, String msg, boolean force) {
        if (isEnabled() || force) {
            Log.w(tag, msg);
        }
    }

    /**
     * The switch is not checked here, so errors and their stack traces always reach the log.
     */
    public static void logErrorWithCause(String tag, String msg, Throwable cause) {
        Log.e(tag, msg, cause);
    }
}
