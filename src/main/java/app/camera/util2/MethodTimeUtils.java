/*
 * Logs a method's elapsed time when enabled and the time reaches thresholdMs; the output also
 * needs CameraLog to be enabled.
 */
package app.camera.util2;

import render.util.Clock;

public class MethodTimeUtils {

    public static boolean enabled = false;

    public static long thresholdMs = 300;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logIfSlow(Object object, String msg, long start) {
        if (enabled) {
            long take = Clock.nowMs() - start;
            // With start 1000 and now 1350, the 350 ms elapsed meets the 300 ms threshold and is
            // logged.
            if (take >= thresholdMs) {
                String sb = "in " + object + " ,method name: " + msg + " cost time: " + take + " ms, thread name:" + Thread.currentThread().getName();
                CameraLog.logInfo("MethodTimeUtils", sb);
            }
        }

    }

}
