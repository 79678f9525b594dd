/*
 * Keeps one list of player callback listeners per event kind and fans each notify call out to the
 * listeners in its list, in the order they were added. The add methods create a list on first use,
 * skip null and already-registered listeners, and append; the remove methods act only on an
 * existing, non-empty list; clearAllListeners empties every list and nulls five single-object
 * hooks. Several lists serve more than one notify method: buffer, prepare, seek, statistics and
 * video-start listeners each receive two or three kinds of callback. Two hooks run ahead of their
 * lists: an ErrorFilter can consume an error before any ErrorListener sees it, and a
 * PositionListener hears each seek position before the SeekListeners. getStatistics hands back
 * this same object, so statistics reports also arrive in these lists.
 */
package app.player;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

import app.player.listener.AudioStartListener;
import app.player.listener.BufferListener;
import app.player.listener.CompleteListener;
import app.player.listener.ErrorListener;
import app.player.listener.ExoStatisticsListener;
import app.player.listener.PausedListener;
import app.player.listener.PrepareListener;
import app.player.listener.ProgressListener;
import app.player.listener.ResumeStateListener;
import app.player.listener.SeekListener;
import app.player.listener.StatisticsListener;
import app.player.listener.VideoDegreeListener;
import app.player.listener.VideoDestroyListener;
import app.player.listener.VideoResolutionAppliedListener;
import app.player.listener.VideoSizeChangedListener;
import app.player.listener.VideoStartListener;
import app.player.listener.VideoStopListener;
import app.player.listener.WillRestartListener;
import app.player.listener.filter.ErrorFilter;
import app.player.listener.filter.PositionListener;
import app.player.listener.filter.ReadyChecker;
import app.player.listener.filter.SourceFilter;
import app.player.system.PlayerLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 回调接口监听管理器
 * 管理回调监听管理列表
 *
 */
public class ListenerManager implements ExtendedProxyPlayer ,  ListenerNotifier{

	/**
	 * Log tag for every PlayerLog call in this class.
	 */
	private final static String TAG = "ListenerManager";

	/** {@link BufferListener} */
	public List<BufferListener> bufferListeners;
	/** {@link CompleteListener} */
	public List<CompleteListener> completeListeners;
	/** {@link ErrorListener} */
	public List<ErrorListener> errorListeners;
	/** {@link PrepareListener} */
	public List<PrepareListener> prepareListeners;
	/** {@link PausedListener} */
	public List<PausedListener> pausedListeners;
	/** {@link ProgressListener} */
	public List<ProgressListener> progressListeners;
	/** {@link ResumeStateListener} */
	public List<ResumeStateListener> resumeStateListeners;
	/** {@link StatisticsListener} */
	public List<StatisticsListener> statisticsListeners;
	/** {@link VideoStartListener} */
	public List<VideoStartListener> videoStartListeners;
	/** {@link VideoStopListener} */
	public List<VideoStopListener> videoStopListeners;
	/** {@link VideoDegreeListener} */
	public List<VideoDegreeListener> videoDegreeListeners;
	/** {@link VideoSizeChangedListener} */
	public List<VideoSizeChangedListener> videoSizeListeners;
	/** {@link SeekListener} */
	public List<SeekListener> seekListeners;
	/** {@link VideoDestroyListener} */
	public List<VideoDestroyListener> videoDestroyListeners;
	/** {@link AudioStartListener} */
	public List<AudioStartListener> audioStartListeners;
	/** {@link ExoStatisticsListener} */
	public List<ExoStatisticsListener> exoStatisticsListeners;
	/** {@link VideoResolutionAppliedListener} */
	public List<VideoResolutionAppliedListener> videoResolutionListeners;

