package app.camera.util2;

import android.util.Log;

/** Trace log of the render pipeline's draw steps; switched on for a stretch of work. */
public final class TraceLog {

    private static volatile boolean enabled;

    private TraceLog() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isTraceEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void trace(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }
}
