/*
 * Process-wide logger that forwards to Logger with a fixed "[DataFinder]-" prefix, gated by one
 * shared static level. Each method compares its own priority (error 6, warn 5, info 4, debug 3)
 * against level and emits only when that priority is at least level; the Format variants also skip
 * String.format entirely when gated off.
 */
package datafinder.log;

import app.log.Logger;

import java.util.Arrays;

public final class DataFinderLog {
    public static final DataFinderLog instance;

    public static int level;

    static {
        DataFinderLog dataFinderLog = new DataFinderLog();
        instance = dataFinderLog;
        // Starts at 7, above every priority used here, so nothing is logged until level is
        // lowered; for example level 5 lets error (6) and warn (5) through while info and debug
        // stay silent.
        level = 7;
    }

    public final int getLevel() {
        return level;
    }

    public final void error(String tag, String msg) {
        if (6 >= getLevel()) {
            Logger.error("[DataFinder]-", tag, msg);
        }
    }

    public final void errorFormat(String tag, String format, Object... objects) {
        if (6 >= getLevel()) {
            // Arrays.copyOf hands String.format an array with the same elements, and formatting
            // happens only after the level check passes.
            String message = String.format(format, Arrays.copyOf(objects, objects.length));
            Logger.error("[DataFinder]-", tag, message);
        }
    }

    public final void info(String tag, String msg) {
        if (4 >= getLevel()) {
            Logger.info("[DataFinder]-", tag, msg);
        }
    }

    public final void infoFormat(String tag, String format, Object... objects) {
        if (4 >= getLevel()) {
            String message = String.format(format, Arrays.copyOf(objects, objects.length));
            Logger.info("[DataFinder]-", tag, message);
        }
    }

    public final void debug(String tag, String msg) {
        if (3 >= getLevel()) {
            Logger.debug("[DataFinder]-", tag, msg);
        }
    }

    public final void debugFormat(String tag, String format, Object... objects) {
        if (3 >= getLevel()) {
            String message = String.format(format, Arrays.copyOf(objects, objects.length));
            Logger.debug("[DataFinder]-", tag, message);
        }
    }

    public final void warn(String tag, String msg) {
        if (5 >= getLevel()) {
            Logger.warn("[DataFinder]-", tag, msg);
        }
    }

    public final void warnFormat(String tag, String format, Object... objects) {
        if (5 >= getLevel()) {
            String message = String.format(format, Arrays.copyOf(objects, objects.length));
            Logger.warn("[DataFinder]-", tag, message);
        }
    }
}
