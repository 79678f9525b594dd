package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Log of the web SDK. The one-letter names are the levels its callers use: d debug, k info,
 * g warning, m error, f a debug line under the SDK's own tag, h a warning with its cause, p and
 * printStackTrace a caught exception.
 */
public final class Debug {

    private static final String TAG = "MTWebSDK";

    private Debug() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void f(String message) {
        d(TAG, message);
    }

    public static void k(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        k(tag, message);
    }

    public static void g(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        g(tag, message);
    }

    public static void h(String tag, String message, Throwable cause) {
        Log.w(tag, String.valueOf(message), cause);
    }

    public static void m(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void p(Throwable e) {
        printStackTrace(e);
    }

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
