/*
 * Thin wrapper over android.util.Log. Every log method returns at once while the static enabled
 * flag is false, and all of them use the mutable static tag, so changing tag or calling setEnabled
 * affects every later call.
 */
package app.pay.errors;

import android.util.Log;

public class PayLog {
    public static String tag = "MTPaySDK";
    public static boolean enabled = true;

    public static void logWarning(String message) {
        if (!enabled) {
            return;
        }
        Log.w(getTag(), message);

    }

    public static void logInfo(String message) {
        if (!enabled) {
            return;
        }
        Log.i(getTag(), message);
    }

    public static void logError(String message, Throwable e) {
        if (!enabled) {
            return;
        }
        Log.e(getTag(), message, e);
    }

    public static void logDebug(String message) {
        if (!enabled) {
            return;
        }
        Log.d(getTag(), message);
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Lets callers skip building an expensive message string when logging is off, as EventPoster
     * does.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        PayLog.enabled = enabled;
    }
}
