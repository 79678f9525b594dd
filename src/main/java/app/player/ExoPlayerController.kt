/*
 * Wraps an ExoPlayer 2 player for a screen. The caller sets a data source, then calls prepare,
 * which releases any earlier player, builds a new one, wraps it in a ThreadController and queues
 * the set-up actions, then calls start. Commands reach the player only through that
 * ThreadController, so they run in call order on the player's thread and do nothing while no
 * player exists. Listener callbacks and commands update the shared PlayerState, and a main-thread
 * task polls the position while that state says playing.
 */
package app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.media.player.core.controller.state.PlayerState
import app.player.exo.RenderController
import app.player.exo.ThreadController
import app.player.progress.PlayerView
import app.player.source.UrlDataSource
import app.player.system.PlayerLog
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.renvozo.meipaimv.mediaplayer.controller.InitLoopModeAction
import com.renvozo.meipaimv.mediaplayer.controller.InitPlaybackRateAction
import com.renvozo.meipaimv.mediaplayer.controller.InitPlayerViewAction
import com.renvozo.meipaimv.mediaplayer.controller.LoopModeAction
import com.renvozo.meipaimv.mediaplayer.controller.PauseAction
import com.renvozo.meipaimv.mediaplayer.controller.PlaybackRateAction
import com.renvozo.meipaimv.mediaplayer.controller.PrepareSourceAction
import com.renvozo.meipaimv.mediaplayer.controller.ResumeAction
import com.renvozo.meipaimv.mediaplayer.controller.SeekCompleteAction
import com.renvozo.meipaimv.mediaplayer.controller.SeekToAction1
import com.renvozo.meipaimv.mediaplayer.controller.StartVideoAction1
import com.renvozo.meipaimv.mediaplayer.controller.SurfaceAvailablePlayerAction
import com.renvozo.meipaimv.mediaplayer.controller.VideoProgressAction
import kotlin.jvm.internal.Ref

/**
 * The ExoPlayer 2 engine of the player: one SimpleExoPlayer per prepare, driven through the
 * actions of the controller package. Loop mode 0 repeats the video, 1 and 2 play it once; speed
 * and pitch apply when both are positive; audio focus is held while playing; progress is polled
 * every [PROGRESS_INTERVAL_MS] while playing and handed to [progressListener].
 */
class ExoPlayerController(context: Context, private var playerView: PlayerView? = null) : Player.Listener {
    val context: Context = context.applicationContext
    val player = PlayerState()
    var loopMode = 0
        set(value) {
            field = value
            // Before prepare, exoPlayer is null and only the field changes; prepare later hands
            // this controller to InitLoopModeAction.
            exoPlayer?.runWithPlayer(LoopModeAction(value))
        }
    var mediaSourceFactory: MediaSource.Factory? = null
    var dataSource: UrlDataSource? = null
    var progressListener: ((position: Long, duration: Long) -> Unit)? = null
    var errorListener: ((PlaybackException) -> Unit)? = null
    private var speed = 1f
    private var pitch = 1f
    private var playbackPosition = 0L
    private var exoPlayer: ThreadController? = null
    private var simplePlayer: SimpleExoPlayer? = null
    private val audioFocus = AudioFocusHelper(context)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main thread. A run still pending after a pause or the end reports once more,
     * then stops reposting because isPlaying is false.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            val position = getCurrentPosition()
            playbackPosition = position
            progressListener?.invoke(position, simplePlayer?.duration ?: 0L)
            if (player.isPlaying) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    fun getSpeed(): Float = speed

    fun getPitch(): Float = pitch

    fun getPlayerView(): PlayerView? = playerView

    fun getPlaybackPosition(): Long = playbackPosition

    fun findUrlToPlay(): String? = dataSource?.url

    fun setDataSource(url: String) {
        dataSource = UrlDataSource(url, url)
    }

    /** Builds the player for the data source and prepares it; start() plays it. */
    fun prepare() {
        // Drops any earlier player and clears the prepared and playing flags, so the new player's
        // STATE_READY reports prepared again.
        release()
        val exo = SimpleExoPlayer.Builder(context).build()
        // Added before prepare so the first state changes reach onPlaybackStateChanged.
        exo.addListener(this)
        if (mediaSourceFactory == null) {
            mediaSourceFactory = DefaultMediaSourceFactory(context)
        }
        simplePlayer = exo
        // All five actions go through one ThreadController, which either runs them at once or
        // posts them to the same handler. Either way they keep this order, so the source is set
        // before prepare.
        exoPlayer = ThreadController(exo).also {
            it.runWithPlayer(InitLoopModeAction(this))
            it.runWithPlayer(InitPlaybackRateAction(this))
            it.runWithPlayer(InitPlayerViewAction(this))
            it.runWithPlayer(PrepareSourceAction(this))
            it.runWithPlayer { p -> p.prepare() }
        }
    }

