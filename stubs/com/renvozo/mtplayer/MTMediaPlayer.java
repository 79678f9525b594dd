// Stand-in for the maker's native media player (com.renvozo.mtplayer, a native engine that is not
// available). It plays through ExoPlayer 2 (a served library) on the main looper and reports to
// the PlayerControl listeners as the native player does: prepared, play states (4 starting,
// 5 playing, 2 pausing, 3 paused), infos (2 first video frame, 3 audio started), buffering, seek
// complete, size, completion and errors; looping and volume too. The native player's own
// downloader, stream type, loading limits and statistics are kept but not used. Codec
// choice, decoder statistics and the native log level are kept but not used.
package com.renvozo.mtplayer;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.renvozo.library.application.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import media.player.AbstractPlayer;
import media.player.FlagSet;
import media.player.PlayerConfig;
import media.player.PlayerControl;
import media.player.ui.PlayerAttachListener;
import media.player.ui.RenderView;

public class MTMediaPlayer extends AbstractPlayer {
    /** Chooses the decoder for a video type (mime, profile, level); null leaves the default. */
    public interface d {
        String d(PlayerControl player, String mimeType, int profile, int level);
    }

    private static int logLevel;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<>();
    private float skipModeRate = 1f;
    private Surface surface;
    private ExoPlayer exo;
    private String url;
    private boolean autoPlay = true;
    private boolean exactSeek = true;
    private boolean prepared;
    private boolean audioStarted;
    private volatile boolean buffering;
    private volatile boolean live;
    private boolean released;
    private volatile int playState;
    private volatile long position;
    private volatile long duration;
    private volatile boolean playing;
    private int videoWidth;
    private int videoHeight;
    private float playbackRate = 1f;
    private d codecSelectListener;

    private FlagSet decoderConfig = new FlagSet();
    private boolean looping;
    private float volume = 1f;
    private RenderView renderView;
    private PlayerAttachListener interceptor;
    private media.player.Player downloader;
    private long maxLoadingTime;
    private int streamType;
    private boolean hardRealTime;
    private boolean ignoreVideoSAR;

    public MTMediaPlayer() {
    }

    /** A player with the video view's decoder flags. */
    public MTMediaPlayer(FlagSet decoderConfig) {
        if (decoderConfig != null) {
            this.decoderConfig.copyFrom(decoderConfig);
        }
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setNativeLogLevel(int level) {
        logLevel = level;
    }

    public void setDecoderConfig(FlagSet config) {
        decoderConfig.copyFrom(config);
    }

    public FlagSet getDecoderConfigCopy() {
        return new FlagSet().copyFrom(decoderConfig);
    }

    /** The view it renders to: the view is handed this player and gives it its surface. */
    public void setRenderView(RenderView view) {
        renderView = view;
        if (view != null) {
            view.setPlayer(this);
        }
    }

    /** Told when this player is attached to a video view. */
    public void setPlayerInterceptor(PlayerAttachListener listener) {
        interceptor = listener;
        if (listener != null) {
            listener.onPlayerAttached(this);
        }
    }

    /** The native player's own downloader; ExoPlayer loads the url itself, so it is only kept. */
    public void setDownloader(media.player.Player downloader) {
        this.downloader = downloader;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        onPlayer(() -> exo.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF));
    }

    public void setAudioVolume(float volume) {
        this.volume = volume;
        onPlayer(() -> exo.setVolume(volume));
    }

    public void setMaxLoadingTime(long millis) {
        maxLoadingTime = millis;
    }

    public void setStreamType(int type) {
        streamType = type;
    }

    public void setHardRealTime(boolean hardRealTime) {
        this.hardRealTime = hardRealTime;
    }

    public void setIgnoreVideoSAR(boolean ignore) {
        ignoreVideoSAR = ignore;
    }

    /** Redraws the last frame; ExoPlayer draws to the surface itself. */
    public void refreshRender() {
    }

