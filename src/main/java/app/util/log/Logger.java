package app.util.log;

import android.util.Log;

/** Debug log of the camera and face components. */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
