/*
 * A process-wide throttle. The first call in a window stores a deadline and returns false; calls
 * before that deadline return true, meaning they fall inside the interval. All methods lock on the
 * class.
 */
package app.image.util;

import android.os.SystemClock;

/**
 * 记录上一次放行的时间，间隔时间内的重复调用返回 true
 */
public class TimeThrottle {

    public static long lastTimestamp;

    public static synchronized boolean tryAcquire() {
        return checkAndUpdate(300);
    }

    public static synchronized boolean checkAndUpdate(long interval) {
        long next = nextAllowedTime(interval, lastTimestamp);
        if (next == lastTimestamp) {
            // still within the interval
            return true;
        }

        lastTimestamp = next;
        return false;
    }

    /**
     * With last=1000 and now=800, it returns 1000, which checkAndUpdate reads as still blocked.
     * With now=1200 and interval 300, it returns 1500, which becomes the new deadline.
     */
    public static synchronized long nextAllowedTime(long interval, long last) {
        if (SystemClock.elapsedRealtime() >= last) {
            return SystemClock.elapsedRealtime() + interval;
        }
        return last;
    }
}
