package app.camera.util2;

import android.util.Log;

/**
 * Debug log of the AI detection cache; off until the camera init turns it on.
 */
public final class DebugLog {

    private static volatile boolean enabled;

    private DebugLog() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        enabled = logEnabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
