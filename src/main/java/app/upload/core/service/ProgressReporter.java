package app.upload.core.service;

/**
 * Sums the bytes and time of the sent chunks, giving the average upload speed.
 */
public final class ProgressReporter {
    private static long totalBytes;
    private static long totalMillis;

    private ProgressReporter() {
    }

    public static synchronized void report(long bytes, long millis) {
        totalBytes += Math.max(0, bytes);
        totalMillis += Math.max(0, millis);
    }

    /** Average speed in bytes per second so far, 0 before any report. */
    public static synchronized long averageSpeed() {
        return totalMillis <= 0 ? 0 : totalBytes * 1000 / totalMillis;
    }
}
