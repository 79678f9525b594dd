/*
 * Measures the time from start to the first stop on the elapsed-realtime clock, where -1 means not
 * yet set.
 */
package media.player;

import android.os.SystemClock;

public class PlayerStatistics {
    public long startTime = -1;

    public int elapsedMs = -1;

    public PlayerStatistics() {
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        // Only the first stop records a value; later calls keep it.
        if (elapsedMs != -1) {
            return;
        }

        // stop without start records 0 ms.
        if (startTime == -1) {
            startTime = SystemClock.elapsedRealtime();
        }

        elapsedMs = (int) (SystemClock.elapsedRealtime() - startTime);
    }

}
