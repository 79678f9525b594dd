/*
 * A PlaybackItem that forwards almost every query and control call to an inner player
 * (dataSource), adding a caching step before playback. On start it decides whether the source has
 * changed, by comparing the controller's current source with playUrlDataSource after stripping
 * query parameters, or whether the inner player is stopped or seeking. If so it stops the inner
 * player, reattaches listeners and calls prepareSource, which obtains a CacheServer, registers the
 * config's listener, and replaces playUrlDataSource with one built from the cache server's
 * resolution URLs. dataSource, dataSourceController, config and context must be set before start
 * or prepareSource is called.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvozo.lib.videocache3.main.VideoResolution;
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;
import com.renvozo.meipaimv.mediaplayer.videocache.VideoCacheServer3;

import app.cache.CacheManager;
import app.cache.callback.Listener;
import app.cache.model.Item;
import app.player.listener.MediaSource2;
import app.player.listener.Player;
import app.player.listener.WillRestartListener;
import app.player.option.PlayerOptions;
import app.player.progress.PlayerView;
import app.player.source.PlayUrlSupplier;
import app.player.source.UrlDataSource;
import app.player.source.UrlSource;
import app.player.system.PlayerLog;

import player.videocache.CacheServer;
import player.videocache.VideoCacheManager;

import java.util.Map;

public class DispatchProxyPlayer implements PlaybackItem {

    /**
     * The wrapped player that every query and control method forwards to; it must be non-null
     * before any call.
     */
    public PlaybackItem dataSource;
    /**
     * Supplies the UrlDataSource that start compares against and that setDataSource2 reads back.
     */
    public Controller<PlaybackItem> dataSourceController;

    /**
     * Created lazily in prepareSource and discarded and recreated there when it is called with
     * true.
     */
    @Nullable
    public CacheServer videoCache;

    /**
     * Source of the dispatch URL; when it is null or its URL is empty, prepareSource only logs and
     * passes a null dispatch URL into the Item.
     */
    public PlayUrlSupplier dispatchUrlSource;
    /**
     * The source last set on the inner player; prepareSource replaces it with one built from the
     * cache server's resolution map.
     */
    public UrlDataSource playUrlDataSource;
    public MediaSource2 config;
    public Context context;

    public DegreeListener degreeListener;
    public WillRestartListener willRestartListener;
    /**
     * Created only when the cache server is a VideoCacheServer3; seekTo and stop touch it only
     * when it is non-null.
     */
    public CacheProxy cacheProxy;

    @Override
    public boolean isPlaying() {
        return dataSource.isPlaying();
    }

    public Controller<PlaybackItem> getDataSourceController() {
        return this.dataSourceController;
    }

    /**
     * Routes position, error filtering, prepare, destroy, buffer, start, stop and progress events
     * from the inner player's notifier to degreeListener, plus the restart listener. The
     * resume-state listener is added only when the inner player currently reports a resume state.
     * start calls this before rebuilding the source.
     */
    public final void attachListeners() {
        dataSource.getNotifierCallbacks().setPositionListener(this.degreeListener);
        dataSource.getNotifierCallbacks().setErrorFilter(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnPrepareListener(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnVideoDestroyListener(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnBufferListener(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnVideoStartListener(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnVideoStopListener(this.degreeListener);
        dataSource.getNotifierCallbacks().addOnProgressListener(this.degreeListener);
        dataSource.getNotifierCallbacks().setWillRestartListener(this.willRestartListener);

        if (dataSource.getResumeState() != null) {
            dataSource.getNotifierCallbacks().addOnResumeStateListener(this.degreeListener);
        }
    }

    @Override
    public void setDecodeOptions(final PlayerOptions options) {
        this.dataSource.setDecodeOptions(options);
    }

    @Override
    public long getCurrentPosition() {
        return this.dataSource.getCurrentPosition();
    }

    /**
     * After forwarding, it reads back the controller's data source instead of keeping urlSource,
     * so playUrlDataSource matches what the controller holds.
     */
    @Override
    public void setDataSource2(final UrlSource urlSource) {
        dataSource.setDataSource2(urlSource);
        playUrlDataSource = dataSourceController.getDataSource();
    }

    @Override
    public void setLoopMode(final int loop) {
        this.dataSource.setLoopMode(loop);
    }

    @Override
    public long getDuration() {
        return this.dataSource.getDuration();
    }

    @Override
    public Player getNotifierCallbacks() {
        return this.dataSource.getNotifierCallbacks();
    }

    @Override
    public void setAutoPlay(final boolean autoPlay) {
        this.dataSource.setAutoPlay(autoPlay);
    }

    @Override
    public boolean isComplete() {
        return this.dataSource.isComplete();
    }

    @Override
    public boolean isAutoPlay() {
        return this.dataSource.isAutoPlay();
    }

    @Override
    public boolean isPreparing() {
        return this.dataSource.isPreparing();
    }

    @Override
    public PlayerView getPlayerViewHolder() {
        return this.dataSource.getPlayerViewHolder();
    }

    @Override
    public MediaPlayerSelector getSelector() {
        return this.dataSource.getSelector();
    }

    @Override
    public boolean isPaused() {
        return this.dataSource.isPaused();
    }

    @Override
    public boolean isStopped() {
        return this.dataSource.isStopped();
    }

    @Override
    public String getStateName() {
        return this.dataSource.getStateName();
    }

    @Override
    public ResumeState getResumeState() {
        return this.dataSource.getResumeState();
    }

    /**
     * Throws NullPointerException both when there is no source and when the source's original URL
     * is empty. With unregisterDepends true, an existing cache server is initialized, released and
     * dropped. A fresh one is then fetched for the current dispatch source and configured with the
     * config's file and duration.
     */
    public final void prepareSource(boolean unregisterDepends) {
        if (this.playUrlDataSource == null || TextUtils.isEmpty(this.playUrlDataSource.getOriginalUrl())) {
            throw new NullPointerException("playUrlDataSource is null ");
        }
        String dispatchUrl = null;

        if (dispatchUrlSource == null || TextUtils.isEmpty(dispatchUrlSource.getPlayUrl())) {
            if (PlayerLog.isEnabled()) {
                if (this.dispatchUrlSource == null) {
                    PlayerLog.warn("DispatchProxyPlayer_d", "WARN!!!setup() -> mDispatchUrlDataSource=" + this.dispatchUrlSource);
                } else {
                    PlayerLog.warn("DispatchProxyPlayer_d", "WARN!!!setup() -> getDispatchUrl()=" + this.dispatchUrlSource.getPlayUrl());
                }
            }
        } else {
            dispatchUrl = dispatchUrlSource.getPlayUrl();
        }

        if (unregisterDepends && this.videoCache != null) {
            this.videoCache.initialize();
            this.videoCache.release();
            this.videoCache = null;
        }

        if (this.videoCache == null) {
            this.videoCache = VideoCacheManager.getVideoCacheServer(this.context, this.dispatchUrlSource);
            this.videoCache.configure(config.getFile(), config.getDuration());
        }

        // The same listener goes to the cache server and to CacheManager, keyed by the original
        // URL.
        final Listener listener = this.config.getPlayerConfig();
        this.videoCache.setCallback(listener);
        CacheManager.getInstance().registerListener(this.playUrlDataSource.getOriginalUrl(), listener);

        // The Item carries the play URL, the dispatch URL (possibly null) and, as its value, the
        // original URL; config gets it before the resolution lookup.
        Item item = new Item(this.playUrlDataSource.getUrl(), dispatchUrl);
        item.setValue(playUrlDataSource.getOriginalUrl());
        this.config.attach(item);

        // The cache server's per-resolution URLs become the new source. The previously selected
        // current URL is copied onto it so the selection survives the rebuild.
        Map<VideoResolution, String> resolutionUrls = this.videoCache.getResolutionUrls(context, item, playUrlDataSource);
        String currentUrl = this.playUrlDataSource.getCurrentUrl();
        this.playUrlDataSource = new UrlDataSource(resolutionUrls, this.playUrlDataSource.getOriginalUrl());
        this.playUrlDataSource.setCurrentUrl(currentUrl);

        if (PlayerLog.isEnabled()) {
            PlayerLog.warn("DispatchProxyPlayer_d", "playUrlDataSource=" + playUrlDataSource);
        }
        this.dataSource.setDataSource2(playUrlDataSource);

        // Decode options are applied only when the config provides them; otherwise the inner
        // player keeps whatever it had.
        PlayerOptions options = config.getPlayerOptions();
        if (options != null) {
            this.dataSource.setDecodeOptions(options);
        }

        if (videoCache instanceof VideoCacheServer3) {
            this.cacheProxy = new CacheProxy(((VideoCacheServer3) videoCache).getCacheController());
        }

    }

    /**
     * Resets the cache proxy before the inner seek; resetState currently has no body.
     */
    @Override
    public void seekTo(final long position, boolean forceAccurate) {
        if (cacheProxy != null) {
            cacheProxy.reset();
        }
        resetState();
        this.dataSource.seekTo(position, forceAccurate);
    }

    public final void resetState() {

    }

    @Override
    public boolean pause() {
        return this.dataSource.pause();
    }

    @Override
    public boolean isSeekRequested() {
        return this.dataSource.isSeekRequested();
    }

    /**
     * A new source is needed unless the inner player is neither stopped nor seeking and both
     * sources exist with equal URLs after removeQueryParams. For example, a stopped inner player
     * always rebuilds, as does a playing one when either source is null.
     */
    @Override
    public void start() {
        boolean bNeedSetNewDataSource = true;
        final UrlDataSource dataSource = this.dataSourceController.getDataSource();
        if (!this.dataSource.isStopped() && !this.dataSource.isSeekRequested()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged("DispatchProxyPlayer_d", "proxy start check ! dataSource=" + dataSource + "playUrlDataSource" + playUrlDataSource);
            }
            if (dataSource != null && playUrlDataSource != null) {
                final String url1 = UrlDataSource.removeQueryParams(dataSource.getOriginalUrl());
                final String url2 = UrlDataSource.removeQueryParams(playUrlDataSource.getOriginalUrl());
                bNeedSetNewDataSource = !url1.equals(url2);

                if (PlayerLog.isEnabled()) {
                    if (bNeedSetNewDataSource) {
                        PlayerLog.debugTagged("DispatchProxyPlayer_d", "proxy url1=" + url1 + ",url2=" + url2);
                    }
                }
            }
        } else {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged("DispatchProxyPlayer_d", "proxy need set new dataSource : " + this.dataSource.getStateName());
            }
        }
        if (bNeedSetNewDataSource) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged("DispatchProxyPlayer_d", "proxy start with new dataSource ! player state is " + this.dataSource.getStateName());
            }
            // An inner player that is not yet stopped is released through PlayerUtils and then
            // stopped before listeners are reattached.
            if (!this.dataSource.isStopped()) {
                PlayerUtils.release(this.dataSource);
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged("DispatchProxyPlayer_d", "proxy start with new dataSource , but need stop first !");
                }
                this.dataSource.stop();
            }
            this.attachListeners();
            // When the controller has no source, the old playUrlDataSource is kept, and
            // prepareSource throws if that is null too.
            if (dataSource != null) {
                this.playUrlDataSource = dataSource;
            }
            this.prepareSource(true);
        }

        // Reached whether or not the source was rebuilt.
        this.dataSource.start();
    }

    @Override
    public boolean stop() {
        // Stops the cache proxy before the inner player so caching halts first.
        if (cacheProxy != null) {
            cacheProxy.stop();
        }
        return this.dataSource.stop();
    }

    @Override
    public void register() {
        // Passes this proxy, not the inner player, to PayResultTracker.track.
        PayResultTracker.track(this);
    }
}