    fun start() {
        audioFocus.requestFocus()
        exoPlayer?.runWithPlayer(StartVideoAction1(this, false))
    }

    /** Called by the start action: plays and starts the progress polling. */
    fun handleStartVideo() {
        simplePlayer?.playWhenReady = true
        player.isPlaying = true
        startProgress()
    }

    fun pause() {
        exoPlayer?.runWithPlayer(PauseAction)
        // The flag drops at once, even while the pause action is still queued, and this ends the
        // progress polling at its next run.
        player.isPlaying = false
        audioFocus.abandonFocus()
    }

    fun onResume() {
        exoPlayer?.runWithPlayer(ResumeAction(this, player))
    }

    /**
     * Leaving out pitch keeps the current one: setPlaybackRate(2f) with pitch 1 stores speed 2 and
     * pitch 1.
     */
    fun setPlaybackRate(speed: Float, pitch: Float = this.pitch) {
        this.speed = speed
        this.pitch = pitch
        exoPlayer?.runWithPlayer(PlaybackRateAction(this))
    }

    fun getPlaybackRate(): Float {
        // The ref starts at the stored speed, so that speed is the answer whenever the action is
        // posted rather than run here.
        val rate = Ref.FloatRef().apply { element = speed }
        exoPlayer?.runWithPlayer(PlaybackRateAction(rate))
        return rate.element
    }

    fun getCurrentPosition(): Long {
        // The result is whatever the action has written by the time runWithPlayer returns. That
        // happens only when the action runs at once on the player's thread; otherwise the
        // LongRef's initial 0 comes back.
        val time = Ref.LongRef()
        exoPlayer?.runWithPlayer(VideoProgressAction(this, time))
        return time.element
    }

    fun seekTo(timeMs: Long) {
        // The target is stored at once, so getPlaybackPosition shows it before the seek ends.
        // SeekCompleteAction is queued after the seek, so it runs after it.
        playbackPosition = timeMs
        exoPlayer?.runWithPlayer(SeekToAction1(timeMs))
        exoPlayer?.runWithPlayer(SeekCompleteAction(this))
    }

    /** Called by the switch action once the new source is queued: moves on to it. */
    fun resumeSwitchedSource() {
        simplePlayer?.let {
            // With two items, for example, this moves to index 1 at 0 ms; with one item nothing
            // changes.
            if (it.mediaItemCount > 1) {
                it.seekTo(it.mediaItemCount - 1, 0L)
                it.prepare()
            }
        }
    }

    fun onSurfaceAvailable() {
        exoPlayer?.runWithPlayer(SurfaceAvailablePlayerAction(this))
    }

    fun startProgress() {
        // Removing first keeps a single polling chain, since the task reposts itself.
        handler.removeCallbacks(progressTask)
        handler.post(progressTask)
    }

    fun setBuffering(buffering: Boolean) {
        player.setBuffering(buffering)
    }

    fun isPlaying(): Boolean = player.isPlaying

    fun release() {
        handler.removeCallbacks(progressTask)
        simplePlayer?.let {
            it.removeListener(this)
            RenderController.release(it)
        }
        simplePlayer = null
        // With both null, later commands through exoPlayer?. do nothing until the next prepare.
        exoPlayer = null
        player.isPlaying = false
        player.prepared = false
        audioFocus.abandonFocus()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        setBuffering(playbackState == Player.STATE_BUFFERING)
        // restorePrepared sets prepared, so this fires once per prepare, however often the player
        // returns to STATE_READY.
        if (playbackState == Player.STATE_READY && !player.prepared) {
            player.restorePrepared(simplePlayer?.playWhenReady ?: false, playbackState)
        } else if (playbackState == Player.STATE_ENDED) {
            player.isPlaying = false
            audioFocus.abandonFocus()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (PlayerLog.isEnabled()) {
            PlayerLog.warn("ExoPlayerController_d", "onPlayerError $error")
        }
        player.isPlaying = false
        errorListener?.invoke(error)
    }

    companion object {
        const val PROGRESS_INTERVAL_MS = 500L
    }
}
