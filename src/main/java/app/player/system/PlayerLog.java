/*
 * Static wrappers over android.util.Log for player messages, tagged "VideoPlayer_d" or
 * "VideoPlayer_d#" plus a caller tag. Each writes only when enabled is true; the LogConfig level
 * check can only return early, so it never causes output.
 */
package app.player.system;

import android.util.Log;

import app.logging.LogConfig;

public class PlayerLog {

    /**
     * Shared by all callers and false until set, so nothing is logged by default.
     */
    public static boolean enabled = false;

    /**
     * 是否开启日志
     *
     * @return 当前的启用状态
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A null tag becomes empty, giving the tag "VideoPlayer_d#".
     */
    public static void verbose(String tag, String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (enabled) {
            Log.v("VideoPlayer_d#" + tag, msg);
        }

    }

    public static void info(String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (enabled) {
            Log.i("VideoPlayer_d", msg);
        }

    }

    public static void infoTagged(String tag, String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (enabled) {
            Log.i("VideoPlayer_d#" + tag, msg);
        }

    }

    public static void warn(String tag, String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (enabled) {
            Log.w("VideoPlayer_d#" + tag, msg);
        }

    }

    /**
     * Log.e also writes the throwable's stack trace.
     */
    public static void error(String msg, Throwable throwable) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (enabled) {
            Log.e("VideoPlayer_d", msg, throwable);
        }
    }

    public static void errorTagged(String tag, String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (enabled) {
            Log.e("VideoPlayer_d#" + tag, msg);
        }
    }

    public static void debug(String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (enabled) {
            Log.d("VideoPlayer_d", msg);
        }
    }

    public static void debugTagged(String tag, String msg) {
        if (LogConfig.getLogLevel() == 6 && !enabled) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        if (enabled) {
            Log.d("VideoPlayer_d#" + tag, msg);
        }

    }

    /**
     * Writes a verbose header, then every frame of the current thread's stack as separate warn
     * lines; the first frames belong to the stack capture and logStack itself.
     */
    public static void logStack(String tag, String msg) {
        if (!enabled && LogConfig.getLogLevel() == 6) {
            return;
        }
        if (enabled) {
            // Passes the tag unchanged; verbose and warn each turn a null tag into an empty one.
            verbose(tag, "--------- stack[" + msg + "] start -------");
            final StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            for (StackTraceElement item : sts) {
                warn(tag, item.toString());
            }
        }
    }

}
