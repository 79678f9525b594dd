package app.sdk.modules.analytics.common.log;

import android.util.Log;

/**
 * Log levels of the analytics SDK, with the android.util.Log priority each stands for.
 */
public enum LogLevel {
    ALL(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    NONE(Log.ASSERT + 1);

    /** Warnings and errors only. */
    public static final LogLevel DEFAULT = WARN;

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
