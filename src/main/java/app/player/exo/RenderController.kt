package app.player.exo

import com.google.android.exoplayer2.SimpleExoPlayer

/** Frees an ExoPlayer: its surface first, then the player. */
object RenderController {
    @JvmStatic
    fun release(player: SimpleExoPlayer) {
        player.clearVideoSurface()
        player.release()
    }
}
