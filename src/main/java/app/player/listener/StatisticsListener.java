/*
 * Receives download progress and a playback report with cache, HLS, time, position and key.
 */
package app.player.listener;

public interface StatisticsListener {
    void onDownloadUpdate(long downloaded, long duration);

    void onStatisticsReport(boolean playFromCache, boolean isHls, long usedTime, long position, String key);
}
