/*
 * Contract for a player that manages its event callbacks. Every add method has a matching remove
 * method, though the removal names differ in two places: removeOnPreparedListener pairs with
 * addOnPrepareListener, and removeOnStopListener pairs with addOnVideoStopListener. The
 * will-restart and position listeners instead take a single setter. Error filtering, readiness
 * checks and source filtering are plugged in as separate strategy objects.
 */
package app.player.listener;

import androidx.annotation.Nullable;

import app.player.listener.filter.ErrorFilter;
import app.player.listener.filter.PositionListener;
import app.player.listener.filter.ReadyChecker;
import app.player.listener.filter.SourceFilter;

public interface Player {

    /**
     * 设置播放错误的过滤器
     *
     * @param filter         此filter 中需要处理所有可能会导致异常错误的情况
     */
    void setErrorFilter(final ErrorFilter filter);

    /**
     * 播放器准备时的监听
     */
    void addOnPrepareListener(PrepareListener listener);

    // 视频旋转角度信息
    void addOnVideoDegreeInfoListener(VideoDegreeListener listener);

    // 视频开始播放
    void addOnVideoStartListener(VideoStartListener listener);

    // 音频开始播放监听
    void addOnAudioStartListener(AudioStartListener listener);

    // 视频停止
    void addOnVideoStopListener(VideoStopListener listener);

    /**
     * Registers a receiver for updates carrying an int progress, the position and the duration.
     */
    void addOnProgressListener(ProgressListener listener);

    /**
     * 进度，seek 状态监听
     */
    void addOnSeekListener(SeekListener listener);

    /**
     * Registers a receiver for pause events, which carry no arguments.
     */
    void addOnPausedListener(PausedListener listener);

    // 恢复播放状态的监听
    void addOnResumeStateListener(ResumeStateListener listener);

    // 播放器完成播放
    void addOnCompleteListener(CompleteListener listener);

    /**
     * ErrorFilter.accept takes a list of ErrorListener along with the same position, what and
     * extra values that onError receives.
     */
    void addOnErrorListener(ErrorListener listener);

    /**
     * Registers a receiver for buffering state, buffered duration and buffer progress.
     */
    void addOnBufferListener(BufferListener listener);

    // 视频销毁
    void addOnVideoDestroyListener(VideoDestroyListener listener);

    // 视频大小发生变化(视频大小)
    void addOnVideoSizeChangedListener(VideoSizeChangedListener listener);

    // 清晰度应用后的监听
    void addOnVideoResolutionAppliedListener(VideoResolutionAppliedListener listener);

    /**
     * Registers a receiver for download updates and statistics reports.
     */
    void addOnStatisticsListener(StatisticsListener listener);

    /**
     * ExoStatisticsListener declares no methods, so listeners added here receive no callbacks
     * through that type.
     */
    void addOnExoStatisticsListener(ExoStatisticsListener listener);

    /**
     * Removes a listener added with addOnPrepareListener; note the Prepared spelling.
     */
    void removeOnPreparedListener(PrepareListener listener);

    void removeOnVideoDegreeListener(VideoDegreeListener listener);

    /**
     * 进度，seek 状态监听
     */
    void removeOnSeekListener(SeekListener listener);

    // 视频开始播放
    void removeOnVideoStartListener(VideoStartListener listener);

    // 音频开始播放监听
    void removeOnAudioStartListener(AudioStartListener listener);

    void removeOnPausedListener(PausedListener listener);

    /**
     * 恢复播放状态的监听
     */
    void removeOnResumeStateListener(ResumeStateListener listener);

    // 播放器完成播放
    void removeOnCompleteListener(CompleteListener listener);

    // 视频销毁
    void removeOnVideoDestroyListener(VideoDestroyListener listener);

    // 视频大小发生变化(视频大小)
    void removeOnVideoSizeChangedListener(VideoSizeChangedListener listener);

    void removeOnErrorListener(ErrorListener listener);

    /**
     * Counterpart of addOnVideoStopListener, despite the shorter name.
     */
    void removeOnStopListener(VideoStopListener listener);

    void removeOnVideoResolutionAppliedListener(VideoResolutionAppliedListener listener);

    void removeOnBufferListener(BufferListener listener);

    void removeOnProgressListener(ProgressListener listener);

    void removeOnStatisticsListener(StatisticsListener listener);

    void removeOnExoStatisticsListener(ExoStatisticsListener listener);

    /**
     * 播放器将要重头开始播放时的监听
     */
    void setWillRestartListener(WillRestartListener willRestartListener);

    /**
     * 设置播放位置的监听
     */
    void setPositionListener(PositionListener positionListener);

    /**
     * 用于判断播放器是否准备好
     */
    ReadyChecker getPlaybackChecker();

    /**
     * May return null, so callers must check before calling accept.
     */
    @Nullable
    SourceFilter getSourceFilter();

    /**
     * Pairs with setWillRestartListener, which takes one listener rather than adding to a group.
     */
    WillRestartListener getWillRestartListener();
}