	/**
	 * This class has no setter for sourceFilter or playbackChecker. Here they are only read, through
	 * getSourceFilter and getPlaybackChecker, and reset to null by clearAllListeners. Any value
	 * they hold is assigned directly to the public field.
	 */
	public SourceFilter sourceFilter;
	/**
	 * Installed by setErrorFilter; in notifyError it is consulted before the ErrorListeners, and
	 * when its accept returns true none of them are called.
	 */
	public ErrorFilter errorInterceptor;
	/**
	 * Returned unchanged by getPlaybackChecker; this class only reads it there and nulls it in
	 * clearAllListeners, so it may be null when read.
	 */
	public ReadyChecker playbackChecker;
	/**
	 * Installed by setPositionListener; notifySeekToTime calls it before the SeekListeners, and it
	 * alone gets the duration and dragging flag.
	 */
	public PositionListener seekHandler;
	/**
	 * Stored by setWillRestartListener and handed back by getWillRestartListener; nothing in this
	 * class calls it.
	 */
	public WillRestartListener willRestartListener;


	/**
	 * 释放所有监听器
	 */
	public void clearAllListeners() {
		// The warn call runs only while PlayerLog reports logging enabled.
		if (PlayerLog.isEnabled()) {
			PlayerLog.warn(TAG,
					"unRegisterAll and clear all listeners.");
		}

		// The five hooks are nulled here, so setErrorFilter, setPositionListener and
		// setWillRestartListener must be called again after a clear, and sourceFilter and
		// playbackChecker must be assigned again through their public fields.
		sourceFilter = null;
		errorInterceptor = null;
		playbackChecker = null;
		seekHandler = null;
		willRestartListener = null;

		// Lists are emptied, not nulled, so later add calls reuse the same list objects and code
		// holding a reference to a public list sees it empty; the null checks cover lists that
		// were never created because nothing was ever added to them.
		if (null != bufferListeners) {
			bufferListeners.clear();
		}

		if (null != videoStopListeners) {
			videoStopListeners.clear();
		}

		if (null != videoStartListeners) {
			videoStartListeners.clear();
		}

		if (null != seekListeners) {
			seekListeners.clear();
		}

		if (null != progressListeners) {
			progressListeners.clear();
		}

		if (null != prepareListeners) {
			prepareListeners.clear();
		}

		if (null != errorListeners) {
			errorListeners.clear();
		}

		if (null != pausedListeners) {
			pausedListeners.clear();
		}

		if (null != completeListeners) {
			completeListeners.clear();
		}

		if (null != videoDegreeListeners) {
			videoDegreeListeners.clear();
		}

		if (null != videoSizeListeners) {
			videoSizeListeners.clear();
		}

		if (null != statisticsListeners) {
			statisticsListeners.clear();
		}

		if (null != videoDestroyListeners) {
			videoDestroyListeners.clear();
		}

		if (null != audioStartListeners) {
			audioStartListeners.clear();
		}

		if (null != resumeStateListeners) {
			resumeStateListeners.clear();
		}

		if (null != exoStatisticsListeners) {
			exoStatisticsListeners.clear();
		}

		if (null != videoResolutionListeners) {
			videoResolutionListeners.clear();
		}
	}
	/**
	 * 通知播放状态监听器：播放地址开始变化的回调通知。
	 */
	@Override
	public void notifySeekToTime(long seekingTime, long duration, boolean isPlayerControllerDragging) {
		// Arguments are concatenated into the message only when logging is enabled.
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnSeekToTime(" + seekingTime
					+ "," + duration + "," + isPlayerControllerDragging + ")");
		}
		// The position hook gets all three arguments; the SeekListeners below only get
		// seekingTime, through seekTo.
		if (seekHandler != null) {
			seekHandler.onPositionChanged(seekingTime, duration,
					isPlayerControllerDragging);
		}

