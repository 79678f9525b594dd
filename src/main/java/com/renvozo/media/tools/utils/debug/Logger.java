package com.renvozo.media.tools.utils.debug;

import android.util.Log;

/** The media tools' log, under the tag "MediaTools" unless one is given. */
public final class Logger {
    private static final String TAG = "MediaTools";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /** Steps of the editor's life (creation, setup). */
    public static void lifecycle(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
