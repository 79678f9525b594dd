/*
 * Thin wrapper over android.util.Log whose methods log only when DebugConfig.debug was true as
 * this class initialized, returning Log's result, or 0 when disabled.
 */
package media.player.util;

import android.util.Log;

import java.util.Locale;

public class DebugLog {
    public static final boolean debugEnabled;
    public static final boolean infoEnabled;
    public static final boolean warnEnabled;
    public static final boolean errorEnabled;

    static {
        // The flags are final and copied once, so changing DebugConfig.debug after this class
        // loads has no effect here.
        debugEnabled = DebugConfig.debug;
        infoEnabled = DebugConfig.debug;
        warnEnabled = DebugConfig.debug;
        errorEnabled = DebugConfig.debug;
    }

    public static int debug(String tag, String msg) {
        if (errorEnabled) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int debugFormat(String tag, String msg, Object... args) {
        if (errorEnabled) {
            // Formatting happens only when enabled, and Locale.US keeps number formatting
            // independent of the device locale.
            return Log.d(tag, String.format(Locale.US, msg, args));
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (debugEnabled) {
            return Log.e(tag, msg);
        }
        return 0;
    }

    public static int info(String tag, String msg) {
        if (infoEnabled) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (warnEnabled) {
            return Log.w(tag, msg);
        }
        return 0;
    }
}
