package com.renvozo.library.account.util;

import android.util.Log;

/**
 * The account part's log: one tag, a level below which nothing is written. The short names
 * (d, i, w) are the same calls as the long ones, kept for the callers that use them.
 */
public final class MeltaZaLog {

    public enum DebugLevel { VERBOSE, DEBUG, INFO, WARN, ERROR, NONE }

    private static final String TAG = "MeltaZa";
    private static volatile DebugLevel level = DebugLevel.NONE;

    private MeltaZaLog() {
    }

    public static DebugLevel getDebugLevel() {
        return level;
    }

    public static DebugLevel getLevel() {
        return level;
    }

    public static void setDebugLevel(DebugLevel debugLevel) {
        level = debugLevel == null ? DebugLevel.NONE : debugLevel;
    }

    /** On: everything from DEBUG up is written; off: nothing. */
    public static void setEnabled(boolean enabled) {
        setDebugLevel(enabled ? DebugLevel.DEBUG : DebugLevel.NONE);
    }

    private static boolean on(DebugLevel at) {
        return level != DebugLevel.NONE && at.ordinal() >= level.ordinal();
    }

    public static void verbose(String msg) {
        if (on(DebugLevel.VERBOSE)) Log.v(TAG, String.valueOf(msg));
    }

    /** The same as {@link #debug(String)}. */
    public static void d(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (on(DebugLevel.DEBUG)) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (on(DebugLevel.INFO)) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (on(DebugLevel.WARN)) Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (on(DebugLevel.ERROR)) Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        if (on(DebugLevel.ERROR)) Log.e(TAG, String.valueOf(msg), t);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }

    public static void log(String msg) { debug(msg); }

    public static void logDebug(String msg) { debug(msg); }

    public static void logInfo(String msg) { info(msg); }

    public static void logError(String msg, Throwable t) { error(msg, t); }

    public static void i(String msg) { info(msg); }

    public static void w(String msg) { warn(msg); }
}
