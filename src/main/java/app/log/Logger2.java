/*
 * Every public shape here funnels into print. print drops lines below the shared level and takes a
 * trailing Throwable out of the arguments. It formats the message with String.format when other
 * arguments remain and appends the stack trimmed by stackOf. The text then goes to the
 * LaunchListener set by setLogger, or to logcat. The level, output and stack depth are static and
 * volatile, so a setting made on one thread applies to the next call on any thread.
 */
package app.log;

import android.util.Log;

import app.sdk.library.launch.common.listener.LaunchListener;

/**
 * The SDK modules' log helper: tagged messages at the usual levels, a format with arguments when
 * any are given, and a last Throwable argument printed with its stack. Messages below the level
 * ({@link #setLevel}) are dropped.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "Dalvovia";
    /**
     * Starts at Log.INFO (4), so verbose and debug lines are dropped until setLevel or
     * setDebugMode lowers it.
     */
    private static volatile int level = Log.INFO;
    /**
     * While this is null, print writes to logcat directly.
     */
    private static volatile LaunchListener output;
    /**
     * Defaults to 0, so full stacks are printed until a positive depth is set.
     */
    private static volatile int maxStackDepth;

    /** Sends the lines to this output instead of logcat (the monitor's AppLaunch callback). */
    public static void setLogger(LaunchListener logger) {
        output = logger;
    }

    /** At most this many frames of a logged Throwable's stack; 0 or less prints all of them. */
    public static void setMaxStackDepth(int depth) {
        maxStackDepth = depth;
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static int getLevel() {
        return level;
    }

    public static int getLogLevel() {
        return level;
    }

    public static boolean isDebug() {
        // True at VERBOSE (2) or DEBUG (3); the INFO default gives false.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static void setDebugMode(boolean debug) {
        // Turning debug off goes back to INFO, whatever setLevel chose before.
        level = debug ? Log.VERBOSE : Log.INFO;
    }

    // ------------------------------------------------------------------ levels, (tag, msg, args)

    public static void v(String tag, String msg, Object... args) {
        print(Log.VERBOSE, tag, msg, args);
    }

    public static void trace(String tag, String msg, Object... args) {
        print(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void infoFormat(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void warning(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void logError(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void logFormat(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void debugFormat(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    // ------------------------------------------------------------------ other shapes

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void warn(String msg) {
        print(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void log(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void logError(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, Throwable t) {
        // The throwable arrives as the only vararg, so print takes it as the thrown one and skips
        // formatting. The line is an empty message, then a newline and the stack.
        print(Log.ERROR, tag, "", t);
    }

    public static void error(String tag, Throwable t) {
        print(Log.ERROR, tag, "", t);
    }

    public static void warn(String tag, Throwable t) {
        print(Log.WARN, tag, "", t);
    }

    public static void debug(String tag, Throwable t) {
        print(Log.DEBUG, tag, "", t);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, DEFAULT_TAG, "", t);
    }

    /**
     * Passes no arguments, so a message such as "100%" is printed as is and never formatted.
     */
    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void logError(String tag, Throwable t, String msg) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logError(Throwable t) {
        print(Log.ERROR, DEFAULT_TAG, "", t);
    }

    public static void logException(Throwable t) {
        print(Log.ERROR, DEFAULT_TAG, "", t);
    }

    /** (tag, throwable, message): a caught exception with a note. */
    public static void error(String tag, Throwable t, String msg) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void logCaught(String tag, Throwable t, String msg) {
        print(Log.ERROR, tag, msg, t);
    }

    private static void print(int priority, String tag, String msg, Object... args) {
        // With level WARN (5), a DEBUG (3) or INFO (4) line returns here before any formatting.
        if (priority < level) {
            return;
        }
        Throwable thrown = null;
        // Only the last argument is checked, so a Throwable elsewhere in the list is formatted
        // like any other value.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            thrown = (Throwable) args[args.length - 1];
        }
        String text = msg == null ? "" : msg;
        // Formats only when some argument besides the trailing throwable is left. For example,
        // ("a=%d", 5, ex) gives "a=5" and then ex's stack, while ("oops", ex) skips String.format.
        if (args != null && args.length > (thrown == null ? 0 : 1)) {
            try {
                // The throwable stays in the array, and String.format ignores arguments the
                // pattern does not use. A mismatch such as %d with a string throws, and the raw
                // message is kept.
                text = String.format(text, args);
            } catch (RuntimeException badFormat) {
                // the message is printed as it is
            }
        }
        if (thrown != null) {
            text = text + '\n' + stackOf(thrown);
        }
        // Read once into a local, so a setLogger call from another thread between the check and
        // the use cannot make it null.
        LaunchListener out = output;
        if (out != null) {
            // The stack is already in the text, so no throwable is handed on; a null tag falls
            // back to the default tag.
            out.print(priority, tag == null ? DEFAULT_TAG : tag, text, null);
        } else {
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
        }
    }

    private static String stackOf(Throwable thrown) {
        String stack = Log.getStackTraceString(thrown);
        int depth = maxStackDepth;
        if (depth <= 0) {
            return stack;
        }
        String[] lines = stack.split("\n");
        // The first line, the throwable's own description, is always kept, and the loop adds up to
        // depth more lines. For example, depth 2 keeps the description and the next two lines.
        StringBuilder cut = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length && i <= depth; i++) {
            cut.append('\n').append(lines[i]);
        }
        return cut.toString();
    }
}
