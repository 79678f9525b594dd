/*
 * Thin wrappers over android.util.Log. Each method passes its message through String.valueOf, so a
 * null message is logged as the text "null". The overloads that take no tag use the SDK's own tag.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Log of the web SDK: d and debug a debug line, debug(message) one under the SDK's own tag,
 * printStackTrace a caught exception.
 */
public final class Debug {

    /**
     * The tag used by debug(message) and by printStackTrace.
     */
    private static final String TAG = "MTWebSDK";

    private Debug() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        // Same output as d, under the caller's tag.
        d(tag, message);
    }

    public static void debug(String message) {
        d(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable cause) {
        Log.w(tag, String.valueOf(message), cause);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable e) {
        // The whole trace is logged as a single warning under the SDK tag, rather than by printing
        // to stderr.
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
