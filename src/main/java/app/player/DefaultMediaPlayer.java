/*
 * Wraps one native MTMediaPlayer at a time and drives it through a bit-flag StateMachine that both
 * public calls (start, pause, seekTo, stop) and native callbacks update. The native player is
 * created lazily by prepare through initMediaPlayer, so setDataSource2 must come first. prepare
 * holds preparation back with bit 0x800 until the PlayerView reports a surface, and
 * onSurfaceCreated then resumes it. Native events arrive through the weakly held
 * MediaPlayerCallback, are folded into playerState, and are forwarded to outside listeners through
 * notifier.getStatistics(). Teardown in stopPlayer or resetPlayer releases the native player on a
 * background thread and swaps in a fresh state machine, so code must not keep old playerState or
 * selector references.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.danikula.videocache.BitrateNotFoundException;
import com.danikula.videocache.SourceChangedException;
import com.renvozo.lib.videocache3.main.VideoResolution;
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;
import com.renvozo.meipaimv.mediaplayer.controller.PrepareException;
import com.renvozo.mtplayer.MTMediaPlayer;

import app.cache.CacheManager;
import app.cache.codec.config.CodecCacheConfig;
import media.player.PlayerConfig;
import media.player.PlayerControl;
import gl.media.surface.GlMediaPlayer;
import app.player.events.EventDispatcher;
import app.player.listener.BufferListener;
import app.player.listener.Player;
import app.player.listener.ProgressListener;
import app.player.listener.SurfaceTextureBinder;
import app.player.listener.SurfaceTextureListener;
import app.player.listener.WillRestartListener;
import app.player.option.PlayerOptions;
import app.player.progress.PlayerView;
import app.player.progress.ProgressTracker;
import app.player.source.FrameRateAverager;
import app.player.source.MediaPlayerHolder;
import app.player.source.UrlDataSource;
import app.player.source.UrlSource;
import app.player.system.PlayerLog;
import app.player.system.SystemUtils;
import dispatch.core.DispatchHandler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the playback item, as the surface listener registered on the PlayerView, and as the
 * controller that the view and the MediaPlayerSelector are bound to.
 */
public class DefaultMediaPlayer implements PlaybackItem, SurfaceTextureListener, Controller<PlaybackItem> {
    private static final String TAG = "DefaultMediaPlayer_d";

    public final AudioFocusHelper audioFocusManager;
    public final MediaPlayerCallback playerListener;
    private final ProgressCallback progressListener;
    public SuspendChecker suspendChecker;
    public final PlayerView playerView;
    public final Context appContext;
    /**
     * Null until prepare creates it and null again after stopPlayer or resetPlayer, so nearly
     * every method checks it before use.
     */
    public MTMediaPlayer mediaPlayer;
    /**
     * Built by initPlayerSelector around the current native player and set to null on every
     * teardown; attachSelector and the progress tracker read it.
     */
    private MediaPlayerSelector playerSelector = null;
    /**
     * stopPlayer and resetPlayer replace this with a new DefaultStateMachine, so any reference
     * held across a stop points at a discarded machine.
     */
    public StateMachine playerState = new DefaultStateMachine();
    /**
     * resetState casts this field to ListenerManager to clear listeners, so anything assigned here
     * must be a ListenerManager or that cast throws.
     */
    public ExtendedProxyPlayer notifier = new ListenerManager();
    /**
     * onError reads this; if it holds a BitrateNotFoundException or SourceChangedException, that
     * forces a restart and the field is cleared. stopPlayer also clears it.
     */
    public Throwable error;
    public UrlDataSource dataSource;
    public ProgressTracker progressController;
    /**
     * In onCompletion, any non-zero value pauses after the end, and 1 also rewinds to 0. Zero
     * notifies completion and then calls start again unless the playback checker is not ready or
     * the player is paused.
     */
    public int loopMode = 1;
    /**
     * Copied into the native player by configureMediaPlayer when it is created; resetState sets it
     * back to true.
     */
    public boolean autoPlay = true;
    /**
     * Incremented once per onCompletion and zeroed by resetState.
     */
    public final AtomicInteger playCount = new AtomicInteger(0);
    public final AtomicInteger restartCount = new AtomicInteger(0);
    public float playbackRate = 1.0f;
    public PlayerOptions options;
    /**
     * Pushed into the native player in onPrepared; stopPlayer and resetPlayer set it back to true.
     */
    public boolean exactSeekEnabled = true;

    /**
     * 暂停时记录的播放进度
     */
    public long cachedPosition = 0;
    /**
     * Read from the native player in onPrepared.
     */
    public int videoDecoderType = 0;
    /**
     * Set from the extra value of the rotation info event in onInfo.
     */
    private int videoRotation;
    // 0: 有播放视图, 1: 无播放视图
    public int playerMode = 0;
    /**
     * 下次开始播放的位置
     */
    public long seekPosition;
    /**
     * Guards restartPlayer so that it succeeds only once until onPrepared or stopInternal sets
     * this back to 0.
     */
    private int restartTimes = 0;
    /**
     * Fed one sample of frame rate, bitrate, download speed and audio level on each progress tick;
     * stopPlayer resets it.
     */
    private final FrameRateAverager sessionStats = new FrameRateAverager();
    /**
     * the decode mode <0:unknown , 0: soft , 1: hard>
     */
    private int decodeMode = -1;
    /**
     * Set by seekTo to its jumpIntermediate argument and left as it is until the next seekTo.
     * While it is true, onBufferSeek and onBufferingProgress ignore buffering changes.
     */
    private boolean seeking = false;
    public final ProxyErrorCallback proxyErrorCallback;
    /**
     * -1 before any player exists, then 1 for GlMediaPlayer and 0 for MTMediaPlayer.
     * initMediaPlayer compares old and new values to decide whether the surface must be reset, and
     * onError uses 0 to force soft decoding on restart.
     */
    private int currentDecoder = -1;
    private boolean fromDifferentPlayer = false;
    /**
     * Passed to the progress tracker as its update interval when the tracker is created.
     */
    private int defaultScaleType = ProgressTracker.DEFAULT_INTERVAL;
    /**
     * When true, setDecodeOptions derives decodeMode from a copy of the options that has hardware
     * decoding turned off.
     */
    public boolean disableHwDecode = false;
    /**
     * Gates every audio focus request and abandon made in this class.
     */
    public boolean focusEnabled = true;
    /**
     * The preferred entry in the data source's resolution map; getPlayUrl may replace it with the
     * first key present.
     */
    private VideoResolution resolution = VideoResolution.VIDEO_720;

    /**
     * A null view makes the player viewless (playerMode 1), which onInfo uses to start progress on
     * the audio rendering event. An Activity context is rejected with IllegalArgumentException, so
     * callers must pass the application context.
     */
    public DefaultMediaPlayer(Context appContext, PlayerView playerView) {
        this.playerListener = new MediaPlayerCallback(this);
        this.progressListener = new ProgressCallback(this);
        this.proxyErrorCallback = new ProxyErrorCallback(this);
        this.playerView = playerView;
        if (playerView == null) {
            this.playerMode = 1;
        }
        if (this.playerView != null) {
            this.playerView.bindController(this);
        }
        this.appContext = appContext;
        if (appContext instanceof Activity) {
            throw new IllegalArgumentException("Set Application Context , not Activity!");
        }
        this.audioFocusManager = new AudioFocusHelper(appContext);
        if (this.playerView != null) {
            this.playerView.addSurfaceCallback(DefaultMediaPlayer.this);
        }
    }

