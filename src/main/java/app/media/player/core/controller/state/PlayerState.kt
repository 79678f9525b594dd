package app.media.player.core.controller.state

/**
 * What the ExoPlayer controller knows about its playback: prepared (and whether that still has to
 * be reported), playing, buffering.
 */
class PlayerState {
    var prepared = false
    var pendingPrepared = false
    var isPlaying = false
    private var buffering = false
    var onPrepared: (() -> Unit)? = null

    fun isBuffering(): Boolean = buffering

    fun setBuffering(value: Boolean) {
        buffering = value
    }

    fun isPendingPrepared(): Boolean = pendingPrepared

    /** Reports a prepare that happened while the screen was away. */
    fun restorePrepared(playWhenReady: Boolean, playbackState: Int) {
        pendingPrepared = false
        prepared = true
        isPlaying = playWhenReady
        onPrepared?.invoke()
    }
}
