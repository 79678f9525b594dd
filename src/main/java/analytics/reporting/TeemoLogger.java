/*
 * Static, level-filtered logging in front of Logger2 with a "[TeemoLog]-" prefix. Each method has
 * a fixed level (debug 3, warn 4, info 5, error 6) and logs only when that level is at least
 * logLevel.
 */
package analytics.reporting;

import androidx.annotation.RestrictTo;

import app.log.Logger2;

/**
 * SDK日志记录工具
 */
public final class TeemoLogger {

    /**
     * With the default 7 every method is suppressed; setLevel(4) lets warn, info and error through
     * but not debug.
     */
    public static int logLevel = 7;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static int getLevel() {
        return logLevel;
    }

    public static void setLevel(int value) {
        logLevel = value;
    }

    public static void error(String tag, String msg) {
        if (6 >= logLevel) {
            Logger2.error("[TeemoLog]-", tag, msg);
        }
    }

    /**
     * Throws only when logLevel is 3 or lower, after logging; at the default of 7 it neither logs
     * nor throws.
     */
    public static void errorAndThrow(String tag, String msg) {
        if (6 >= logLevel) {
            Logger2.error("[TeemoLog]-", tag, msg);

            if (3 >= logLevel) {
                throw new RuntimeException(msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (5 >= logLevel) {
            Logger2.info("[TeemoLog]-", tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (3 >= logLevel) {
            Logger2.debug("[TeemoLog]-", tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (4 >= logLevel) {
            Logger2.warn("[TeemoLog]-", tag, msg);
        }
    }

    /**
     * The format overloads call String.format only after the level check, so suppressed messages
     * are never formatted.
     */
    public static void info(String tag, String format, Object... args) {
        if (5 >= logLevel) {
            Logger2.info("[TeemoLog]-", tag, String.format(format, args));
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (3 >= logLevel) {
            Logger2.debug("[TeemoLog]-", tag, String.format(format, args));
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (4 >= logLevel) {
            Logger2.warn("[TeemoLog]-", tag, String.format(format, args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (6 >= logLevel) {
            Logger2.error("[TeemoLog]-", tag, String.format(format, args));
        }
    }

}