		if (seekListeners != null && !seekListeners.isEmpty()) {
			// size() is read again on each pass, so a listener that removes itself during seekTo
			// shifts the next one into its index and that one is not called this time; one added
			// during the loop is called in the same pass.
			for (int i = 0; i < seekListeners.size(); i++) {
				seekListeners.get(i).seekTo(seekingTime);
			}
		}
	}

	/**
	 * 添加{@link AudioStartListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnAudioStartListener(AudioStartListener listener) {
		// A null listener is ignored and never stored, so the notify loops never meet a null
		// element.
		if (null == listener) {
			return;
		}

		// contains compares with equals, so adding the same object twice leaves one entry; e.g.
		// two adds of one listener give size 1, and it is called once per notification.
		if (null != audioStartListeners && audioStartListeners.contains(listener)) {
			return;
		}

		if (audioStartListeners == null) {
			// The list is created on the first non-null add with room for one entry; until then
			// the field stays null, which every notify and remove method checks for.
			audioStartListeners = new ArrayList<AudioStartListener>(1);
		}
		audioStartListeners.add(listener);
	}

	/**
	 * 添加{@link BufferListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnBufferListener(BufferListener listener) {
		// One BufferListener registration receives onBufferingChanged from notifyBufferEnd,
		// onBufferUpdate from notifyBufferingUpdate and onBufferProgress from notifyBufferStart.
		if (null == listener) {
			return;
		}

		if (null != bufferListeners && bufferListeners.contains(listener)) {
			return;
		}

		if (bufferListeners == null) {
			bufferListeners = new ArrayList<BufferListener>(1);
		}
		bufferListeners.add(listener);
	}

	/**
	 * 添加{@link CompleteListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnCompleteListener(CompleteListener listener) {
		if (null == listener) {
			return;
		}

		if (null != completeListeners && completeListeners.contains(listener)) {
			return;
		}

		if (completeListeners == null) {
			completeListeners = new ArrayList<CompleteListener>(1);
		}
		completeListeners.add(listener);
	}

	/**
	 * 添加{@link ErrorListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnErrorListener(ErrorListener listener) {
		// ErrorListeners added here are the list passed, as a whole, to the ErrorFilter in
		// notifyError.
		if (null == listener) {
			return;
		}

		if (null != errorListeners && errorListeners.contains(listener)) {
			return;
		}

		if (errorListeners == null) {
			errorListeners = new ArrayList<ErrorListener>(1);
		}
		errorListeners.add(listener);
	}

	/**
	 * 添加{@link ExoStatisticsListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnExoStatisticsListener(ExoStatisticsListener listener) {
		if (null == listener) {
			return;
		}

		if (null != exoStatisticsListeners && exoStatisticsListeners.contains(listener)) {
			return;
		}

		if (exoStatisticsListeners == null) {
			exoStatisticsListeners = new ArrayList<ExoStatisticsListener>(1);
		}
		exoStatisticsListeners.add(listener);
	}

	/**
	 * 添加{@link PausedListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnPausedListener(PausedListener listener) {
		if (null == listener) {
			return;
		}

		if (null != pausedListeners && pausedListeners.contains(listener)) {
			return;
		}

		if (pausedListeners == null) {
			pausedListeners = new ArrayList<PausedListener>(1);
		}
		pausedListeners.add(listener);
	}

	/**
	 * 添加{@link PrepareListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnPrepareListener(PrepareListener listener) {
		// A PrepareListener gets onPrepared from notifyPreparing and onPrepare from
		// notifyPrepared, so both stages reach the same object.
		if (null == listener) {
			return;
		}

		if (null != prepareListeners && prepareListeners.contains(listener)) {
			return;
		}

		if (prepareListeners == null) {
			prepareListeners = new ArrayList<PrepareListener>(1);
		}
		prepareListeners.add(listener);
	}

	/**
	 * 添加{@link ProgressListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnProgressListener(ProgressListener listener) {
		if (null == listener) {
			return;
		}

		if (null != progressListeners && progressListeners.contains(listener)) {
			return;
		}

		if (progressListeners == null) {
			progressListeners = new ArrayList<ProgressListener>(1);
		}
		progressListeners.add(listener);
	}

	/**
	 * 添加{@link ResumeStateListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnResumeStateListener(ResumeStateListener listener) {
		if (null == listener) {
			return;
		}

		if (null != resumeStateListeners && resumeStateListeners.contains(listener)) {
			return;
		}

		if (resumeStateListeners == null) {
			resumeStateListeners = new ArrayList<ResumeStateListener>(1);
		}
		resumeStateListeners.add(listener);
	}

	/**
	 * 添加{@link SeekListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnSeekListener(SeekListener listener) {
		// A SeekListener gets seekTo from notifySeekToTime and onSeek from notifySeekComplete.
		if (null == listener) {
			return;
		}

		if (null != seekListeners && seekListeners.contains(listener)) {
			return;
		}

		if (seekListeners == null) {
			seekListeners = new ArrayList<SeekListener>(1);
		}
		seekListeners.add(listener);
	}

	/**
	 * 添加{@link StatisticsListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnStatisticsListener(StatisticsListener listener) {
		// A StatisticsListener gets onDownloadUpdate from notifyStatisticsError and
		// onStatisticsReport from notifyStatistics.
		if (null == listener) {
			return;
		}

		if (null != statisticsListeners && statisticsListeners.contains(listener)) {
			return;
		}

		if (statisticsListeners == null) {
			statisticsListeners = new ArrayList<StatisticsListener>(1);
		}
		statisticsListeners.add(listener);
	}

	/**
	 * 添加{@link VideoDegreeListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoDegreeInfoListener(VideoDegreeListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoDegreeListeners && videoDegreeListeners.contains(listener)) {
			return;
		}

		if (videoDegreeListeners == null) {
			videoDegreeListeners = new ArrayList<VideoDegreeListener>(1);
		}
		videoDegreeListeners.add(listener);
	}

	/**
	 * 添加{@link VideoDestroyListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoDestroyListener(VideoDestroyListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoDestroyListeners && videoDestroyListeners.contains(listener)) {
			return;
		}

		if (videoDestroyListeners == null) {
			videoDestroyListeners = new ArrayList<VideoDestroyListener>(1);
		}
		videoDestroyListeners.add(listener);
	}

	/**
	 * 添加{@link VideoResolutionAppliedListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoResolutionAppliedListener(
			VideoResolutionAppliedListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoResolutionListeners && videoResolutionListeners.contains(listener)) {
			return;
		}

		if (videoResolutionListeners == null) {
			videoResolutionListeners = new ArrayList<VideoResolutionAppliedListener>(1);
		}
		videoResolutionListeners.add(listener);
	}

	/**
	 * 添加{@link VideoSizeChangedListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoSizeListeners && videoSizeListeners.contains(listener)) {
			return;
		}

		if (videoSizeListeners == null) {
			videoSizeListeners = new ArrayList<VideoSizeChangedListener>(1);
		}
		videoSizeListeners.add(listener);
	}

	/**
	 * 添加{@link VideoStartListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoStartListener(VideoStartListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoStartListeners && videoStartListeners.contains(listener)) {
			return;
		}

		if (videoStartListeners == null) {
			videoStartListeners = new ArrayList<VideoStartListener>(1);
		}
		videoStartListeners.add(listener);
	}

	/**
	 * 添加{@link VideoStopListener}
	 *
	 * @param listener
	 */
	@Override
	public void addOnVideoStopListener(VideoStopListener listener) {
		if (null == listener) {
			return;
		}

		if (null != videoStopListeners && videoStopListeners.contains(listener)) {
			return;
		}

		if (videoStopListeners == null) {
			videoStopListeners = new ArrayList<VideoStopListener>(1);
		}
		videoStopListeners.add(listener);
	}

	/**
	 * 通知播放状态监听器：回调通知视频播放完毕
	 */
	@Override
	public void notifyComplete() {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnComplete()");
		}
		// Listeners are called in the order they were added; with no list or an empty one nothing
		// happens.
		if (null != completeListeners && !completeListeners.isEmpty()) {
			for (int i = 0; i < completeListeners.size(); i++) {
				completeListeners.get(i).onComplete();
			}
		}
	}

	/**
	 * 通知播放状态监听器：回调通知视频播放错误
	 */
	@Override
	public void notifyError(long currentTime, int errorType,
							int playingErrorType) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnError()");
		}

		// The filter is only consulted when at least one ErrorListener is registered; with none,
		// the error is dropped without calling errorInterceptor.
		if (null != errorListeners && !errorListeners.isEmpty()) {

			// The filter receives the live listener list plus the error values; returning true
			// ends the call with no listener notified, returning false lets every listener below
			// receive onError.
			if (errorInterceptor != null
					&& errorInterceptor.accept(errorListeners, currentTime,
					errorType, playingErrorType)) {
				return;
			}

			for (int i = 0; i < errorListeners.size(); i++) {
				errorListeners.get(i).onError(currentTime, errorType,
						playingErrorType);
			}
		}
	}

	/**
	 * 通知播放状态监听器：回调通知视频信息
	 */
	@Override
	public void notifyVideoDegreeInfo(int width) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyVideoDegreeInfo(" + width + ")");
		}
		// The single int is passed to each listener unchanged as onVideoDegreeInfo's argument.
		if (null != videoDegreeListeners && !videoDegreeListeners.isEmpty()) {
			for (int i = 0; i < videoDegreeListeners.size(); i++) {
				videoDegreeListeners.get(i).onVideoDegreeInfo(width);
			}
		}
	}

	/**
	 * 通知播放状态监听器：回调通知视频播放器正在准备
	 */
	@Override
	public void notifyPreparing(MediaPlayerSelector mediaPlayer) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnPreparing(" + mediaPlayer + ")");
		}
		// notifyPreparing calls onPrepared, while notifyPrepared further down calls onPrepare; the
		// event and callback names cross over.
		if (null != prepareListeners && !prepareListeners.isEmpty()) {
			for (int i = 0; i < prepareListeners.size(); i++) {
				prepareListeners.get(i).onPrepared(mediaPlayer);
			}
		}
	}

	/**
	 * 通知播放状态监听器：是否缓冲中。
	 */
	@Override
	public void notifyBufferEnd(boolean pIsBufferOk) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnBufferEnd(" + pIsBufferOk
					+ ")");

		}
		// The boolean is forwarded as is to onBufferingChanged on every BufferListener.
		if (null != bufferListeners && !bufferListeners.isEmpty()) {
			for (int i = 0; i < bufferListeners.size(); i++) {
				bufferListeners.get(i).onBufferingChanged(pIsBufferOk);
			}
		}

	}

	/**
	 * 通知播放状态监听器：回调通知视频已经暂停
	 */
	@Override
	public void notifyPaused() {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnPaused()");
		}
		// Paused listeners take no arguments; the loop only signals the event.
		if (null != pausedListeners && !pausedListeners.isEmpty()) {
			for (int i = 0; i < pausedListeners.size(); i++) {
				pausedListeners.get(i).onPaused();
			}
		}
	}

	/**
	 * 通知播放状态监听器：停止视频播放
	 */
	@Override
	public void notifyStop(long currentTime, long videoDurationMs,
						   boolean useInterruption) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnStop(" + currentTime + ","
					+ videoDurationMs + "," + useInterruption + ")");
		}
		// All three values go to onVideoStop unchanged, in the same order as received.
		if (null != videoStopListeners && !videoStopListeners.isEmpty()) {
			for (int i = 0; i < videoStopListeners.size(); i++) {
				videoStopListeners.get(i).onVideoStop(currentTime, videoDurationMs,
						useInterruption);
			}
		}
	}

	@Override
	public ReadyChecker getPlaybackChecker() {
		// Returns whatever was last assigned to the public field, or null after clearAllListeners
		// or if it was never set.
		return playbackChecker;
	}

	@Override
	public void setPositionListener(PositionListener listener) {
		// Replaces any earlier hook; passing null stops notifySeekToTime from calling one.
		this.seekHandler = listener;
	}

	@Override
	public void notifyVideoSizeChanged(int pNewWidth, int pNewHeight) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyVideoSizeChanged(" + pNewWidth
					+ "x" + pNewHeight + ")");
		}
		// Width and height are forwarded unchanged; the log line joins them as width x height.
		if (null != videoSizeListeners && !videoSizeListeners.isEmpty()) {
			for (int i = 0; i < videoSizeListeners.size(); i++) {
				videoSizeListeners.get(i).onVideoSizeChanged(pNewWidth,
						pNewHeight);
			}
		}

	}

	@Override
	public void notifyBufferingUpdate(int percent, boolean internal) {
		// Unlike most notify methods here this one writes no log line; percent and internal go
		// straight to onBufferUpdate.
		if (null != bufferListeners && !bufferListeners.isEmpty()) {
			for (int i = 0; i < bufferListeners.size(); i++) {
				bufferListeners.get(i).onBufferUpdate(percent,
						internal);
			}
		}
	}

	@Override
	public SourceFilter getSourceFilter() {
		// Returns the public field as it stands; null if never assigned or after
		// clearAllListeners.
		return sourceFilter;
	}


	/**
	 * 通知播放状态监听器：回调通知视频已经开始播放.
	 */
	@Override
	public void notifyVideoStarted(boolean hasEpisodes, boolean isStopped) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyVideoStarted(" + hasEpisodes + ","
					+ isStopped + ")");
		}
		// Each VideoStartListener gets both flags through onVideoStart.
		if (null != videoStartListeners && !videoStartListeners.isEmpty()) {
			for (int i = 0; i < videoStartListeners.size(); i++) {
				videoStartListeners.get(i).onVideoStart(hasEpisodes, isStopped);
			}
		}
	}

	@Override
	public WillRestartListener getWillRestartListener() {
		// Returns the last value given to setWillRestartListener, or null after a clear.
		return willRestartListener;
	}

	/**
	 * 通知播放状态监听器：回调通知视频可开始播放
	 */
	@Override
	public void notifyVideoToStart(boolean startFromHead) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyVideoToStart(" + startFromHead
					+ ")");
		}
		// The same VideoStartListener list serves notifyVideoStarted and this method, so one
		// registration receives both onVideoStart and onVideoReady.
		if (null != videoStartListeners && !videoStartListeners.isEmpty()) {
			for (int i = 0; i < videoStartListeners.size(); i++) {
				videoStartListeners.get(i).onVideoReady(startFromHead);
			}
		}
	}

	@Override
	public void notifyAudioStarted(boolean isFromPlayNext, boolean isPaid) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyAudioStarted(" + isFromPlayNext
					+ "," + isPaid + ")");
		}
		// Audio start listeners have a list of their own, separate from the video start list.
		if (null != audioStartListeners && !audioStartListeners.isEmpty()) {
			for (int i = 0; i < audioStartListeners.size(); i++) {
				audioStartListeners.get(i).onAudioStart(isFromPlayNext, isPaid);
			}
		}
	}

	@Override
	public void notifyDestroy(long currentTime, long videoDurationMs) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnDestroy(" + currentTime + ","
					+ videoDurationMs + ")");
		}
		// Position and duration reach onVideoDestroy unchanged.
		if (null != videoDestroyListeners && !videoDestroyListeners.isEmpty()) {
			for (int i = 0; i < videoDestroyListeners.size(); i++) {
				videoDestroyListeners.get(i).onVideoDestroy(currentTime,
						videoDurationMs);
			}
		}

	}

	@Override
	public void removeOnAudioStartListener(AudioStartListener listener) {
		// Only this remove method checks the argument for null; in the others, removing null from
		// a list built by these add methods, which never store null, finds nothing and changes
		// nothing.
		if (null != audioStartListeners && !audioStartListeners.isEmpty()
				&& null != listener) {
			audioStartListeners.remove(listener);
		}
	}

	@Override
	public void removeOnBufferListener(BufferListener listener) {
		// remove takes out the first equal element; since the add methods reject duplicates, that
		// is the only entry. An emptied list is kept rather than set back to null.
		if (null != bufferListeners && !bufferListeners.isEmpty()) {
			bufferListeners.remove(listener);
		}
	}

	@Override
	public void removeOnCompleteListener(CompleteListener listener) {
		// Removing a listener that was never added leaves the list unchanged.
		if (null != completeListeners && !completeListeners.isEmpty()) {
			completeListeners.remove(listener);
		}

	}

	@Override
	public void removeOnErrorListener(ErrorListener listener) {
		if (null != errorListeners && !errorListeners.isEmpty()) {
			errorListeners.remove(listener);
		}
	}

	@Override
	public void removeOnExoStatisticsListener(ExoStatisticsListener listener) {
		if (null != exoStatisticsListeners && !exoStatisticsListeners.isEmpty()) {
			exoStatisticsListeners.remove(listener);
		}
	}

	@Override
	public void removeOnPausedListener(PausedListener listener) {
		if (null != pausedListeners && !pausedListeners.isEmpty()) {
			pausedListeners.remove(listener);
		}
	}

	@Override
	public void removeOnPreparedListener(PrepareListener listener) {
		// Removing here stops both onPrepared and onPrepare deliveries for that listener, since
		// both come from this one list.
		if (null != prepareListeners && !prepareListeners.isEmpty()) {
			prepareListeners.remove(listener);
		}
	}

	@Override
	public void removeOnProgressListener(ProgressListener listener) {
		if (null != progressListeners && !progressListeners.isEmpty()) {
			progressListeners.remove(listener);
		}

	}

	@Override
	public void removeOnResumeStateListener(ResumeStateListener listener) {
		if (null != resumeStateListeners && !resumeStateListeners.isEmpty()) {
			resumeStateListeners.remove(listener);
		}
	}

	@Override
	public void removeOnSeekListener(SeekListener listener) {
		// Removing here stops both seekTo and onSeek for that listener.
		if (null != seekListeners && !seekListeners.isEmpty()) {
			seekListeners.remove(listener);
		}

	}

	@Override
	public void removeOnStatisticsListener(StatisticsListener listener) {
		// Removing here stops both statistics report and error callbacks for that listener.
		if (null != statisticsListeners && !statisticsListeners.isEmpty()) {
			statisticsListeners.remove(listener);
		}
	}

	@Override
	public void removeOnStopListener(VideoStopListener listener) {
		if (null != videoStopListeners && !videoStopListeners.isEmpty()) {
			videoStopListeners.remove(listener);
		}

	}

	@Override
	public void removeOnVideoDegreeListener(VideoDegreeListener listener) {
		if (null != videoDegreeListeners && !videoDegreeListeners.isEmpty()) {
			videoDegreeListeners.remove(listener);
		}

	}

	@Override
	public void removeOnVideoDestroyListener(VideoDestroyListener listener) {
		if (null != videoDestroyListeners && !videoDestroyListeners.isEmpty()) {
			videoDestroyListeners.remove(listener);
		}
	}

	@Override
	public void removeOnVideoResolutionAppliedListener(
			VideoResolutionAppliedListener listener) {
		if (null != videoResolutionListeners
				&& !videoResolutionListeners.isEmpty()) {
			videoResolutionListeners.remove(listener);
		}
	}

	@Override
	public void removeOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
		if (null != videoSizeListeners && !videoSizeListeners.isEmpty()) {
			videoSizeListeners.remove(listener);
		}

	}

	@Override
	public void removeOnVideoStartListener(VideoStartListener listener) {
		// Removing here stops both onVideoStart and onVideoReady, which share this list.
		if (null != videoStartListeners && !videoStartListeners.isEmpty()) {
			videoStartListeners.remove(listener);
		}
	}

	/**
	 * 通知播放状态监听器：播放停止进行缓冲。
	 */
	@Override
	public void notifyBufferStart(long pBufferStartTime, boolean isSeek) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnBufferStart(" + pBufferStartTime
					+ "," + isSeek + ")");
		}

		// The start time and seek flag go to onBufferProgress on each BufferListener, the third
		// buffer callback fed from this list.
		if (null != bufferListeners && !bufferListeners.isEmpty()) {
			for (int i = 0; i < bufferListeners.size(); i++) {
				bufferListeners.get(i).onBufferProgress(pBufferStartTime, isSeek);
			}
		}
	}

	@Override
	public void setWillRestartListener(WillRestartListener willRestartListener) {
		// Replaces any earlier hook; null clears it.
		this.willRestartListener = willRestartListener;
	}

	/**
	 * 通知播放状态监听器：回调通知视频播放器已经准备播放。
	 */
	@Override
	public void notifyPrepared(MediaPlayerSelector mediaPlayer) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnPrepared(" + mediaPlayer + ")");
		}
		// This stage calls onPrepare, the counterpart of onPrepared sent by notifyPreparing.
		if (null != prepareListeners && !prepareListeners.isEmpty()) {
			for (int i = 0; i < prepareListeners.size(); i++) {
				prepareListeners.get(i).onPrepare(mediaPlayer);
			}
		}
	}

	@Override
	public void setErrorFilter(ErrorFilter errorInterceptor) {
		// Replaces any earlier filter; null makes notifyError go straight to the ErrorListeners.
		this.errorInterceptor = errorInterceptor;
	}

			/**
			 * 通知播放状态监听器：回调通知视频播放进度
			 */
	@Override
	public void notifyProgress(int pCurrentProgressIndex,
							   long pPlayTimeMillisecond, long pBufferExpectTime) {
		// No log line is written here; the index, play time and expected buffer time go to
		// onProgress unchanged.
		if (null != progressListeners && !progressListeners.isEmpty()) {
			for (int i = 0; i < progressListeners.size(); i++) {
				progressListeners.get(i).onProgress(pCurrentProgressIndex,
						pPlayTimeMillisecond, pBufferExpectTime);
			}
		}

	}

	/**
	 * 通知播放状态监听器：回调通知视频统计信息出错
	 */
	@Override
	public void notifyStatisticsError(long pErrorTime, long pCurrentTimeMillis) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyStatisticsError(" + pErrorTime
					+ "," + pCurrentTimeMillis + ")");
		}
		// The two times are forwarded to onDownloadUpdate, not to onStatisticsReport, which only
		// notifyStatistics calls.
		if (null != statisticsListeners && !statisticsListeners.isEmpty()) {
			for (int i = 0; i < statisticsListeners.size(); i++) {
				statisticsListeners.get(i).onDownloadUpdate(pErrorTime,
						pCurrentTimeMillis);
			}

		}
	}

	@Override
	public void notifyStatistics(boolean succeed, boolean inP2P, long pCostTime, long pFileSize, String ip) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyStatistics(" + succeed + ","
					+ inP2P + "," + pCostTime + "," + pFileSize + ")");
		}
		// StatisticsListeners receive this report and the notifyStatisticsError call through the
		// same list. The ip argument is passed on to listeners but does not appear in the log
		// line.
		if (null != statisticsListeners && !statisticsListeners.isEmpty()) {
			for (int i = 0; i < statisticsListeners.size(); i++) {
				statisticsListeners.get(i).onStatisticsReport(succeed, inP2P,
						pCostTime, pFileSize, ip);
			}
		}
	}

	@Override
	public void notifySeekComplete(boolean isSeekSucceed) {
		if (PlayerLog.isEnabled()) {
			PlayerLog.debugTagged(TAG, "notifyOnSeekComplete(" + isSeekSucceed
					+ ")");
		}
		// The success flag reaches every SeekListener through onSeek.
		if (null != seekListeners && !seekListeners.isEmpty()) {
			for (int i = 0; i < seekListeners.size(); i++) {
				seekListeners.get(i).onSeek(isSeekSucceed);
			}
		}
	}

	@Override
	public ListenerNotifier getStatistics() {
		// Returns this object, so calls on the returned notifier land in the same listener lists
		// managed here.
		return this;
	}

}
