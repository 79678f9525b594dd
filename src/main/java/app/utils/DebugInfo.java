package app.utils;

import android.util.Log;

/**
 * Where an error report was made: the calling thread's stack.
 */
public final class DebugInfo {
    private DebugInfo() {
    }

    public static String getDetail() {
        return Thread.currentThread().getName() + "\n" + Log.getStackTraceString(new Throwable());
    }
}
