package app.player.exo

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * Owns a SimpleExoPlayer and runs every action on the player's application thread.
 */
class ThreadController(private val player: SimpleExoPlayer) {
    private val handler = Handler(player.applicationLooper)

    /** Runs the action now when on the player's thread, else posts it there. */
    fun runWithPlayer(action: (SimpleExoPlayer) -> Unit) {
        if (Looper.myLooper() == player.applicationLooper) {
            action(player)
        } else {
            handler.post { action(player) }
        }
    }

    fun pause() = runWithPlayer { it.playWhenReady = false }
}
