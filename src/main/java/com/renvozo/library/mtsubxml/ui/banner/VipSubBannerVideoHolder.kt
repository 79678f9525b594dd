/*
 * Plays a banner video in a texture view and reports back to the adapter when its turn ends. The
 * inherited taskRunning flag marks the holder as the one that should be playing: startTask sets
 * it, while stopTask, pauseTask and unbindFromWindow clear it. The player callbacks read this flag
 * to start, hold or hand off playback. A player is built on each attach in onBindHook, then
 * stopped and dropped in unbindFromWindow, so task calls made while no player exists change no
 * playback. When playback completes, fails or stops while running, the flag is cleared once and
 * onBannerBound is called.
 */
package com.renvozo.library.mtsubxml.ui.banner

import android.view.View
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.mtsubxml.R
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.meipaimv.mediaplayer.scale.ScaleType
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import kotlin.math.abs
import app.player.DefaultMediaPlayer
import app.player.PlaybackItem
import app.player.listener.CompleteListener
import app.player.listener.ErrorListener
import app.player.listener.PausedListener
import app.player.listener.PrepareListener
import app.player.listener.VideoStartListener
import app.player.listener.VideoStopListener
import app.player.option.PlayerOptions
import app.player.progress.TextureViewPlayer
import log.core.Logger2
import app.talnenix.ui.util.ViewUtils
import app.vip.callback.BannerCallback

/**
 * VIP subscription banner ViewHolder
 */
internal class VipSubBannerVideoHolder(
    callback: BannerCallback,
    itemView: View,
    @Px marginStart: Int,
    @Px marginEnd: Int,
    recyclerView: RecyclerView?,
) : VipSubBannerViewHolder(callback, itemView, marginStart, marginEnd, recyclerView),
    PrepareListener, PausedListener, CompleteListener, VideoStartListener, VideoStopListener, ErrorListener {

    private val videoView = itemView.findViewById<VideoTextureView>(R.id.talnenix_vip__ttv_banner_video_show)
    private var player: PlaybackItem? = null

    init {
        initLayoutParams(marginEnd)
    }

    override fun startTask() {
        Logger2.debug(TAG, "startTask")
        // isPlaybackFinished is false with no player, so a holder before its first attach always
        // takes the start branch.
        if (isCallbackVisible && isPlaybackFinished(player)) {
            // Playback already finished: notify the callback instead of restarting.
            taskRunning.set(false)
            callback.onBannerBound(this)
        } else {
            // The flag is set even when the player is not ready, because onPrepare starts playback
            // only if it is set.
            taskRunning.set(true)
            player?.start()
        }
    }

    override fun stopTask() {
        Logger2.debug(TAG, "stopTask")
        taskRunning.set(false)
        player?.pause()
        // Rewinding means the next startTask plays from the beginning.
        player?.seekTo(0L, false)
    }

    override fun unbindFromWindow() {
        super.unbindFromWindow()
        Logger2.debug(TAG, "unbindViewHolderFromWindow")
        taskRunning.set(false)
        player?.stop()
        // Dropping the player makes the next onBindHook build a fresh one and register its
        // listeners again.
        player = null
    }

    private fun registerPlayerListeners() {
        player?.notifierCallbacks?.apply {
            addOnPrepareListener(this@VipSubBannerVideoHolder)
            addOnPausedListener(this@VipSubBannerVideoHolder)
            addOnCompleteListener(this@VipSubBannerVideoHolder)
            addOnVideoStartListener(this@VipSubBannerVideoHolder)
            addOnVideoStopListener(this@VipSubBannerVideoHolder)
            addOnErrorListener(this@VipSubBannerVideoHolder)
        }
    }

    private fun isPlaybackFinished(item: PlaybackItem?): Boolean {
        if (item == null) {
            return false
        }
        // Counts as finished when completed, or when paused within 5 of the duration: with
        // duration 10000, a paused position of 9997 qualifies.
        return item.isComplete || item.isPaused && abs(item.currentPosition - item.duration) < 5L
    }

    override fun onComplete() {
        Logger2.debug(TAG, "onComplete")
        // Play complete
        if (isCallbackVisible && taskRunning.getAndSet(false)) {
            callback.onBannerBound(this)
        }
    }

    override fun onVideoStart(firstStart: Boolean, fromUser: Boolean) {
        Logger2.debug(TAG, "onVideoStarted")
        coverShowImage?.let { ViewUtils.hideView(it) }
        // Hides loading only if the player is no longer preparing, as the override below checks.
        closeLoading()

        // Not the running banner: keep the video paused.
        if (!taskRunning.get()) {
            player?.pause()
        }
    }

    override fun onPaused() {
        Logger2.debug(TAG, "onPaused")
    }

    override fun onPrepare(player: MediaPlayerSelector?) {
        Logger2.debug(TAG, "onPrepared")
        closeLoading()
        // Starts only the running holder; autoplay is off, so the others stay unstarted.
        if (taskRunning.get()) {
            this.player?.start()
        }
    }

    override fun onVideoReady(started: Boolean) {
        Logger2.debug(TAG, "onVideoToStart")
    }

    override fun onError(currentPosition: Long, what: Int, extra: Int) {
        // Play error
        if (isCallbackVisible && taskRunning.getAndSet(false)) {
            callback.onBannerBound(this)
        }
    }

    override fun onVideoStop(position: Long, duration: Long, willDestroy: Boolean) {
        Logger2.debug(TAG, "onStop,willDestroy($willDestroy)")
        // Playback stopped
        if (isCallbackVisible && taskRunning.getAndSet(false)) {
            callback.onBannerBound(this)
        }
    }

    override fun onBindHook() {
        val banner = itemData
        Logger2.debug(TAG, "bindViewHolderToWindow,bindTagData($banner)")
        videoView.scaleType = ScaleType.CENTER_CROP

        if (null != banner) {
            bindCover(banner.coverUri, banner.front_picture_url, 2)
            // Built on the application context; registerPlayerListeners must follow because it
            // reads player.
            player = DefaultMediaPlayer(BaseApplication.getApplication(), TextureViewPlayer(BaseApplication.getApplication(), videoView))
            registerPlayerListeners()
            player?.setDecodeOptions(PlayerOptions.Builder()
                .setHardwareDecode(false)
                .addLongOption("mediacodec-avc", 1)
                .addLongOption("mediacodec-hevc", 1)
                .build())
            player?.setLoopMode(if (!isCallbackVisible) 0 else 2)
            player?.setDataSource2 { banner.getVideoUri() }
            // With autoplay off, playback waits for startTask, or for onPrepare with the running
            // flag set.
            player?.isAutoPlay = false
        }
    }

    override fun onPrepared(player: MediaPlayerSelector?) {
        Logger2.debug(TAG, "onPrepareStart")
        // This callback shows the loading indicator, which onPrepare and onVideoStart later hide.
        showLoading()
    }

    override fun closeLoading() {
        // A null player counts as not preparing, so loading is hidden.
        if (player?.isPreparing != true) {
            super.closeLoading()
        }
    }

    override fun pauseTask(isStopTime: Boolean) {
        Logger2.debug(TAG, "pauseTask")
        // The flag is always cleared, so even with isStopTime false, where the video keeps
        // playing, its completion no longer hands off.
        taskRunning.set(false)
        if (isStopTime) {
            player?.pause()
        }
    }
}

private const val TAG = "VipSubBannerVideoHolder"
