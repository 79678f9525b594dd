/*
 * Wraps android.util.Log under one tag and one on/off switch that is read from
 * PuffConfig.logEnabled at each call, so toggling it takes effect on the next message. Every
 * public method funnels into print with a priority, except format, which writes directly and also
 * returns its text; the many aliases only pick a level and whether to format.
 */
package app.puff.upload.log;

import android.util.Log;

import com.renvozo.puff.PuffConfig;

import java.util.Locale;

/**
 * Log of the upload SDK (tag "Puff"), silent when PuffConfig.logEnabled is off.
 */
public final class Logger2 {
    public static final String TAG = "Puff";

    private Logger2() {
    }

    public static boolean isDebugEnabled() {
        return PuffConfig.logEnabled;
    }

    /**
     * Returns the formatted text even when logging is off, so callers can reuse it; e.g.
     * format("%d ms", 5) gives "5 ms" and logs it at debug only when the switch is on.
     */
    public static String format(String format, Object... args) {
        // With no args the string is taken as is, so a lone "%" in it is not parsed; Locale.US
        // keeps a number like 1.5 from becoming "1,5".
        String text = args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
        if (PuffConfig.logEnabled) {
            Log.d(TAG, text);
        }
        return text;
    }

    /**
     * A null message becomes "null" through String.valueOf; with a throwable, the stack trace
     * follows the message on a new line.
     */
    private static void print(int priority, String message, Throwable t) {
        if (!PuffConfig.logEnabled) {
            return;
        }
        Log.println(priority, TAG, t == null ? String.valueOf(message)
            : message + "\n" + Log.getStackTraceString(t));
    }

    public static void debug(String message, Object... args) {
        // The message is formatted before print checks the switch, so the String.format cost is
        // paid even when logging is off.
        print(Log.DEBUG, args == null || args.length == 0 ? message : String.format(Locale.US, message, args), null);
    }

    public static void debugf(String format, Object... args) {
        debug(format, args);
    }

    public static void debugFormat(String format, Object... args) {
        debug(format, args);
    }

    public static void debugException(Throwable t) {
        print(Log.DEBUG, "exception", t);
    }

    /**
     * The tag argument is only a prefix inside the message; the Android log tag stays "Puff".
     */
    public static void d(String tag, String message) {
        print(Log.DEBUG, tag + ": " + message, null);
    }

    public static void log(String message) {
        print(Log.DEBUG, message, null);
    }

    public static void logFormat(String format, Object... args) {
        debug(format, args);
    }

    public static void trace(String message, Object... args) {
        print(Log.VERBOSE, args == null || args.length == 0 ? message : String.format(Locale.US, message, args), null);
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, args == null || args.length == 0 ? message : String.format(Locale.US, message, args), null);
    }

    public static void infoFormat(String format, Object... args) {
        info(format, args);
    }

    public static void notice(String message) {
        print(Log.INFO, message, null);
    }

    public static void w(String tag, String message) {
        print(Log.WARN, tag + ": " + message, null);
    }

    public static void warn(String message, Object... args) {
        print(Log.WARN, args == null || args.length == 0 ? message : String.format(Locale.US, message, args), null);
    }

    public static void warn(Throwable t) {
        print(Log.WARN, "warning", t);
    }

    public static void warnf(String format, Object... args) {
        warn(format, args);
    }

    public static void warnFormat(String format, Object... args) {
        warn(format, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, args == null || args.length == 0 ? message : String.format(Locale.US, message, args), null);
    }

    public static void error(String message, Throwable t) {
        print(Log.ERROR, message, t);
    }

    public static void error(Throwable t, String message) {
        print(Log.ERROR, message, t);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, "error", t);
    }

    public static void logError(String message) {
        print(Log.ERROR, message, null);
    }

    public static void printError(Throwable t) {
        print(Log.ERROR, "error", t);
    }

    /**
     * Logs at WARN, not ERROR, unlike printError.
     */
    public static void printStackTrace(Throwable t) {
        print(Log.WARN, "stack", t);
    }
}
