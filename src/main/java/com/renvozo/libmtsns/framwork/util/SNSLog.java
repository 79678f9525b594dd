/*
 * Writes the share framework's messages to the Android log under one tag, with switches read on
 * each call so setEnabled takes effect at once.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

/** The share framework's log (tag "SNS"); debug and error lines can be turned off apart. */
public final class SNSLog {

    private static final String TAG = "SNS";
    private static volatile boolean debugEnabled = true;
    private static volatile boolean errorEnabled = true;

    private SNSLog() {
    }

    public static void setEnabled(boolean debug, boolean error) {
        debugEnabled = debug;
        errorEnabled = error;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            // String.valueOf logs a null message as the text null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        // info follows the debug switch, not a switch of its own.
        if (debugEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        if (errorEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