    /** The stream's bit rate; ExoPlayer's is not read, so 0. */
    public long getBitrate() {
        return 0;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isStarted() {
        return playState == 4 || playState == 5;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Options are stored under "category:name" and never read, so they change nothing in playback.
     */
    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    /**
     * The rate is stored but never read; playback speed comes only from setPlaybackRate.
     */
    public void setSkipModeRate(float rate) {
        skipModeRate = rate;
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        onPlayer(() -> exo.setVideoSurface(surface));
    }

    @Override
    public void setDisplay(SurfaceHolder display) {
        setSurface(display == null ? null : display.getSurface());
    }

    /**
     * Both arguments are ignored, so the screen is not kept on while playing.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Always answers true and does nothing else with the texture.
     */
    @Override
    public boolean onSurfaceTextureDestroying(SurfaceTexture surfaceTexture) {
        return true;
    }

    public void setDataSource(String url) {
        this.url = url;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setExactSeekEnable(boolean exact) {
        exactSeek = exact;
        onPlayer(() -> exo.setSeekParameters(exact ? SeekParameters.EXACT : SeekParameters.CLOSEST_SYNC));
    }

    public void setPlaybackRate(float rate) {
        playbackRate = rate;
        onPlayer(() -> exo.setPlaybackParameters(new PlaybackParameters(rate)));
    }

    /**
     * The listener is only stored; nothing here calls it, so it never chooses a decoder.
     */
    public void setOnMediaCodecSelectListener(d listener) {
        codecSelectListener = listener;
    }

    public void prepareAsync() {
        String source = url;
        runOnMain(() -> {
            if (released || source == null) {
                return;
            }
            if (exo == null) {
                exo = new ExoPlayer.Builder(BaseApplication.getApplication()).setLooper(Looper.getMainLooper()).build();
                exo.addListener(new Events());
            }
            exo.setVideoSurface(surface);
            exo.setSeekParameters(exactSeek ? SeekParameters.EXACT : SeekParameters.CLOSEST_SYNC);
            exo.setPlaybackParameters(new PlaybackParameters(playbackRate));
            exo.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            exo.setVolume(volume);
            exo.setMediaItem(MediaItem.fromUri(source));
            exo.setPlayWhenReady(autoPlay);
            setPlayState(1);
            exo.prepare();
        });
    }

    public void start() {
        onPlayer(() -> {
            setPlayState(4);
            exo.play();
        });
    }

    public void pause() {
        onPlayer(() -> {
            setPlayState(2);
            exo.pause();
            if (prepared) {
                setPlayState(3);
            }
        });
    }

    public void stop() {
        onPlayer(() -> exo.stop());
    }

    public void release() {
        released = true;
        runOnMain(() -> {
            if (exo != null) {
                exo.release();
                exo = null;
            }
            resetListeners();
        });
    }

    /**
     * The accurate flag is ignored; how exact the seek is depends only on setExactSeekEnable,
     * which picks EXACT or CLOSEST_SYNC seek parameters.
     */
    public void seekTo(long positionMs, boolean accurate) {
        position = positionMs;
        onPlayer(() -> exo.seekTo(positionMs));
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 0 idle, 1 opening, 2 pausing, 3 paused, 4 starting, 5 playing, 6 stopped. */
    public int getPlayState() {
        return playState;
    }

    /** The decoder in use: ExoPlayer picks it, reported as 0 (default). */
    public int getVideoDecoder() {
        return 0;
    }

    /** 1 when decoding in hardware; ExoPlayer's choice is not reported, so 0. */
    public int getHWAccelStatus() {
        return 0;
    }

    public void requestForceRefresh() {
    }

    public PlayerConfig getPlayStatisticsFetcher() {
        PlayerConfig config = new PlayerConfig();
        config.bind(this);
        return config;
    }

    /** Native decoder statistics by key; none are measured here, so the default is returned. */
    public long getConfig(int key, long defaultValue) {
        return defaultValue;
    }

    public float getConfigFloat(int key, float defaultValue) {
        return defaultValue;
    }

    private void setPlayState(int state) {
        if (playState != state) {
            playState = state;
            notifyOnPlayStateChange(state);
        }
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            main.post(task);
        }
    }

    private void onPlayer(Runnable task) {
        runOnMain(() -> {
            if (exo != null && !released) {
                task.run();
            }
        });
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (exo != null) {
                position = exo.getCurrentPosition();
                if (exo.isPlaying()) {
                    main.postDelayed(this, 200);
                }
            }
        }
    };

    private class Events implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            buffering = state == Player.STATE_BUFFERING;
            if (state == Player.STATE_BUFFERING) {
                notifyOnBufferingUpdate(true);
            } else if (state == Player.STATE_READY) {
                duration = Math.max(0, exo.getDuration());
                live = exo.isCurrentMediaItemLive();
                if (!prepared) {
                    prepared = true;
                    notifyonPrepared();
                } else {
                    notifyOnBufferingUpdate(false);
                }
            } else if (state == Player.STATE_ENDED) {
                playing = false;
                position = duration;
                notifyOnCompletion();
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            playing = isPlaying;
            if (isPlaying) {
                if (!audioStarted) {
                    audioStarted = true;
                    notifyOnInfo(3, 0);
                }
                setPlayState(5);
                main.post(progress);
            } else if (exo != null && !exo.getPlayWhenReady()) {
                position = exo.getCurrentPosition();
                setPlayState(3);
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            position = newPosition.positionMs;
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                notifyOnSeekComplete(1);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            notifyOnInfo(2, 0);
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            videoWidth = size.width;
            videoHeight = size.height;
            notifyOnVideoSizeChanged(size.width, size.height, 1, 1);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            playing = false;
            notifyOnError(error.errorCode, -1);
        }
    }
}
