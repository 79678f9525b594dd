/*
 * A FrameLayout that hosts a render view (surface, texture or GL), a cover image and an optional
 * controller, and drives an MTMediaPlayer through them. Each setter stores its value in a field
 * and forwards it only if the player or render view already exists; initPlayer and
 * createRenderView later replay those fields onto new objects, so settings made early are not
 * lost. start() first tries to take a cached player for the video path from PlayerHolder,
 * otherwise creates one. The view registers itself for every player callback, updates the
 * controller and cover, then forwards each event to the listener the caller set.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.mtplayer.R;

import media.player.FlagSet;
import media.player.Player;
import media.player.PlayerConfig;
import media.player.PlayerControl;
import media.player.PlayerControl.OnBufferingProgressListener;
import media.player.PlayerControl.OnCompletionListener;
import media.player.PlayerControl.OnErrorListener;
import media.player.PlayerControl.OnInfoListener;
import media.player.PlayerControl.OnIsBufferingListener;
import media.player.PlayerControl.OnNativeInvokeListener;
import media.player.PlayerControl.OnPlayStateChangeListener;
import media.player.PlayerControl.OnPreparedListener;
import media.player.PlayerControl.OnSeekCompleteListener;
import media.player.PlayerControl.OnVideoSizeChangedListener;
import media.player.ui.ControllerView;
import com.renvozo.mtplayer.MTMediaPlayer;
import media.player.ui.MediaController;
import media.player.ui.PlayerAttachListener;
import media.player.ui.RenderView;
import media.player.util.PlayerHolder;

public class MTVideoView extends FrameLayout implements ControllerView.PlayerControl, OnPreparedListener, OnIsBufferingListener, OnBufferingProgressListener, OnSeekCompleteListener, OnCompletionListener, OnInfoListener, OnErrorListener, OnVideoSizeChangedListener, OnNativeInvokeListener, OnPlayStateChangeListener {
    public View mediaControllerView;
    public Player downloader;
    public ControllerView mediaController;
    public PlayerAttachListener playerInterceptor;
    public ImageView coverView;
    /**
     * Fraction of this view's height, measured from the top, in which a touch on the controller
     * toggles play and pause; with height 1000 and 0.2, touches above y=200 toggle. The default 0
     * makes no touch toggle.
     */
    public float touchShowControllerArea = 0.0f;
    public boolean screenOnWhilePlaying = false;
    public RenderView renderView;
    public int renderViewType;
    public OnPreparedListener preparedListener;
    public OnIsBufferingListener isBufferingListener;
    public OnBufferingProgressListener bufferingProgressListener;
    public OnSeekCompleteListener seekCompleteListener;
    public OnCompletionListener completionListener;
    public OnInfoListener infoListener;
    public OnErrorListener errorListener;
    public OnNativeInvokeListener nativeInvokeListener;
    public OnPlayStateChangeListener playStateChangeListener;
    public OnClickListener playListener;
    public MTMediaPlayer player;

    /**
     * Default native log level, pushed to each new player by initPlayer through setNativeLogLevel.
     */
    public int nativeLogLevel = 8;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int videoSarNum = 0;
    public int videoSarDen = 0;
    public long maxLoadingTime = 0;
    public float playbackRate = 1.0f;
    public float audioVolume = 1.0f;
    public int infoRotation = 0;
    public int videoRotation = 0;
    public boolean autoRotate = true;
    public int decodedWidth = 0;
    public int decodedHeight = 0;
    public int renderWidth = 0;
    public int renderHeight = 0;
    public boolean autoPadding = true;
    public boolean looping = false;
    public boolean autoPlay = true;
    public boolean hardRealTime = false;
    /**
     * Set by doSeek and cleared by onSeekComplete or onError; while it is set, the end of
     * buffering does not hide the buffering indicator.
     */
    public boolean seeking = false;
    public boolean renderVisible = true;
    public boolean ignoreVideoSAR = false;
    /**
     * Passed to the MTMediaPlayer constructor in initPlayer, so it must hold the wanted flags
     * before start() creates the player.
     */
    public FlagSet decoderConfig = new FlagSet();
    public int streamType = 0;
    public String videoPath;

    /**
     * Forwarded to the render view by setLayoutMode and replayed whenever createRenderView builds
     * a new one.
     */
    public int layoutMode = 1;
    /**
     * -1 marks no fixed size; createRenderView reapplies the pair only when both parts are
     * positive.
     */
    public int fixedWidth = -1;
    public int fixedHeight = -1;

    public MTVideoView(Context context) {
        super(context);
        this.init(context, null);
    }

    public MTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    /**
     * readAttributes must run first because it is what inflates mediaControllerView; that view is
     * then wrapped in a MediaController and attached to this view.
     */
    public final void init(Context context, AttributeSet attrs) {
        this.readAttributes(context, attrs);
        if (this.mediaControllerView != null) {
            this.setMediaControllerView(this.mediaControllerView);
        }
    }

    /**
     * With null attrs nothing is created, not even the cover view, so setCoverVisible does nothing
     * until a cover exists.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MTVideoView);
            this.screenOnWhilePlaying = arr.getBoolean(R.styleable.MTVideoView_keep_screen_on_while_playing, false);
            // The default -1 creates no render view here; start() later builds one of
            // renderViewType, which defaults to 0 and so gives a MediaSurfaceView.
            int ID = arr.getInt(R.styleable.MTVideoView_render_view, -1);
            if (ID > -1) {
                this.createRenderView(context, ID);
            }

            // Added after any render view, so the cover fills the view (-1 is match parent) and
            // draws above the video.
            this.coverView = new ImageView(context);
            this.addView(this.coverView, -1, -1);
            this.coverView.setVisibility(GONE);

            // 0 means the attribute was not given, so no controller layout is inflated.
            int mediaControllerId = arr.getResourceId(R.styleable.MTVideoView_media_controller_layout, 0);
            if (mediaControllerId != 0) {
                this.inflateMediaController(context, mediaControllerId);
            }
            this.touchShowControllerArea = arr.getFloat(R.styleable.MTVideoView_touch_show_controller_area, 0.0f);
            // The TypedArray must be recycled once all values are read; nothing reads arr after
            // this.
            arr.recycle();
        }
    }

    /**
     * Inflated without a parent and then added as a child; the view is kept in mediaControllerView
     * so setMediaController(null) can remove it again.
     */
    public final void inflateMediaController(Context context, int id) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService("layout_inflater");
        View mediaControllerView = inflate.inflate(id, (ViewGroup) null);
        this.mediaControllerView = mediaControllerView;
        this.addView(mediaControllerView);
    }

    public void setCoverVisible(boolean isVisible) {
        if (this.coverView != null) {
            this.coverView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnIsBufferingListener(OnIsBufferingListener l) {
        this.isBufferingListener = l;
    }

    public void setOnBufferingProgressListener(OnBufferingProgressListener l) {
        this.bufferingProgressListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        this.infoListener = l;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener l) {
        this.nativeInvokeListener = l;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        this.playStateChangeListener = l;
    }

    /**
     * Stored so bindPlayerListeners can give it to players created or restored later.
     */
    public void setPlayerInterceptor(PlayerAttachListener l) {
        this.playerInterceptor = l;
        if (this.player != null) {
            this.player.setPlayerInterceptor(l);
        }
    }

    public void setDownloader(Player downloader) {
        this.downloader = downloader;
        if (this.player != null) {
            this.player.setDownloader(downloader);
        }
    }

    public void setOnPlayListener(OnClickListener listener) {
        this.playListener = listener;
    }

    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    /**
     * The size is stored so createRenderView can reapply it to a new render view; the surface size
     * is passed on only when both values are positive.
     */
    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = width;
        params.height = height;
        this.setLayoutParams(params);
        if (width > 0 && height > 0 && this.renderView != null) {
            this.renderView.setSurfaceSize(width, height);
        }
    }

    /**
     * Replaces any current render view: the player's display is cleared before the old view is
     * removed, and the new one is then given to the player. Type 2 builds a GL view, 1 a texture
     * view, and any other value a surface view.
     */
    public void createRenderView(Context context, int type) {
        if (this.renderView != null) {
            if (this.player != null) {
                this.player.setDisplay(null);
            }

            View view = (View) this.renderView;
            this.renderView = null;
            this.removeView(view);
        }

        this.renderViewType = type;
        Object renderView;
        if (type == 2) {
            renderView = new MediaGLSurfaceView(context);
        } else if (type == 1) {
            renderView = new MediaTextureView(context);
        } else {
            renderView = new MediaSurfaceView(context);
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Inserted at index 0 so the video draws beneath the cover and controller views added
        // earlier.
        this.addView((View) renderView, 0, lp);
        this.renderView = (RenderView) renderView;
        if (this.player != null) {
            this.player.setRenderView(this.renderView);
        }

        // Replays the stored rotation, render size, layout mode and visibility, which the new view
        // does not have yet.
        this.setVideoRotation(this.videoRotation);
        this.setRenderSize(this.renderWidth, this.renderHeight);
        this.setLayoutMode(this.layoutMode);
        this.setRenderVisible(this.renderVisible);
        if (this.fixedWidth > 0 && this.fixedHeight > 0) {
            this.setFixedSize(this.fixedWidth, this.fixedHeight);
        }

    }


    public void setNativeLogLevel(int level) {
        this.nativeLogLevel = level;
        if (this.player != null) {
            this.player.setNativeLogLevel(level);
        }

    }

    public void setLooping(boolean isLooping) {
        this.looping = isLooping;
        if (this.player != null) {
            this.player.setLooping(isLooping);
        }

    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOnWhilePlaying = screenOn;
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(screenOn);
        }

    }

    public void setRenderVisible(boolean renderVisible) {
        this.renderVisible = renderVisible;
        if (this.renderView != null) {
            View view = (View) this.renderView;
            view.setVisibility(renderVisible ? VISIBLE : GONE);
        }

    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (this.player != null) {
            this.player.setAutoPlay(autoPlay);
        }

    }

    public void setHardRealTime(boolean hardRealTime) {
        this.hardRealTime = hardRealTime;
        if (this.player != null) {
            this.player.setHardRealTime(hardRealTime);
        }

    }

    public void setStreamType(int type) {
        this.streamType = type;
        if (this.player != null) {
            this.player.setStreamType(type);
        }

    }

    /**
     * Only stored; initPlayer applies it when a player is created, so changing it while a player
     * exists does not reach that player.
     */
    public void setIgnoreVideoSAR(boolean ignoreVideoSAR) {
        this.ignoreVideoSAR = ignoreVideoSAR;
    }

    /**
     * Also requests a render refresh, which reaches the player only when one exists.
     */
    public void setRenderSize(int width, int height) {
        this.renderWidth = width;
        this.renderHeight = height;
        if (this.renderView != null) {
            this.renderView.setWindowSize(width, height);
            this.refreshRender();
        }
    }

    /**
     * Read by onInfo: when true, decoded width and height reports resize the render window.
     */
    public void setAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
    }

    /**
     * Read by onInfo: when true, a non-zero rotation report is applied with setVideoRotation.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setVideoRotation(int degree) {
        this.videoRotation = degree;
        if (this.renderView != null) {
            this.renderView.setVideoRotation(degree);
            this.refreshRender();
        }

    }

    /**
     * Only a GL render view takes a LUT bitmap; with a surface or texture view, or no view, the
     * call does nothing.
     */
    public void setLutImage(Bitmap bitmap) {
        if (this.renderView instanceof MediaGLSurfaceView) {
            ((MediaGLSurfaceView) this.renderView).setLutImage(bitmap);
        }

    }

    public void setMaxLoadingTime(long maxLoadingTime) {
        this.maxLoadingTime = maxLoadingTime;
        if (this.player != null) {
            this.player.setMaxLoadingTime(maxLoadingTime);
        }
    }

    public void setTouchShowControllerArea(float area) {
        this.touchShowControllerArea = area;
    }

    /**
     * Copies the flags into the local set so a player created later uses them, and hands the given
     * set straight to any current player.
     */
    public void setDecoderConfigCopyFrom(FlagSet config) {
        this.decoderConfig.copyFrom(config);
        if (this.player != null) {
            this.player.setDecoderConfig(config);
        }
    }

    public void setPlaybackRate(float playbackRate) {
        this.playbackRate = playbackRate;
        if (this.player != null) {
            this.player.setPlaybackRate(playbackRate);
        }

    }

    public void setAudioVolume(float audioVolume) {
        this.audioVolume = audioVolume;
        if (this.player != null) {
            this.player.setAudioVolume(audioVolume);
        }

    }

    public boolean getIgnoreVideoSAR() {
        return this.ignoreVideoSAR;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoSarNum() {
        return this.videoSarNum;
    }

    public int getVideoSarDen() {
        return this.videoSarDen;
    }

    public int getVideoRotation() {
        return this.videoRotation;
    }

    /**
     * This and the following player queries return null or 0 while no player exists.
     */
    public PlayerConfig getPlayStatisticsFetcher() {
        return this.player != null ? this.player.getPlayStatisticsFetcher() : null;
    }

    public RenderView getRenderView() {
        return this.renderView;
    }

    public int getRenderViewType() {
        return this.renderViewType;
    }

    public long getBitrate() {
        return this.player != null ? this.player.getBitrate() : 0L;
    }

    public int getVideoDecoder() {
        return this.player == null ? 0 : this.player.getVideoDecoder();
    }

    /**
     * Without a player this returns a new copy of the local flags, so changing the result never
     * alters decoderConfig.
     */
    public FlagSet getDecoderConfigCopy() {
        if (this.player == null) {
            FlagSet flags = new FlagSet();
            flags.copyFrom(this.decoderConfig);
            return flags;
        } else {
            return this.player.getDecoderConfigCopy();
        }
    }

    @Override
    public void start() {
        // Taking a cached player comes first so it can replace or skip creating a new one.
        this.restoreCachedPlayer();
        if (this.player == null) {
            this.initPlayer();
        }

        // Without a path nothing is started, though a player may already have been created above.
        if (this.videoPath != null) {
            // A new render view is built when none exists or when the current one's type differs
            // from renderViewType.
            if (this.renderView == null || this.renderView.getRenderViewType() != this.renderViewType) {
                this.createRenderView(this.getContext(), this.renderViewType);
            }

            // The block is skipped only when the player reports playing but not started; when it
            // is started, the cover is hidden first. The data source is set again on each pass,
            // then playback starts, the play listener gets this view, and the controller is shown
            // with 0 percent if buffering.
            if (!this.player.isPlaying() || this.player.isStarted()) {
                if (this.player.isStarted()) {
                    this.setCoverVisible(false);
                }

                this.player.setDataSource(this.videoPath);
                this.player.start();
                if (this.playListener != null) {
                    this.playListener.onClick(this);
                }

                if (this.mediaController != null) {
                    this.mediaController.setControllerShown(true);
                    if (this.player.isBuffering()) {
                        this.mediaController.setBufferPercent(0);
                    }
                }
            }

        }
    }

    /**
     * Builds a player from decoderConfig, binds all callbacks to this view, and attaches the
     * render view if one exists. The setters called below write each field back to itself; because
     * player is now set, each one forwards its stored value, so settings made before start() reach
     * the new player.
     */
    public final void initPlayer() {
        this.player = new MTMediaPlayer(this.decoderConfig);
        this.player.setIgnoreVideoSAR(this.ignoreVideoSAR);
        this.bindPlayerListeners(this.player);
        if (this.renderView != null) {
            this.player.setRenderView(this.renderView);
        }

        this.player.setScreenOnWhilePlaying(this.screenOnWhilePlaying);
        this.setNativeLogLevel(this.nativeLogLevel);
        this.setStreamType(this.streamType);
        this.setMaxLoadingTime(this.maxLoadingTime);
        this.setPlaybackRate(this.playbackRate);
        this.setAudioVolume(this.audioVolume);
        this.setLooping(this.looping);
        this.setAutoPlay(this.autoPlay);
        this.setHardRealTime(this.hardRealTime);
        this.setDownloader(this.downloader);
    }


    public void restoreCachedPlayer() {
        // PlayerHolder looks the player up by videoPath; a null result leaves the current player
        // untouched.
        MTMediaPlayer cachedPlayer = PlayerHolder.takePlayer(this.videoPath);
        if (cachedPlayer != null) {
            // A released cached player is ignored and the current one is kept.
            if (cachedPlayer.isReleased()) {
                return;
            }

            // The current player is released only when a different cached player takes its place.
            if (this.player != null && this.player != cachedPlayer) {
                this.player.release();
            }

            this.player = cachedPlayer;
            // Only listeners and the render view are attached here; unlike initPlayer, stored
            // values such as looping or volume are not pushed to the restored player.
            this.bindPlayerListeners(cachedPlayer);
            if (this.renderView != null) {
                this.player.setRenderView(this.renderView);
            }

            this.setCoverVisible(false);
            if (this.mediaController != null) {
                this.mediaController.setEnabled(true);
                // Play and pause are shown only for a prepared, not started, non-live player;
                // otherwise they are hidden.
                if (!this.player.isLive() && !this.player.isStarted() && this.player.isPrepared()) {
                    this.mediaController.setPlayPauseVisible(true);
                } else {
                    this.mediaController.setPlayPauseVisible(false);
                }
            }
        }
    }

    /**
     * Routes every player callback to this view, which handles it and then calls the listener the
     * caller set; the interceptor field is passed as is, even when null.
     */
    public final void bindPlayerListeners(MTMediaPlayer player) {
        player.setPlayerInterceptor(this.playerInterceptor);
        player.setOnPreparedListener(this);
        player.setOnIsBufferingListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnNativeInvokeListener(this);
        player.setOnPlayStateChangeListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    /**
     * A null controller removes an inflated controller view. A non-null one is bound to this view
     * as its player, enabled only when the player is prepared, and given the touch listener that
     * toggles play and pause.
     */
    public void setMediaController(ControllerView controller) {
        if (controller == null && this.mediaControllerView != null) {
            this.mediaController = null;
            this.removeView(this.mediaControllerView);
        } else {
            this.mediaController = controller;
            if (controller != null) {
                controller.setPlayer(this);
                controller.setEnabled(this.player != null && this.player.isPrepared());
                controller.setOnTouchListener(this.touchListener);
            }

        }
    }

    public void setMediaControllerView(View view) {
        this.setMediaController(new MediaController(view));
    }

    /**
     * Consumes a touch only when it toggles play and pause, which happens when the event's y is
     * less than this view's height times touchShowControllerArea; otherwise it returns false so
     * other handling proceeds.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int viewHeight = getHeight();
            if (mediaController != null && event.getY() < viewHeight * touchShowControllerArea) {
                mediaController.togglePlayPause();
                return true;
            }
            return false;
        }
    };

    public void refreshRender() {
        if (this.player != null) {
            this.player.refreshRender();
        }

    }

    @Override
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
        if (this.renderView != null) {
            this.renderView.setLayoutMode(mode);
        }

    }

    @Override
    public int getLayoutMode() {
        return this.layoutMode;
    }

    /**
     * Acts only on a playing player and hides the controller; the result is false in every case.
     */
    @Override
    public boolean pause() {
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
            if (this.mediaController != null) {
                this.mediaController.setControllerShown(false);
            }
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        return this.player != null ? this.player.isPlaying() : false;
    }

    @Override
    public void seekTo(long time) {
        // Controller seeks use the non-accurate mode.
        this.doSeek(time, false);
    }

    /**
     * The seeking flag is set only when a player exists, so buffering callbacks keep the indicator
     * until onSeekComplete or onError.
     */
    public void doSeek(long time, boolean accurate) {
        if (this.player != null) {
            this.seeking = true;
            this.player.seekTo(time, accurate);
        }

    }

    @Override
    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0L;
    }

    /**
     * The controller is enabled and shown before the caller's listener runs.
     */
    @Override
    public void onPrepared(PlayerControl player) {
        if (this.mediaController != null) {
            this.mediaController.setEnabled(true);
            this.mediaController.show();
        }

        if (this.preparedListener != null) {
            this.preparedListener.onPrepared(player);
        }

    }

    /**
     * The start of buffering shows the indicator at 1 percent; the end hides it, except during a
     * seek.
     */
    @Override
    public void onIsBuffering(PlayerControl player, boolean isBuffering) {
        if (this.mediaController != null) {
            if (isBuffering) {
                this.mediaController.setBufferPercent(1);
            } else if (!this.seeking) {
                this.mediaController.hideBuffering();
            }
        }

        if (this.isBufferingListener != null) {
            this.isBufferingListener.onIsBuffering(player, isBuffering);
        }

    }

    /**
     * Values below 100 update the indicator; 100 or more hides it unless a seek is in progress, so
     * 100 arriving mid-seek leaves it visible.
     */
    @Override
    public void onBufferingProgress(PlayerControl player, int percent) {
        if (this.mediaController != null) {
            if (percent < 100) {
                this.mediaController.setBufferPercent(percent);
            } else if (!this.seeking) {
                this.mediaController.hideBuffering();
            }
        }

        if (this.bufferingProgressListener != null) {
            this.bufferingProgressListener.onBufferingProgress(player, percent);
        }

    }

    /**
     * The caller's listener runs before seeking is cleared; the indicator is hidden only if the
     * player is not still buffering.
     */
    @Override
    public void onSeekComplete(PlayerControl player, boolean canScrub) {
        if (this.seekCompleteListener != null) {
            this.seekCompleteListener.onSeekComplete(player, canScrub);
        }

        this.seeking = false;
        if (this.mediaController != null && this.player != null && !this.player.isBuffering()) {
            this.mediaController.hideBuffering();
        }

    }

    /**
     * If the caller's listener returns true, the cover and play/pause changes are skipped; the
     * result is true in every case.
     */
    @Override
    public boolean onCompletion(PlayerControl player) {
        if (this.completionListener == null || !this.completionListener.onCompletion(player)) {
            this.setCoverVisible(true);
            if (this.mediaController != null) {
                this.mediaController.setPlayPauseVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onInfo(PlayerControl player, int what, int extra) {
        // Code 4 stores extra as infoRotation and applies it when autoRotate is on. Codes 10 and
        // 11 store the decoded width or height and, with autoPadding, resize using the other
        // stored half: width 1920 arriving first gives setRenderSize(1920, 0), then height 1080
        // gives (1920, 1080). A report of 0 is stored but not applied.
        switch (what) {
            case 4:
                this.infoRotation = extra;
                if (this.autoRotate && extra != 0) {
                    this.setVideoRotation(extra);
                }
                break;
            case 10:
                this.decodedWidth = extra;
                if (this.autoPadding && extra != 0) {
                    this.setRenderSize(extra, this.decodedHeight);
                }
                break;
            case 11:
                this.decodedHeight = extra;
                if (this.autoPadding && extra != 0) {
                    this.setRenderSize(this.decodedWidth, extra);
                }
        }

        // These changes run before the caller's listener; if it returns true, the cover is left as
        // it is.
        if (this.infoListener != null && this.infoListener.onInfo(player, what, extra)) {
            return true;
        }

        // Only code 2, when not handled by the caller's listener, hides the cover.
        if (what == 2) {
            this.setCoverVisible(false);
        }

        return false;
    }

    /**
     * Seeking is cleared first so a failed seek cannot keep the buffering indicator. If the
     * caller's listener does not handle the error, every code other than 802 and 807 hides the
     * controller and shows the cover.
     */
    @Override
    public boolean onError(PlayerControl player, int what, int extra) {
        boolean isSuccess = false;
        this.seeking = false;
        if (this.errorListener != null) {
            isSuccess = this.errorListener.onError(player, what, extra);
        }

        if (!isSuccess && what != 802 && what != 807) {
            this.hideController();
        }

        return isSuccess;
    }

    /**
     * Hides play/pause and the controller, then shows the cover even when no controller exists.
     */
    public final void hideController() {
        if (this.mediaController != null) {
            this.mediaController.setPlayPauseVisible(false);
            this.mediaController.hide();
        }

        this.setCoverVisible(true);
    }

    /**
     * Only stored for the getters; no layout or render update happens here.
     */
    @Override
    public void onVideoSizeChanged(PlayerControl player, int width, int height, int sarNum, int sarDen) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoSarNum = sarNum;
        this.videoSarDen = sarDen;
    }

    @Override
    public boolean onNativeInvoke(int what, Bundle args) {
        return this.nativeInvokeListener != null ? this.nativeInvokeListener.onNativeInvoke(what, args) : false;
    }

    /**
     * The caller's listener runs first; state 0 then hides the buffering indicator.
     */
    @Override
    public void onPlayStateChange(int playState) {
        if (this.playStateChangeListener != null) {
            this.playStateChangeListener.onPlayStateChange(playState);
        }

        if (playState == 0 && this.mediaController != null) {
            this.mediaController.hideBuffering();
        }

    }
}
