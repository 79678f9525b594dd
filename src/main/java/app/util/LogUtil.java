package app.util;

import android.util.Log;

/** Debug log of the camera presenters. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
