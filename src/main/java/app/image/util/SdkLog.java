/*
 * A static logging gate: each logging method writes under one fixed tag, and only while the shared
 * enabled flag is on, which setEnabled flips for all callers at once. Messages pass through
 * formatMessage, which adds a fixed version string, the thread name, the module, and the caller's
 * file and line found by walking the current stack.
 */
package app.image.util;

import android.util.Log;

public final class SdkLog {

    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    public static boolean enabled;

    public static void debug(String module, String message) {
        debug(module, message, 6);
    }

    public static void debug(String module, String message, int stack) {
        if (enabled) {
            Log.d("MTCPWebSDK", formatMessage(module, message, stack));
        }
    }

    public static void error(String module, String message) {
        error(module, message, 6);
    }

    public static void error(String module, String message, int stack) {
        if (enabled) {
            Log.e("MTCPWebSDK", formatMessage(module, message, stack));
        }
    }

    public static void error(String module, String message, Throwable throwable) {
        error(module, message, throwable, 6);
    }

    public static void error(String module, String message, Throwable throwable, int stack) {
        if (!enabled) return;
        // A null message becomes a fixed placeholder, so the formatted line still has text.
        if (message == null) message = "noMsg";
        if (throwable == null) {
            Log.e("MTCPWebSDK", formatMessage(module, message, stack));
        } else {
            Log.e("MTCPWebSDK", formatMessage(module, message, stack), throwable);
        }
    }

    public static void info(String module, String message) {
        info(module, message, 6);
    }

    public static void info(String module, String message, int stack) {
        if (enabled) {
            Log.i("MTCPWebSDK", formatMessage(module, message, stack));
        }
    }

    public static void logThrowable(Throwable throwable) {
        if (enabled && throwable != null) {
            throwable.printStackTrace();
            error("MTCPWebSDK", throwable.getMessage(), 6);
        }
    }

    public static void setEnabled(boolean enabled) {
        SdkLog.enabled = enabled;
    }

    public static void warn(String tag, String message) {
        warn(tag, message, 6);
    }

    public static void warn(String tag, String message, int stack) {
        if (enabled) {
            Log.w("MTCPWebSDK", formatMessage(tag, message, stack));
        }
    }

    public static String callerLocation(int stack) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // The index counts frames from the top of the current trace, so it must match the number
        // of wrapper calls between the public log method and here. A zero or negative depth falls
        // back to 6, and a trace that is too short gives an empty location.
        if (stack <= 0) stack = 6;
        return elements.length > stack ? String.format("", elements[stack].getFileName(), elements[stack].getLineNumber()) : "";
    }

    public static String formatMessage(String module, String message, int stack) {
        return String.format("", "1.9.4", Thread.currentThread().getName(), module, message, callerLocation(stack));
    }
}
