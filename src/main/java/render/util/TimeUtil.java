/*
 * Every nanosecond-to-millisecond or text conversion here funnels into toMillis or convert, and
 * now() reads System.nanoTime; only currentTime() reads the wall clock.
 */
package render.util;

/**
 * Monotonic time for cost measurements: now() is in nanoseconds, the other methods convert a
 * difference of two now() values.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static long now() {
        return System.nanoTime();
    }

    public static long nowNanos() {
        return now();
    }

    public static long nanosToMs(long nanos) {
        return toMillis(nanos);
    }

    /**
     * Milliseconds of the monotonic clock, not of the wall clock, so it only suits differences;
     * compare currentTime().
     */
    public static long nowMs() {
        return toMillis(now());
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Integer division truncates toward zero: 1_999_999 ns gives 1 ms, and -1_500_000 gives -1.
     */
    public static long toMillis(long nanos) {
        return nanos / 1_000_000L;
    }

    public static long fromMillis(long millis) {
        return millis * 1_000_000L;
    }

    public static long msToNanos(long millis) {
        return fromMillis(millis);
    }

    /** Milliseconds with a fraction, for logs. */
    public static double convert(long nanos) {
        // Keeps the fraction that toMillis drops: 1_999_999 ns gives 1.999999.
        return nanos / 1_000_000d;
    }

    public static long convertDuration(long nanos) {
        return toMillis(nanos);
    }

    /**
     * Double-to-string concatenation: 1_500_000 ns gives "1.5ms", 2_000_000 gives "2.0ms".
     */
    public static String format(long nanos) {
        return convert(nanos) + "ms";
    }

    public static String formatDuration(long nanos) {
        return format(nanos);
    }

    public static String formatElapsed(long nanos) {
        return format(nanos);
    }

    public static String formatCost(long nanos) {
        return format(nanos);
    }

    public static void traceBegin() {
    }
}
