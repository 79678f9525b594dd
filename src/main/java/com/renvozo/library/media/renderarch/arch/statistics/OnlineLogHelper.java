/*
 * Times pipeline steps. A begin call stores System.nanoTime in a map keyed by the level followed
 * by the key. The matching end call removes that entry and logs the elapsed milliseconds through
 * recordTrace. Direct records and dispatch messages go straight to Log.d, and exceptions are
 * logged when either the online log or the crash log is switched on.
 */
package com.renvozo.library.media.renderarch.arch.statistics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Online performance log of the render pipeline: timed sections and traces keyed by name, with a
 * level (0 camera, 1 detection, 2 render). While disabled, every call returns at once.
 */
public final class OnlineLogHelper {

    private static final String TAG = "OnlineLog";
    /**
     * Volatile, so a switch made on one thread is seen by the other threads without locking.
     */
    private static volatile boolean enabled;
    private static volatile boolean crashLogEnabled;
    private static volatile float crashLogSampleRate;
    private static final Map<String, Long> starts = new HashMap<>();

    private OnlineLogHelper() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Switches the log on for a stretch of work (true) and off again (false). */
    public static void setEnabled(boolean on, Object owner) {
        enabled = on;
    }

    public static void initBuglyLog(boolean start, float sampleRate) {
        crashLogEnabled = start;
        crashLogSampleRate = sampleRate;
    }

    public static void startTrace(String key, int level) {
        begin(key, level);
    }

    public static void endTrace(String key, int level) {
        end(key, level);
    }

    public static void beginSection(String key, int level) {
        begin(key, level);
    }

    public static void endSection(String key, int level) {
        end(key, level);
    }

    /** Start of a timed step. */
    public static void e(String key, int level) {
        begin(key, level);
    }

    /** End of the step begun by {@link #e}. */
    public static void f(String key, int level) {
        end(key, level);
    }

    public static void beforeDetect(Object key, int level) {
        begin(String.valueOf(key), level);
    }

    public static void afterDetect(Object key, int level) {
        end(String.valueOf(key), level);
    }

    public static void recordTrace(String key, long consumed, int level) {
        if (enabled) {
            Log.d(TAG, "[" + level + "]" + key + " cost:" + consumed);
        }
    }

    public static void logStageTime(String stage, long time, int level) {
        recordTrace(stage, time, level);
    }

    public static void logTaskDispatching(String task, int level) {
        if (enabled) {
            Log.d(TAG, "[" + level + "]dispatching " + task);
        }
    }

    public static void logTaskDispatched(String task, int level) {
        if (enabled) {
            Log.d(TAG, "[" + level + "]dispatched " + task);
        }
    }

    /** An event timestamp. */
    public static void logTimestamp(String key, long value, int level) {
        recordTrace(key, value, level);
    }

    public static void reportException(Throwable e) {
        // Logged when either flag is on, so the crash log alone still records exceptions.
        if (enabled || crashLogEnabled) {
            Log.w(TAG, "exception", e);
        }
    }

    private static void begin(String key, int level) {
        if (!enabled) {
            return;
        }
        // The lock keeps the HashMap consistent when begins and ends arrive from several threads;
        // a second begin for the same key replaces the earlier start.
        synchronized (starts) {
            starts.put(level + key, System.nanoTime());
        }
    }

    private static void end(String key, int level) {
        if (!enabled) {
            return;
        }
        Long start;
        synchronized (starts) {
            start = starts.remove(level + key);
        }
        // An end with no begin, or a second end, finds nothing and logs nothing. Example: a start
        // of 5_000_000_000 ns and an end of 5_012_400_000 ns give 12_400_000 / 1_000_000 = 12 ms,
        // logged at level 2 as "[2]draw cost:12". Integer division drops the fraction.
        if (start != null) {
            recordTrace(key, (System.nanoTime() - start) / 1_000_000L, level);
        }
    }
}
