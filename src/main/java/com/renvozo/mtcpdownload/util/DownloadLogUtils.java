/*
 * Wraps Android logging behind the public isEnabled switch, so both methods write nothing until a
 * caller sets it true.
 */
package com.renvozo.mtcpdownload.util;

import android.util.Log;

/**
 * Log of the download module; off unless switched on.
 */
public final class DownloadLogUtils {

    public static boolean isEnabled = false;

    private DownloadLogUtils() {
    }

    public static void d(String tag, String message) {
        if (isEnabled) {
            // String.valueOf turns a null message into "null" before it is logged.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void printStackTrace(Throwable e) {
        if (isEnabled) {
            Log.w("MTCPDownload", Log.getStackTraceString(e));
        }
    }
}
