package app.player;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

/**
 * The player's events, as the player reports them to the listeners of its notifier.
 */
public interface ListenerNotifier {
    void notifySeekToTime(long seekingTime, long duration, boolean isPlayerControllerDragging);

    void notifyComplete();

    void notifyError(long currentTime, int errorType, int playingErrorType);

    void notifyVideoDegreeInfo2(int width);

    void notifyPreparing(MediaPlayerSelector mediaPlayer);

    void notifyBufferEnd(boolean pIsBufferOk);

    void notifyPaused();

    void notifyStop(long currentTime, long videoDurationMs, boolean useInterruption);

    void notifyVideoSizeChanged2(int pNewWidth, int pNewHeight);

    void notifyBufferingUpdate(int percent, boolean internal);

    void notifyVideoStarted2(boolean hasEpisodes, boolean isStopped);

    void notifyVideoToStart2(boolean startFromHead);

    void notifyAudioStarted2(boolean isFromPlayNext, boolean isPaid);

    void notifyDestroy(long currentTime, long videoDurationMs);

    void notifyBufferStart(long pBufferStartTime, boolean isSeek);

    void notifyPrepared(MediaPlayerSelector mediaPlayer);

    void notifyProgress(int pCurrentProgressIndex, long pPlayTimeMillisecond, long pBufferExpectTime);

    void notifyStatisticsError2(long pErrorTime, long pCurrentTimeMillis);

    void notifyStatistics2(boolean succeed, boolean inP2P, long pCostTime, long pFileSize, String ip);

    void notifySeekComplete(boolean isSeekSucceed);
}
