package lib.core.analytics.util.log;

import app.log.Logger2;

/** The analytics log as one shared object ({@link #instance}), printing through {@link Logger2}. */
public final class Logger {

    public static final Logger instance = new Logger();

    private Logger() {
    }

    public void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public void error(String tag, String msg, Throwable t) {
        Logger2.error(tag, msg, t);
    }
}
