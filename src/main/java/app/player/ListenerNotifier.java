/*
 * Sets out one void callback per player event, so a notifier hands nothing back to the player that
 * calls it. Each method takes the figures of its moment, such as the current time and duration on
 * stop and destroy, or the width and height on a size change.
 */
package app.player;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

/**
 * The player's events, as the player reports them to the listeners of its notifier.
 */
public interface ListenerNotifier {
    void notifySeekToTime(long seekingTime, long duration, boolean isPlayerControllerDragging);

    void notifyComplete();

    void notifyError(long currentTime, int errorType, int playingErrorType);

    void notifyVideoDegreeInfo(int width);

    /**
     * Preparing and prepared both carry the MediaPlayerSelector, the same type that
     * PlaybackItem.getSelector returns.
     */
    void notifyPreparing(MediaPlayerSelector mediaPlayer);

    void notifyBufferEnd(boolean pIsBufferOk);

    void notifyPaused();

    void notifyStop(long currentTime, long videoDurationMs, boolean useInterruption);

    void notifyVideoSizeChanged(int pNewWidth, int pNewHeight);

    void notifyBufferingUpdate(int percent, boolean internal);

    void notifyVideoStarted(boolean hasEpisodes, boolean isStopped);

    void notifyVideoToStart(boolean startFromHead);

    void notifyAudioStarted(boolean isFromPlayNext, boolean isPaid);

    void notifyDestroy(long currentTime, long videoDurationMs);

    void notifyBufferStart(long pBufferStartTime, boolean isSeek);

    void notifyPrepared(MediaPlayerSelector mediaPlayer);

    void notifyProgress(int pCurrentProgressIndex, long pPlayTimeMillisecond, long pBufferExpectTime);

    void notifyStatisticsError(long pErrorTime, long pCurrentTimeMillis);

    void notifyStatistics(boolean succeed, boolean inP2P, long pCostTime, long pFileSize, String ip);

    void notifySeekComplete(boolean isSeekSucceed);
}