    /**
     * release the player instance
     * @param player   the player instance to release
     * @param receiver the receiver to clear the tag about that is destroyed
     */
    private static void releaseMediaPlayer(MTMediaPlayer player, StateMachine receiver) {
        // Releasing on a separate thread keeps a slow native release off the caller's thread. Both
        // paths lock on the player so a release cannot overlap other code that synchronizes on the
        // same instance.
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "destroyMediaPlayer: " + " player=" + player + ", receiver=" + receiver);
        }
        if (receiver != null) {
            // Bit 0x40 is ORed into the machine passed in; callers pass the machine they are about
            // to replace, so the new machine does not carry this bit.
            receiver.setState(receiver.getState() | 0x40);
        }
        try {
            Thread thread = new Thread(() -> {
                try {
                    synchronized (player) {
                        player.release();
                    }
                } catch (Throwable ignored) {
                }

            }, "thread-MTPlayerRelease");
            // The release thread copies the caller's priority.
            thread.setPriority(Thread.currentThread().getPriority());
            thread.start();
        } catch (OutOfMemoryError er) {
            try {
                synchronized (player) {
                    player.release();
                }
            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * init player select
     */
    public void initPlayerSelector() {
        // Reuses an existing selector by pointing it at the current native player and at this
        // controller, so the same selector object survives a player swap until teardown sets it to
        // null.
        if (playerSelector == null) {
            playerSelector = new MediaPlayerSelector(mediaPlayer, this);
        } else {
            playerSelector.setDefaultPlayer(mediaPlayer);
            playerSelector.setController(this);
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "init mPlayerSelector -> mPlayerSelector=" + playerSelector);
        }
    }

    @Override
    public boolean isPreparing() {
        return playerState.isPreparing();
    }

    @Override
    public UrlDataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Picks the URL for the current resolution, falling back to the plain URL and then to the
     * first map entry. Example: with resolution VIDEO_720 absent from the map and getUrl() null, a
     * map holding one entry returns that entry's URL and switches resolution to its key.
     */
    private String getPlayUrl() {
        if (null == dataSource) {
            return null;
        }
        Map<VideoResolution, String> resolutionUrls = dataSource.getResolutionUrls();
        String url = dataSource.getUrl();
        if (resolutionUrls != null && resolutionUrls.containsKey(resolution)) {
            url = resolutionUrls.get(resolution);
        }
        // This fallback also applies when the map maps the current resolution to null. Which entry
        // counts as first depends on the map's iteration order.
        if (url == null && resolutionUrls != null) {
            Iterator<Map.Entry<VideoResolution, String>> iter = resolutionUrls.entrySet().iterator();
            if (iter.hasNext()) {
                Map.Entry<VideoResolution, String> next = iter.next();
                url = next.getValue();
                resolution = next.getKey();
            }
        }
        return url;
    }

    /**
     * Attaches the player to the new surface and forces a redraw. If prepare had stopped at bit
     * 0x800, preparation resumes here with the same state value 1 that prepare sets before
     * prepareAsync, ORed with the pending state.
     */
    @Override
    public void onSurfaceCreated() {
        if (mediaPlayer != null) {
            playerView.attachPlayer(mediaPlayer);
            requestRefresh();
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged(TAG, "onSurfaceTextureAvailable ! player current state is " + getStateMachine().getStateName());
        }
        // Bit 0x800 is set only by prepare when the view was hidden or had no surface, and it is
        // cleared when the surface is destroyed.
        if ((getStateMachine().getState() & 0x800) != 0) {
            playerState.clearFlag(0x800);
            playerState.setState(playerState.getPendingState() | 1);
            if(focusEnabled) {
                audioFocusManager.requestFocus();
            }
            mediaPlayer.prepareAsync();
            FrameCache.onPrepare(mediaPlayer);
            // With autoPlay off, the native player would not start by itself, so a pending start
            // request is honoured by calling start directly.
            if (!autoPlay && playerState.getPendingState() != 0) {
                mediaPlayer.start();
            }
            // Listeners are told a start is coming if a start is pending or autoPlay will start
            // playback anyway.
            if (playerState.getPendingState() != 0 || autoPlay) {
                this.getNotifierHandler().notifyVideoToStart(true);
            }
        }
    }

    /**
     * Every listener notification in this class goes through this statistics object of the
     * notifier.
     */
    public ListenerNotifier getNotifierHandler() {
        return this.notifier.getStatistics();
    }

    /**
     * Keeps the options as given and derives decodeMode from them: 1 when enabled, 0 otherwise,
     * unchanged when options is null. initMediaPlayer reads decodeMode only when it creates a new
     * player.
     */
    @Override
    public void setDecodeOptions(PlayerOptions options) {
        this.options = options;
        if (this.disableHwDecode && options != null && options.isEnabled()) {
            PlayerOptions.Builder builder = this.options.getBuilder();
            builder.setHardwareDecode(false);
            options = builder.build();
        }
        if (options != null) {
            decodeMode = options.isEnabled() ? 1 : 0;
        }
    }

    public StateMachine getStateMachine() {
        return playerState;
    }

    /**
     * Returns the position saved when the last pause was reported and clears it, so only the first
     * call after a pause sees it. Example: cachedPosition 3000 gives 3000, and the next call asks
     * the native player. It returns 0 when not prepared or with no player.
     */
    @Override
    public long getCurrentPosition() {
        long temp = cachedPosition;
        cachedPosition = 0;
        if (temp > 0) {
            return temp;
        }
        if (!isPrepared()) {
            return 0;
        }
        if (null != mediaPlayer) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Resumes a prepared player: it applies the playback rate, clears bit 8, sets bit 4, performs
     * any deferred seek, and starts the native player only when startNow is true. A player that is
     * not prepared is handled from its native play state instead.
     */
    private void startPlayback(boolean startNow) {
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "start() -> goOnPlaying ... mMediaPlayer : " + mediaPlayer
                    + " , isPrepared ?" + isPrepared());
        }
        if (mediaPlayer == null || !isPrepared()) {
            if (mediaPlayer == null) {
                stop();
            } else {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.infoTagged(TAG, "start()->native state :" + mediaPlayer.getPlayState() + ",current:"
                            + getStateName());
                }
                // Native states 0, 2 and 3 lead to pause(). State 5 ends buffering and starts the
                // player. Any other state does nothing.
                switch (mediaPlayer.getPlayState()) {
                    case 0:
                    case 2:
                    case 3:
                        pause();
                        break;
                    case 5:
                        onBufferingProgress(false);
                        mediaPlayer.start();
                        break;
                }
            }
            return;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "start() go on ! mSeekTo=" + this.seekPosition);
        }
        mediaPlayer.setPlaybackRate(playbackRate);
        // The state change happens before the seek, so seekTo sees the updated flags.
        playerState.clearFlag(8);
        playerState.setState(playerState.getState() | 4);
        long seekTo = this.seekPosition;
        // A position stored by an earlier deferred seek is applied here in non-intermediate mode
        // and then cleared.
        if (seekTo > 0) {
            seekTo(seekTo, false);
            this.seekPosition = 0;
        }
        if (startNow) {
            mediaPlayer.start();
        }
    }

    /**
     * A source that is not a UrlDataSource is wrapped with its URL used as both constructor
     * arguments. A player that already exists gets the new URL at once; otherwise prepare applies
     * it later.
     */
    @Override
    public void setDataSource2(UrlSource source) {
        if (source instanceof UrlDataSource) {
            this.dataSource = (UrlDataSource) source;
        } else {
            this.dataSource = new UrlDataSource(source.getUrl(), source.getUrl());
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged(TAG, "setDataSource " + dataSource);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDataSource(getPlayUrl());
        }
        EventDispatcher.dispatch(this.dataSource);

        // The proxy error callback is keyed by the original URL. stopPlayer unregisters it under
        // the same key, so the original URL must not change between these two calls.
        if (!TextUtils.isEmpty(this.dataSource.getOriginalUrl())) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "registerErrorCallback success.");
            }
            CacheManager.getInstance().registerHandler(this.dataSource.getOriginalUrl(), proxyErrorCallback);
        } else {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "registerErrorCallback fail. original url is empty.");
            }
        }
    }

    /**
     * Creates a native player only when none exists. Hardware decoding (decodeMode 1) builds a
     * GlMediaPlayer and anything else builds an MTMediaPlayer. The selector is refreshed on every
     * call.
     */
    private void initMediaPlayer() {
        // On MediaTek devices decodeMode is forced to 0 on every call, overriding options and
        // earlier choices.
        if (SystemUtils.isMediaTekDevice()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "Cpu is MTK, use soft decode!");
            }
            decodeMode = 0;
        }
        int decoder = this.currentDecoder;
        if (mediaPlayer == null) {
            // decodeMode -1 means no options were applied yet, so it is derived here from the
            // current options.
            if (decodeMode == -1) {
                decodeMode = options != null && options.isEnabled() ? 1 : 0;
            }
            if (decodeMode == 1) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged(TAG, "---- Hard Decode ---");
                }
                this.currentDecoder = 1;
                mediaPlayer = new GlMediaPlayer();
            } else {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged(TAG, "---- Soft Decode ---");
                }
                mediaPlayer = new MTMediaPlayer();
                this.currentDecoder = 0;
            }
            configureMediaPlayer();
            if (PlayerLog.isEnabled()) {
                MTMediaPlayer.native_setLogLevel(3);
            }
            if (this.playerView != null) {
                // Switching decoder type needs a fresh surface. Example: the previous player was
                // GlMediaPlayer (1) and this one is MTMediaPlayer (0), so resetSurface runs before
                // attachPlayer; the first creation (-1) skips it.
                if (decoder != -1 && decoder != this.currentDecoder) {
                    playerView.resetSurface();
                }
                playerView.attachPlayer(mediaPlayer);
            }
        }
        initPlayerSelector();
    }

    /**
     * With logging on, a change to 0 logs the caller's stack and any other change logs a plain
     * line.
     */
    @Override
    public void setLoopMode(int loopMode) {
        if (PlayerLog.isEnabled()) {
            if (this.loopMode != loopMode) {
                if (loopMode != 0) {
                    PlayerLog.debugTagged(TAG, "setLoopMode " + loopMode);
                } else {
                    PlayerLog.logStack(TAG, "setLoopMode " + loopMode);
                }
            }
        }
        this.loopMode = loopMode;
    }

    private void configureMediaPlayer() {
        if (mediaPlayer != null) {
            // A player created without options gets default options before applyOptions runs.
            if (options == null) {
                PlayerOptions.Builder builder = new PlayerOptions.Builder();
                options = builder.build();
            }
            this.mediaPlayer.setAutoPlay(autoPlay);
            if (SystemUtils.isMediaTekDevice()) {
                PlayerOptions.Builder builder = options.getBuilder();
                builder.setHardwareDecode(false);
                builder.build();
            }
            PlayerOptions.applyOptions(mediaPlayer, options);
        }
    }

    /**
     * Returns 0 when no native player exists; seekTo and stopPlayer rely on this when clamping
     * positions.
     */
    @Override
    public long getDuration() {
        if (null != mediaPlayer) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public Player getNotifierCallbacks() {
        return this.notifier;
    }

    public boolean isBuffering() {
        return playerState.isBuffering();
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * True only when a view exists, it has an Android view, and that view is VISIBLE; prepare uses
     * it to decide whether to wait for the surface.
     */
    public boolean isPlayerViewVisible() {
        return playerView != null && playerView.getView() != null && playerView.getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isComplete() {
        return playerState.isComplete();
    }

    @Override
    public boolean isPaused() {
        return playerState.isPaused();
    }

    /**
     * A paused player may still carry the playing flag, so both flags are checked.
     */
    @Override
    public boolean isPlaying() {
        return playerState.isPlaying() && !playerState.isPaused();
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Counts a player being destroyed as stopped, so pause and stopPlayer do nothing once teardown
     * starts.
     */
    @Override
    public boolean isStopped() {
        return playerState.isStopped() || playerState.isDestroying();
    }

    @Override
    public String getStateName() {
        return playerState.getStateName();
    }

    public boolean isPrepared() {
        return playerState.isPrepared();
    }

    @Override
    public PlayerView getPlayerViewHolder() {
        return playerView;
    }

    @Override
    public SuspendChecker getSuspendChecker() {
        return suspendChecker;
    }

    /**
     * Tells listeners the selector is prepared; called from onPrepared and the video rendering
     * start event, and skipped when no selector exists.
     */
    private void attachSelector() {
        if (playerSelector == null) {
            return;
        }
        notifier.getStatistics().notifyPrepared(playerSelector);
    }

    /**
     * This getter and the three other statistics getters return 0 when there is no player or no
     * statistics fetcher, so a sample taken after teardown yields zeros.
     */
    float getFrameRate() {
        PlayerConfig statisticsFetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return statisticsFetcher != null ? statisticsFetcher.getFrameRate() : 0f;
    }

    /**
     * Handles the native completion event: it finishes the progress tracker, counts the play,
     * drops bit 4, ends any buffering and sets bit 16 before choosing what to do by loopMode.
     */
    public void onCompletion() {

        if (this.progressController != null) {
            progressController.complete2();
        }

        playCount.getAndAdd(1);
        playerState.clearFlag(4);
        if (isBuffering()) {
            onBufferingProgress(false);
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "onCompletion playCount is " + playCount.get() + ", LoopMode?" + loopMode
                    + ", state ->" + playerState.getStateName());
        }
        // Bit 16 is set before pause() and seekTo run so that they see the completed state; start,
        // onInfo and onPlayStateChange clear it again.
        playerState.addFlag(16);
        if (loopMode != 0) {
            pause();
            if (this.progressController != null) {
                progressController.reset();
            }
            // Only loopMode 1 rewinds to 0 and redraws; other non-zero values stay paused at the
            // end.
            if (loopMode == 1) {
                seekTo(0, false);
                requestRefresh();
            }
            if (PlayerLog.isEnabled()) {
                PlayerLog.infoTagged(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#1 ");
            }
            this.notifier.getStatistics().notifyComplete();
        } else {
            // If the playback checker exists and is not ready, completion is reported without
            // restarting.
            if (null != getNotifierCallbacks().getPlaybackChecker()
                    && !getNotifierCallbacks().getPlaybackChecker().isReady()) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.infoTagged(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#3 ");
                }
                this.notifier.getStatistics().notifyComplete();
            } else {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.infoTagged(TAG, "onCompletion mNotifier.getNotifier().notifyOnComplete()#2 ");
                }
                this.notifier.getStatistics().notifyComplete();
                // Restarts only when nothing paused the player meanwhile.
                if (!isPaused()) {
                    start();
                }
            }

        }
    }

    @Override
    public void requestRefresh() {
        if (mediaPlayer != null) {
            mediaPlayer.requestForceRefresh();
        }
    }

    /**
     * Forwards playback statistics, but drops them when no native player exists, so stopPlayer
     * must call this before it nulls mediaPlayer.
     */
    public void onStatistics(long curTimeMsec, long totalTimeMsec, boolean isCompeted,
                             boolean bBufferEnd, String msg) {
        if (mediaPlayer == null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.errorTagged(TAG, "!!!!!!! onStatistics ignore ");
            }
            return;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.verbose(TAG, "onStatistics! currentTimeMs=" + curTimeMsec + ",duration=" + totalTimeMsec);
        }
        notifier.getStatistics().notifyStatistics(isCompeted, bBufferEnd, totalTimeMsec, curTimeMsec, msg);
    }

    /**
     * Returns true only when prepareAsync was actually issued. False means it was skipped or
     * deferred: already preparing, already prepared, or waiting for a surface, where
     * onSurfaceCreated finishes the job.
     */
    public boolean prepare() throws PrepareException {
        boolean isPreparing = this.playerState.isPreparing();
        if (isPreparing) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "prepareAsync not work ! already preparing !");
            }
            return false;
        }
        if (playerState.isPrepared() && !fromDifferentPlayer) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "prepareAsync not work ! is prepared !");
            }
            return false;
        }
        // Without a source nothing is created; the exception is thrown before any player exists.
        if (dataSource == null) {
            throw new PrepareException(" Need call 'setDataSource()' firstly !");
        }

        String dataUrl = getPlayUrl();
        // An empty URL is reported to listeners as an error with position 0 before the exception,
        // so listeners see the failure even when the caller swallows it, as start does.
        if (TextUtils.isEmpty(dataUrl)) {
            notifier.getStatistics().notifyError(0L, 404, -111111);
            throw new PrepareException("url is empty !");
        }
        // The player must exist and have listeners before setDataSource, so that no native
        // callback is missed.
        initMediaPlayer();
        registerListeners();
        if (playerView != null) {
            playerView.bindMedia(dataSource);
        }
        mediaPlayer.setDataSource(dataUrl);
        notifier.getStatistics().notifyPreparing(this.playerSelector);

        // A hidden view has no usable surface. The state records 0x800 and the view is made
        // visible; the resulting surface callback resumes preparation in onSurfaceCreated.
        if (!isPlayerViewVisible() && playerView != null && playerView.getView() != null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "prepareAsync fail ! surface view is not visible to user !");
            }
            playerState.setState(playerState.getPendingState() | 0x800);
            playerView.getView().setVisibility(View.VISIBLE);
            return false;
        }
        // A visible view whose surface is not ready yet waits the same way, but without touching
        // visibility.
        if (null != playerView && playerView.getView() != null && !playerView.hasSurface()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "prepareAsync fail ! surface is not Available !");
            }
            playerState.setState(playerState.getPendingState() | 0x800);
            return false;
        }
        //如果有进度controller，则设置其起始位置
        if (progressController != null) {
            progressController.setBeginTimeValue(seekPosition);
        }
        // Captured before setState(1) replaces the state, because it decides whether listeners
        // hear that a start is coming.
        boolean goOnPreparing = this.playerState.getPendingState() == 0 && autoPlay;
        this.playerState.setState(1);
        mediaPlayer.prepareAsync();
        FrameCache.onPrepare(mediaPlayer);
        if (goOnPreparing) {
            this.getNotifierHandler().notifyVideoToStart(true);
        }
        return true;
    }

    /**
     * Detaches the native player from the dying surface and clears 0x800, so a deferred prepare is
     * not resumed for a surface that no longer exists.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "onSurfaceTextureDestroyed ! player current state is " + getStateMachine().getStateName());
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        playerState.clearFlag(0x800);

        return true;
    }

    /**
     * Seeks now when the player can take a seek, or stores the target in seekPosition for
     * startPlayback, onPrepared or the progress tracker to use later. jumpIntermediate is passed
     * to the native seek and also sets the seeking flag that mutes buffering events.
     */
    @Override
    public void seekTo(long timeMs, boolean jumpIntermediate) {
        if (progressController != null) {
            progressController.setBeginTimeValue(timeMs);
        }
        // The start position reported to listeners is clamped into 0..duration. Example: position
        // 70000 with duration 60000 reports 60000, and with no player both are 0. This call also
        // consumes any cached pause position.
        long from = getCurrentPosition();
        from = from < 0 ? 0 : from;
        long duration = getDuration();
        if (from > duration) {
            from = duration;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.debug("will seekTo " + timeMs + " from " + from);
        }
        cachedPosition = 0;

        boolean seekReady = true;
        // The flag stays as set until the next seekTo, so an intermediate seek keeps buffering
        // events muted until a later seekTo with false.
        this.seeking = jumpIntermediate;
        if (jumpIntermediate) {
            // A seek is deferred when there is no player, a seek is already requested, or the
            // player is stopped or preparing.
            if (mediaPlayer != null && !playerState.isSeekRequested() && !playerState.isStopped()
                    && !playerState.isPreparing()) {
                this.notifier.getStatistics().notifySeekToTime(timeMs, from, true);
                mediaPlayer.seekTo(timeMs, true);
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debug("notifyOnSeekToTime !!");
                }
            } else {
                seekReady = false;
                this.seekPosition = timeMs;
            }
        } else {
            if (mediaPlayer != null && !playerState.isSeekRequested() && !playerState.isStopped()
                    && !playerState.isPreparing()) {
                this.notifier.getStatistics().notifySeekToTime(timeMs, from, false);
                mediaPlayer.seekTo(timeMs, false);
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debug("notifyOnSeekToTime !!");
                }
            } else {
                seekReady = false;
                this.seekPosition = timeMs;
            }
        }
        // Clears seekPosition only after an immediate seek, so a target left from an earlier
        // deferral does not fire a second time.
        if (seekReady) {
            this.seekPosition = 0;
        }
    }

    /**
     * One MediaPlayerCallback handles all nine native event types; unregisterListeners removes the
     * same set.
     */
    public void registerListeners() {
        if (playerView != null) {
            playerView.addSurfaceCallback(DefaultMediaPlayer.this);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(playerListener);
            mediaPlayer.setOnVideoSizeChangedListener(playerListener);
            mediaPlayer.setOnCompletionListener(playerListener);
            mediaPlayer.setOnErrorListener(playerListener);
            mediaPlayer.setOnInfoListener(playerListener);
            mediaPlayer.setOnBufferingUpdateListener(playerListener);
            mediaPlayer.setOnSeekCompleteListener(playerListener);
            mediaPlayer.setOnPlayStateChangeListener(playerListener);
            mediaPlayer.setOnMediaCodecSelectListener(playerListener);
        }
    }

    /**
     * Returns true only when an already stopped player is left alone or a prepared player was
     * paused. Pausing during preparation is recorded so that onPrepared pauses once it is ready.
     */
    @Override
    public boolean pause() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "start to call pause() ->" + playerState.getStateName() + " hashcode = "
                    + hashCode());
        }
        if (isStopped()) {
            return true;
        }
        // Clearing 1024 drops a queued start and 0x200 marks the pause request that onPrepared
        // reads.
        if (playerState.isPreparing()) {
            playerState.clearFlag(1024);
            playerState.setState(playerState.getState() | 0x200);
        }
        // Buffering is reported as ended on every pause attempt, even one that fails below.
        this.notifier.getStatistics().notifyBufferEnd(false);

        if (mediaPlayer != null && playerState.isPrepared()) {
            mediaPlayer.pause();
            requestRefresh();
            notifyViewState(false);
            this.notifier.getStatistics().notifyPaused();
            return true;
        } else {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "pause failed ! ->" + playerState.getStateName());
            }
            // With no native player the state is reset to 0, because nothing remains to pause.
            if (mediaPlayer == null) {
                playerState.setState(0);
            } else {
                // A player that is not prepared is still paused natively when the app is in the
                // background, yet the method returns false.
                if (null != playerView && null != playerView.getView()
                        && SystemUtils.isAppInBackground(playerView.getView().getContext())) {
                    mediaPlayer.pause();
                    notifyViewState(false);
                    notifier.getStatistics().notifyPaused();
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 without a player or statistics fetcher.
     */
    float getBitrate() {
        PlayerConfig statisticsFetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return statisticsFetcher != null ? statisticsFetcher.getBitrate() : 0f;
    }

    /**
     * 将状态重置为初始化状态
     *
     * @param actively 是否同时解除监听
     */
    public void resetState(boolean actively) {
        // Puts this object back to its idle state after teardown: autoPlay returns to true,
        // counters and cached position are zeroed, and the progress tracker is dropped.
        autoPlay = true;
        releaseProgressController();
        playCount.set(0);
        restartCount.set(0);
        playerState.setState(0);
        cachedPosition = 0;
        fromDifferentPlayer = false;
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "release removeListeners?" + actively);
        }
        if (actively) {
            // Removing native and surface callbacks here means a stopped player no longer reacts
            // to late native events.
            unregisterListeners();
            ((ListenerManager) this.notifier).clearAllListeners();
            notifyViewState(false);
        }
        if (null != getSuspendChecker())
        {
            getSuspendChecker().reset();
        }
    }

    @Override
    public boolean isSeekRequested() {
        return playerState.isSeekRequested();
    }

    /**
     * 清除重新启动的次数
     */
    public void clearRestartCount() {
        // onPrepared calls this, so each successful prepare allows one more restart.
        this.restartTimes = 0;
    }

    /**
     * 通知播放视图当前是否在播放
     *
     * @param isPlaying
     */
    public void notifyViewState(boolean isPlaying) {
        // The screen is kept on only while a view and a native player both exist.
        if (playerView != null && mediaPlayer != null) {
            playerView.setKeepScreenOn(isPlaying);
        }
    }

    /**
     * Starts or resumes playback, preparing first when needed. Guards run in order: missing
     * source, destroying, source filter, waiting surface, already playing. A buffering or prepared
     * player resumes through startPlayback; otherwise prepare runs and bit 1024 queues the start.
     */
    @Override
    public void start() {
        // This block runs only when fromDifferentPlayer is true: it clears bits 32, 1 and 16 and
        // sets state 2 before the checks below.
        if (this.fromDifferentPlayer) {
            playerState.clearFlag(32);
            playerState.clearFlag(1);
            playerState.clearFlag(16);
            playerState.setState(2);
        }
        if (this.dataSource == null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! mDataSource is null !");
            }
            return;
        }
        if (playerState.isDestroying()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! is destroying !");
            }
            return;
        }
        // A filter that accepts this player blocks the start.
        if (getNotifierCallbacks().getSourceFilter() != null && getNotifierCallbacks().getSourceFilter().accept(this)) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! CheckPlayConditionInterceptor intercept !");
            }
            return;
        }
        // While preparing, bit 1024 remembers that a start was asked for; pause clears it and
        // onPrepared clears it after acting.
        if (isPreparing()) {
            playerState.addFlag(1024);
        }
        // The state equals exactly 0x800 only while prepare is waiting for a surface, so the start
        // is queued rather than prepared twice.
        if (isPlayerViewVisible() && playerState.getState() == 0x800) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.verbose(TAG, "wait surface available ");
            }
            playerState.addFlag(1024);
            return;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.verbose(TAG, "start() call now ! player state is " + playerState.getStateName() + " hashcode = "
                    + hashCode() + " source = " + dataSource
                    + "\n callStack=" + Log.getStackTraceString(new Throwable()));
        }

        if (playerState.isPlaying() && !playerState.isPaused()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! already playing");
            }
            return;
        }
        if(focusEnabled) {
            audioFocusManager.requestFocus();
        }
        // A buffering player that is prepared is resumed directly. In the foreground, a completed
        // one rewinds to 0 first.
        if (isBuffering()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! buffering !");
            }
            if (!isPreparing() && isPrepared()) {
                if (!SystemUtils.isAppInBackground(appContext) && isComplete()) {
                    seekTo(0, false);
                }
                this.getNotifierHandler().notifyVideoToStart(false);
                startPlayback(true);
            }
            return;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "start() -> " + playerState.getStateName());
        }
        if (playerState.isPreparing()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "start() failed ! isPreparing !");
            }
            return;
        }

        // An existing player that is prepared, paused or complete resumes without preparing again.
        if (mediaPlayer != null && !playerState.isStopped() && (playerState.isPrepared()
                || playerState.isPaused() || playerState.isComplete())) {
            this.getNotifierHandler().notifyVideoToStart(false);
            startPlayback(true);
        } else {
            // Any other case needs a new preparation; PrepareException is only printed, so a
            // failed prepare leaves start silent apart from the listener error that prepare itself
            // sends.
            BackgroundPlaybackManager.attach(this);
            try {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn(TAG, "start() -> prepareAsync() ");
                }
                playerState.addFlag(1024);
                if (prepare()) {
                    // With autoPlay off the native player would not start by itself after
                    // prepareAsync, so start is issued here.
                    if (!autoPlay) {
                        mediaPlayer.start();
                    }
                    this.getNotifierHandler().notifyVideoToStart(true);
                }
            } catch (PrepareException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stop() {
        // A call from outside is treated as an active stop.
        return stopInternal(true);
    }

    @Override
    public MediaPlayerSelector getSelector() {
        return playerSelector;
    }

    /**
     * Marks the start of buffering with bit 0x20, the bit onBufferingProgress clears. It is
     * ignored during an intermediate seek and while already buffering, so listeners get one start
     * per buffering period.
     */
    public void onBufferSeek(long percent, boolean isSeek) {

        if (seeking || playerState.isBuffering()) {
            return;
        }
        playerState.setState(playerState.getState() | 0x20);
        this.notifier.getStatistics().notifyBufferStart(percent, isSeek);
    }

    float getDownloadSpeed() {
        PlayerConfig statisticsFetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return statisticsFetcher != null ? statisticsFetcher.getDownloadSpeed() : 0f;
    }

    /**
     * Creates the progress tracker once, starting at offset, and forwards its buffer events. Every
     * call points it at the current selector and schedules updates, so a later call with another
     * offset only rebinds it.
     */
    void createProgressController(long offset) {

        if (progressController == null) {
            progressController = new ProgressTracker(this.playerSelector, offset);
            progressController.setInterval(defaultScaleType);
            progressController.setPlayProgressListener(progressListener);
            // Buffer percentage updates from the tracker are ignored; start and end of buffering
            // go to onBufferSeek and onBufferingProgress.
            progressController.setOnBufferListener(new BufferListener() {

                @Override
                public void onBufferUpdate(int percent, boolean isSeek) {
                }

                @Override
                public void onBufferProgress(long percent, boolean isSeek) {
                    onBufferSeek(percent, isSeek);
                }

                @Override
                public void onBufferingChanged(boolean bufferBegin) {
                    onBufferingProgress(bufferBegin);
                }
            });
        }
        progressController.updatePlayerInstance(playerSelector);
        progressController.scheduleUpdate();
    }

    /**
     * Returns 0 without a player or statistics fetcher.
     */
    float getAudioLevel() {
        PlayerConfig statisticsFetcher = mediaPlayer != null ? mediaPlayer.getPlayStatisticsFetcher() : null;
        return statisticsFetcher != null ? statisticsFetcher.getAudioLevel() : 0f;
    }

    /**
     * Stops the player unless the suspend checker decides this stop is a suspend, in which case
     * the player stays alive. Returns false when there was no player.
     */
    boolean stopInternal(boolean actively) {
        long beginTime = SystemClock.elapsedRealtime();
        try {
            // Without a player, listeners still get a stop notice with zero position and duration
            // unless the state already says stopped.
            if (mediaPlayer == null) {
                this.releaseProgressController();
                if (!playerState.isStopped()) {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "stop() will be failed ! notifyOnStop()");
                    }
                    notifier.getStatistics().notifyStop(0, 0, false);
                }
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn(TAG, "stop() failed ! mMediaPlayer is null ! background playing?"
                            + BackgroundPlaybackManager.describe());
                }
                return false;
            }
            // All three suspend checks must pass for the player to stay alive.
            boolean isSuspending = getSuspendChecker() != null && getSuspendChecker().isSuspend()
                    && getSuspendChecker().checkSuspend(this);
            if (isSuspending) {
                return stopPlayer(false, actively);
            } else {
                return stopPlayer(true, actively);
            }
        } finally {
            // The finally block resets the restart budget and detaches native listeners on every
            // path, including the early return and the suspend path.
            this.restartTimes = 0;
            unregisterListeners();
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "stop() end ! time " + (SystemClock.elapsedRealtime() - beginTime));
            }
        }
    }

    /**
     * 停止并释放当前播放器，状态复位
     *
     * @param excludingListeners 是否同时移除监听
     */
    public boolean resetPlayer(boolean excludingListeners) {
        // Tears down the native player like stopPlayer but without stop, statistics or destroy
        // notices. restartPlayer uses it to rebuild the player. The argument is passed to
        // resetState, where true also removes listeners.
        this.seekPosition = 0;
        this.exactSeekEnabled = true;
        this.releaseProgressController();

        if (this.mediaPlayer == null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "_reset() failed ! mMediaPlayer is null");
            }
            return false;
        }
        // The finally block makes the state reset, view release and native release happen even if
        // stop() throws.
        try {
            FrameCache.onStop(mediaPlayer);
            if(focusEnabled) {
                audioFocusManager.abandonFocus();
            }
            mediaPlayer.stop();
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "MediaPlayer.stop() ");
            }
        } finally {
            playerState.setState(0);
            if (playerView != null) {
                playerView.releasePlayer(mediaPlayer);
            }
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "getNotifier().notifyOnDestroy ");
            }

            // mediaPlayer and the selector are set to null before the asynchronous release, so
            // nothing here touches the player that is being released.
            MTMediaPlayer playerRef = mediaPlayer;
            mediaPlayer = null;
            playerSelector = null;
            releaseMediaPlayer(playerRef, this.playerState);
            playerState = new DefaultStateMachine();
            resetState(excludingListeners);
        }
        return true;
    }

    /**
     * Ends a buffering period: it clears the tracker's buffer flags and bit 32, then notifies
     * listeners with the given flag. Ignored while an intermediate seek is in progress.
     */
    public void onBufferingProgress(boolean bufferEnd) {
        if (seeking) {
            return;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.infoTagged(TAG, "onBufferingProgress end ! isBuffering?" + isBuffering()
                    + ",doStatistics=" + bufferEnd);
        }
        if (progressController != null) {
            progressController.clearBufferFlags();
        }
        playerState.clearFlag(32);
        notifier.getStatistics().notifyBufferEnd(bufferEnd);
    }

    /**
     * Rebuilds the native player once and keeps the playback position for the next prepare.
     * Returns false when there is no player or a restart was already used since the last prepare
     * or stop.
     */
    public boolean restartPlayer() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "_restart()");
        }
        if (mediaPlayer == null) {
            return false;
        }
        // Example: the first call raises restartTimes to 1 and proceeds; a second call before
        // onPrepared raises it to 2 and returns false.
        if (++restartTimes > 1) {
            return false;
        }
        // The position must be read before resetPlayer drops the player.
        long lastPosition = mediaPlayer.getCurrentPosition();
        resetPlayer(false);
        if (lastPosition > 0) {
            // With no player left, seekTo stores the position. Example: 42000 becomes
            // seekPosition, which prepare hands to the progress tracker and onPrepared seeks to.
            seekTo(lastPosition, false);
        }
        return true;
    }

    /**
     * Listeners are detached before stop() so the stopping tracker cannot call back into this
     * object.
     */
    private void releaseProgressController() {
        if (progressController != null) {
            progressController.setPlayProgressListener(null);
            progressController.setOnBufferListener(null);
            progressController.stop();
        }
        progressController = null;
    }

    /**
     * With the first argument true, the player is fully stopped, listeners are notified, and the
     * native player is released; the second argument then adds a final statistics report. With it
     * false, only a non-final stop is reported and the player stays alive.
     */
    private boolean stopPlayer(boolean actively, boolean complete) {
        this.seekPosition = 0;
        this.exactSeekEnabled = true;
        // Position and duration are read first because later steps release the player and the
        // progress tracker. Reading the position also consumes any cached pause position.
        long currentPosition = getCurrentPosition();
        long totalTime = getDuration();
        if (totalTime > 0 && currentPosition > totalTime) {
            currentPosition = totalTime;
        }
        this.releaseProgressController();
        if (this.mediaPlayer == null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn(TAG, "_stop() failed ! mMediaPlayer is null , mPlayerView=" + playerView);
            }
            return false;
        }
        try {
            if (PlayerLog.isEnabled()) {
                PlayerLog.verbose(TAG, "########### _stop[" + actively + "] , current="
                        + currentPosition + ",duration=" + totalTime + ",source = " + this.dataSource
                        + "\n callStack=" + Log.getStackTraceString(new Throwable()));
            }
            // A stop on a player already stopped returns at once, but the finally block still runs
            // resetState(true).
            if (actively) {
                if (playerState.isStopped()) {
                    return true;
                }
                String stopName = getStateName();
                // Positions past a positive duration were clamped above, so this runs only when
                // the duration is 0 or negative. The error is reported, the position is scaled
                // down by 1000 when large enough, and then it is capped at the duration.
                if (currentPosition > totalTime) {
                    notifier.getStatistics().notifyStatisticsError(currentPosition, totalTime);
                    if ((currentPosition / ProgressTracker.UNIT_DIVISOR) > 0) {
                        currentPosition = currentPosition / 1000;
                    }

                    currentPosition = currentPosition > totalTime ? totalTime : currentPosition;
                }

                //normal stop
                FrameCache.onStop(mediaPlayer);
                // Stop order: frame cache, audio focus, native stop, state 0, view release, then
                // the stop notice.
                if(focusEnabled) {
                    audioFocusManager.abandonFocus();
                }
                mediaPlayer.stop();
                playerState.setState(0);
                if (playerView != null) {
                    playerView.releasePlayer(mediaPlayer);
                }
                this.notifier.getStatistics().notifyStop(currentPosition, totalTime, true);
                if (complete) {
                    // Must run while mediaPlayer is still set, because onStatistics ignores calls
                    // without a player; the state name captured before the reset goes along as the
                    // message.
                    onStatistics(currentPosition, totalTime, false, true, stopName);
                }
                this.getNotifierHandler().notifyDestroy(currentPosition, totalTime);
                // The player and selector are copied into locals before the fields are nulled, so
                // they can still be released.
                MTMediaPlayer ref = mediaPlayer;
                MediaPlayerSelector playerSelector = this.playerSelector;
                releaseMediaPlayer(ref, this.playerState);
                playerState = new DefaultStateMachine();
                MediaPlayerHolder.release(playerSelector);
                mediaPlayer = null;
                this.playerSelector = null;
                this.sessionStats.reset();
                error = null;
                // dataSource is set here whenever the player was created through prepare, which
                // throws without one. The error callback registered in setDataSource2 is removed
                // under the same original URL.
                if (!TextUtils.isEmpty(dataSource.getOriginalUrl())) {
                    CacheManager.getInstance().unregisterHandler(dataSource.getOriginalUrl());
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "unRegisterErrorCallback success.");
                    }
                    return true;
                } else {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "unRegisterErrorCallback fail. original url is empty.");
                    }
                }
                return true;
            } else {
                // The suspend path keeps the player. Only when the app is in the background is it
                // detached from callbacks, paused, and pushed through the paused-state handler
                // (state 3) by hand, since no native callback will arrive.
                this.notifier.getStatistics().notifyStop(currentPosition, totalTime, false);
                if (null != playerView && null != playerView.getView() && null != playerView.getView().getContext()
                        && SystemUtils.isAppInBackground(playerView.getView().getContext())) {
                    unregisterListeners();
                    pause();
                    playerListener.onPlayStateChange(3);
                }
            }
        } finally {
            // Only a full stop resets the state and removes listeners.
            if (actively) {
                resetState(true);
            }
        }
        return false;
    }

    /**
     * Clears the same nine native callbacks that registerListeners sets and removes this object
     * from the view's surface callbacks.
     */
    public void unregisterListeners() {
        if (this.playerView != null) {
            this.playerView.removeSurfaceCallback(this);
        }

        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnPlayStateChangeListener(null);
            mediaPlayer.setOnMediaCodecSelectListener(null);
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "--- unRegisterListeners ---");
        }

    }

    /**
     * Hands the new texture to SurfaceTextureBinder together with this player.
     */
    @Override
    public void onSurfaceUpdated(SurfaceTexture surfaceTexture) {
        SurfaceTextureBinder.bindSurfaceTexture(this, surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Always asks to keep the surface.
     */
    @Override
    public boolean shouldKeepSurface() {
        return true;
    }

    /**
     * Receives every native event. It holds its owner weakly, so the native player's reference to
     * it does not keep the owner alive, and each handler does nothing once the owner is gone.
     */
    private static class MediaPlayerCallback implements PlayerControl.OnPreparedListener,
            PlayerControl.OnCompletionListener, PlayerControl.OnErrorListener,
            PlayerControl.OnInfoListener, PlayerControl.OnBufferingProgressListener,
            PlayerControl.OnSeekCompleteListener, PlayerControl.OnVideoSizeChangedListener,
            PlayerControl.OnPlayStateChangeListener,
            MTMediaPlayer.d {
        private final WeakReference<DefaultMediaPlayer> ownerRef;

        private MediaPlayerCallback(DefaultMediaPlayer player) {
            ownerRef = new WeakReference<>(player);
        }

        @Override
        public boolean onCompletion(PlayerControl player) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner != null) {
                owner.onCompletion();
            }
            return true;
        }

        @Override
        public void onBufferingProgress(PlayerControl player, int percent) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner == null)
                return;
            // Negative values and values of 100 or more end buffering. 0 starts buffering at the
            // current position, and 1 to 99 are forwarded as progress. Example: 100 ends, 0
            // starts, 37 updates.
            if (percent < 0 || percent >= 100) {
                owner.onBufferingProgress(true);
                return;
            }
            if (percent == 0) {
                owner.onBufferSeek(player.getCurrentPosition(), true);
            } else {
                owner.notifier.getStatistics().notifyBufferingUpdate(percent, true);
            }
        }

        @Override
        public void onVideoSizeChanged(PlayerControl player, int width, int height, int
                sarNum, int sarDen) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (player != null && owner != null) {
                if (owner.playerView != null) {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.debugTagged(TAG, "onVideoSizeChanged -> refresh scaleType ...");
                    }
                    // The view gets the player's current video size, while listeners get the width
                    // and height from the event.
                    owner.playerView.onVideoSizeChanged(player.getVideoWidth(), player.getVideoHeight());
                } else {
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "onVideoSizeChanged -> refresh scaleType fail ! player view is null.");
                    }
                }

                owner.notifier.getStatistics().notifyVideoSizeChanged(width, height);
            }
        }

        /**
         * Chooses a decoder name for the MIME type from CodecCacheConfig: one for AVC, one for
         * HEVC, and null for any other type.
         */
        @Override
        public String d(PlayerControl player, String mimeType, int profile, int level) {
            if ("video/avc".equals(mimeType)) {
                return CodecCacheConfig.getInstance().getAvcCodec();
            } else if ("video/hevc".equals(mimeType)) {
                return CodecCacheConfig.getInstance().getHevcCodec();
            }
            return null;
        }

        /**
         * Handles three info codes and ignores the rest, always returning true: the one logged as
         * audio rendering start, video rendering start, and rotation.
         */
        @Override
        public boolean onInfo(PlayerControl player, int what, int extra) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "----- onInfo " + what + "/" + extra);
            }
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner == null) {
                return true;
            }
            switch (what) {
                case 3:
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.debugTagged(TAG, "----- MEDIA_INFO_AUDIO_RENDERING_START " + owner.getStateMachine().getStateName()
                                + ", isPlayerViewVisible:" + owner.isPlayerViewVisible());
                    }
                    // Only a viewless player uses this event to enter the playing state, since it
                    // has no video frames to wait for.
                    if (owner.playerMode == 1) {
                        if (owner.isBuffering()) {
                            owner.onBufferingProgress(false);
                        }

                        boolean complete = owner.playerState.isComplete();
                        owner.playerState.clearFlag(256);
                        owner.playerState.clearFlag(1);
                        owner.playerState.clearFlag(0);
                        owner.playerState.clearFlag(32);
                        owner.playerState.clearFlag(16);

                        if (!owner.playerState.isPaused()) {
                            // A completed player with a non-zero loopMode stays at its end.
                            // Returning early here also skips the audio start notice.
                            if (complete && owner.loopMode != 0) {
                                return true;
                            }
                            owner.playerState.setState(owner.playerState.getState() | 4);
                            owner.createProgressController(owner.seekPosition);
                        }
                    }
                    owner.notifier.getStatistics().notifyAudioStarted(true, false);
                    break;
                // The first rendered frame ends buffering, sets bit 0x1000, and marks the player
                // prepared if onPrepared has not done so.
                case 2:
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.debugTagged(TAG, "----- MEDIA_INFO_VIDEO_RENDERING_START " + owner.playerState.getStateName());
                    }
                    if (owner.isBuffering()) {
                        owner.onBufferingProgress(false);
                    }

                    boolean prepared = owner.playerState.isPrepared();
                    boolean completed = owner.playerState.isComplete();
                    owner.playerState.clearFlag(256);
                    owner.playerState.clearFlag(1);
                    owner.playerState.clearFlag(0);
                    owner.playerState.clearFlag(32);
                    owner.playerState.clearFlag(16);
                    owner.playerState.setState(owner.playerState.getState() | 0x1000);


                    // Sets bit 2 and tells listeners about the selector when onPrepared has not
                    // marked the player prepared yet.
                    if (!prepared) {
                        owner.playerState.setState(owner.playerState.getState() | 2);
                        owner.attachSelector();
                    }
                    // Playback counts as started unless paused, or completed with a non-zero
                    // loopMode. The deferred seek position seeds the progress tracker and is then
                    // cleared.
                    if (!owner.playerState.isPaused() && (!completed || owner.loopMode == 0)) {
                        owner.playerState.setState(owner.playerState.getState() | 4);
                        if (owner.playerMode != 1) {
                            owner.notifier.getStatistics().notifyVideoStarted(true, false);
                        }
                        owner.createProgressController(owner.seekPosition);
                        owner.seekPosition = 0;
                    }

                    break;
                // The rotation goes to the view and to listeners as given.
                case 4:
                    owner.videoRotation = extra;
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.debugTagged(TAG, "----- MEDIA_INFO_VIDEO_ROTATION " + owner.videoRotation
                                + ", isPlayerViewVisible:" + owner.isPlayerViewVisible());
                    }

                    if (owner.playerView != null) {
                        owner.playerView.onDegreeChanged(extra);
                    }
                    owner.notifier.getStatistics().notifyVideoDegreeInfo(extra);
                    break;
                default:
                    break;
            }

            return true;
        }

        /**
         * Mirrors native play-state changes into playerState. Codes 2 (pausing), 3 (paused), 4
         * (playing) and 5 (started) change flags; 1 and 6 do nothing else, and unknown codes are
         * only logged.
         */
        @Override
        public void onPlayStateChange(int state) {
            DefaultMediaPlayer player = ownerRef.get();
            if (player == null)
                return;
            switch (state) {
                case 1:
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "------- PS_OPENING");
                    }
                    break;
                // Pausing resets the progress tracker.
                case 2:
                    if (null != player.progressController) {
                        player.progressController.reset();
                    }
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "------- PS_PAUSING");
                    }
                    break;
                case 3: {
                    boolean pauseRequested = player.playerState.isPauseRequested();
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "------- PS_PAUSED =>" + player.playerState.getStateName());
                    }
                    // Buffering is ended here only when no pause was requested; a requested pause
                    // leaves bit 32 set.
                    if (!pauseRequested) {
                        if (player.isBuffering()) {
                            player.notifier.getStatistics().notifyBufferEnd(false);
                        }
                        player.playerState.clearFlag(32);
                    }
                    player.playerState.clearFlag(512);
                    player.playerState.clearFlag(128);
                    player.playerState.clearFlag(16);
                    player.playerState.clearFlag(4);
                    player.playerState.setState(player.playerState.getState() | 8);
                    player.requestRefresh();
                    MediaPlayerSelector selector = player.getSelector();
                    if (selector != null) {
                        // Saves the paused position so the next getCurrentPosition returns it even
                        // after the native position moves or the player is rebuilt.
                        player.cachedPosition = selector.getCurrentPosition();
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.warn(TAG, " PS_PAUSED =>pausedTime " +
                                    player.cachedPosition);
                        }
                    }
                    break;
                }
                case 4:
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "------- PS_PLAYING " + player.playerState.getStateName());
                    }
                    player.playerState.clearFlag(512);
                    break;
                // Started: the screen is kept on, pause and completion flags are dropped, and bit
                // 4 is set. Listeners hear of the start only when no pause was requested.
                case 5: {
                    player.notifyViewState(true);
                    boolean pauseRequested = player.playerState.isPauseRequested();
                    boolean complete = player.isComplete();
                    if (player.isBuffering() && !pauseRequested) {
                        player.notifier.getStatistics().notifyBufferEnd(false);
                    }
                    player.playerState.clearFlag(512);
                    player.playerState.clearFlag(128);
                    player.playerState.clearFlag(16);
                    player.playerState.clearFlag(8);
                    player.playerState.setState(4 | player.playerState.getState());
                    if (!pauseRequested) {
                        player.playerState.clearFlag(32);
                        player.notifier.getStatistics().notifyVideoStarted(false, complete);
                    }
                    // The progress tracker needs the selector's default player, so it is only
                    // created when one exists.
                    if (player.mediaPlayer != null && player.playerSelector != null
                            && player.playerSelector.getDefaultPlayer() != null) {
                        player.createProgressController(player.seekPosition);
                    }
                    // Playing makes the saved pause position stale.
                    player.cachedPosition = 0;
                    break;
                }
                case 6:
                    break;
                default:
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.warn(TAG, "------- unknown " + state);
                    }
                    break;
            }
        }

        /**
         * Finishes a preparation: it records the decoder, clears bit 1 and the restart count,
         * applies exact seek, and, when the preparation came from prepareAsync, restores the
         * position and then either pauses or starts as requested.
         */
        @Override
        public void onPrepared(PlayerControl player) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner == null)
                return;
            // Bit 0x200 is the pause request that pause() records while preparing.
            boolean pauseRequested = (owner.playerState.getState() & 0x200) != 0;
            boolean pendingStart = owner.playerState.getPendingState() != 0;
            boolean autoPlay = false;

            // autoPlay is read from the native player here, not from the field, so startPlayback
            // below starts it by hand only when it will not start by itself.
            if (null != owner.mediaPlayer) {
                autoPlay = owner.mediaPlayer.isAutoPlay();
            }
            if (null != owner.mediaPlayer) {
                owner.videoDecoderType = owner.mediaPlayer.getVideoDecoder();
            }

            if (PlayerLog.isEnabled()) {
                boolean isHardwareAcceleration = false;
                if (null != owner.mediaPlayer) {
                    isHardwareAcceleration = owner.mediaPlayer.getHWAccelStatus() == 1;
                }
                PlayerLog.debugTagged(TAG, "onPrepared-> state:" + owner.getStateName()
                        + ",mediaCodec="
                        + isHardwareAcceleration + ",videoDecoderType="
                        + owner.videoDecoderType + " " + autoPlay);
            }

            // Read before clearFlag(1), because clearing that bit changes what the state machine
            // reports.
            boolean fromPrepareAsync = owner.playerState.isPreparing();
            owner.playerState.clearFlag(1);
            // 清除调用 restart引用的次数
            owner.clearRestartCount();
            if (null != owner.mediaPlayer) {
                owner.mediaPlayer.setExactSeekEnable(owner.exactSeekEnabled);
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged(TAG, "onPrepared-> setExactSeekEnable " + owner.exactSeekEnabled);
                }
            }

            // A prepare event that did not come from prepareAsync only updates flags and exact
            // seek.
            if (fromPrepareAsync || owner.fromDifferentPlayer) {
                // 258 is 0x100 | 0x2, and it replaces the whole state.
                owner.playerState.setState(258);
                owner.attachSelector();
                // Each getCurrentPosition call consumes the cached pause position, so it is read
                // only once here. Example: with cachedPosition 3000, the read returns 3000.
                long currentPosition = owner.getCurrentPosition();
                // The deferred seek wins over the saved pause position. Example: seekPosition 0
                // and a cached position of 3000 seek to 3000.
                long tmpSeekTo = owner.seekPosition > 0 ? owner.seekPosition : currentPosition > 0 ? currentPosition : 0;
                if (tmpSeekTo > 0) {
                    // The notice reports seekPosition as the target, which is 0 when the cached
                    // position was used.
                    owner.notifier.getStatistics().notifySeekToTime(owner.seekPosition, 0, false);
                    owner.seekTo(tmpSeekTo, false);
                }

                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged(TAG, "position=" + tmpSeekTo + " , onPrepared-> mFromDifferentPlayer=" + owner.fromDifferentPlayer);

                }

                // With a pause request, pause() runs instead; without one, a pending start resumes
                // playback and the queued start bit is dropped.
                if (!pauseRequested) {
                    if (pendingStart) {
                        owner.startPlayback(!autoPlay);
                    }
                    owner.playerState.clearFlag(1024);
                } else {
                    owner.pause();
                }
            }

        }

        /**
         * Restarts progress tracking once a seek lands, then notifies listeners.
         */
        @Override
        public void onSeekComplete(PlayerControl player, boolean seekReady) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner == null)
                return;

            if (null != owner.progressController) {
                owner.progressController.restart();
            }
            owner.notifier.getStatistics().notifySeekComplete(seekReady);
        }

        /**
         * Ends buffering and marks the error with bit 0x80. One restart is tried for recoverable
         * errors; otherwise the error is reported and the player is stopped. Always returns true.
         */
        @Override
        public boolean onError(PlayerControl player, int what, int extra) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (null == owner)
                return true;
            if (owner.isBuffering()) {
                owner.onBufferingProgress(false);
            }
            // The state is captured before flags are cleared, so the restart listener sees what
            // the player was doing.
            int preState = owner.playerState.getState();
            owner.releaseProgressController();
            owner.playerState.clearFlag(1);
            owner.playerState.clearFlag(256);
            owner.playerState.clearFlag(32);
            owner.playerState.clearFlag(4);
            owner.playerState.clearFlag(8);
            owner.playerState.clearFlag(16);
            owner.playerState.setState(owner.playerState.getState() | 0x80);
            // What 801 with extra -5 or -57, a pending proxy exception of the two types checked
            // below, or what 802 each lead to a restart.
            boolean reStart = what == 801 && null != owner.appContext
                    && (extra == -5 || extra == -57);
            if (owner.error instanceof BitrateNotFoundException || owner.error instanceof SourceChangedException) {
                owner.error = null;
                reStart = true;
            }
            boolean isSoftDecode = what == 802;
            boolean willRestart = reStart || isSoftDecode;
            if (PlayerLog.isEnabled()) {
                PlayerLog.errorTagged(TAG, "----- onError! what=" + what + ",extra=" + extra +
                        ", reStart:" + willRestart + " , controller.mProxyError:" + owner.error +
                        ", currentDecoder:" + owner.currentDecoder);
            }
            if (willRestart) {
                // Position and duration reach the listener before restartPlayer drops the player.
                WillRestartListener restartListener = owner.notifier.getWillRestartListener();
                if (null != restartListener) {
                    restartListener.onWillRestart(owner.getCurrentPosition(),
                            owner.getDuration(), null, false, preState);
                }
                // restartPlayer allows one rebuild per prepare. Example: a second 802 before
                // onPrepared makes it return false, and the error is reported instead.
                if (owner.restartPlayer()) {
                    // 改用软解重试
                    if (isSoftDecode || (owner.currentDecoder == 0)) {
                        // With what 802, or when the failing player already decoded in software,
                        // hardware decoding is turned off for the next player, so initMediaPlayer
                        // builds an MTMediaPlayer.
                        if (null != owner.options) {
                            PlayerOptions.Builder builder = owner.options.getBuilder();
                            builder.setHardwareDecode(false);
                            owner.setDecodeOptions(builder.build());
                        } else {
                            PlayerOptions.Builder builder = new PlayerOptions.Builder();
                            builder.setHardwareDecode(false);
                            owner.setDecodeOptions(builder.build());
                        }
                    }
                    // start prepares a new player because restartPlayer left none; the stored
                    // position is restored in onPrepared.
                    owner.start();
                    return true;
                }
            }

            // The position comes from the player passed to the callback, since owner.stop() below
            // clears the owner's field.
            owner.notifier.getStatistics().notifyError(player.getCurrentPosition(), what, extra);
            owner.stop();

            return true;
        }
    }

    /**
     * Holds its owner weakly and receives progress ticks from the progress tracker.
     */
    private static class ProgressCallback implements ProgressListener {

        private final WeakReference<DefaultMediaPlayer> ownerRef;

        private ProgressCallback(DefaultMediaPlayer owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onProgress(int percent, long curTimeO, long itemDuration) {
            DefaultMediaPlayer owner = ownerRef.get();
            if (owner != null) {
                // Each tick first records one statistics sample, then forwards the progress to
                // listeners.
                owner.sessionStats.add(owner.getFrameRate(), owner.getBitrate(),
                        owner.getDownloadSpeed(), owner.getAudioLevel());
                owner.notifier.getStatistics().notifyProgress(percent, curTimeO, itemDuration);
            }
        }
    }

    /**
     * Registered with CacheManager under the source's original URL in setDataSource2 and removed
     * in stopPlayer.
     */
    private static class ProxyErrorCallback implements DispatchHandler {
        private ProxyErrorCallback(DefaultMediaPlayer player) {
            new WeakReference<>(player);
        }
    }
}
