/*
 * Sets the player's repeat mode from a loop mode passed in, logging the value first when player
 * logging is on.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.system.PlayerLog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

internal class LoopModeAction(private val loopMode: Int) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged("ExoPlayerController_d", " setLoopMode $loopMode")
        }
        // Same mapping as the controller's stored mode: 0 repeats one item, 1 and 2 turn repeating
        // off, and other values change nothing.
        when (loopMode) {
            0 -> {
                it.repeatMode = Player.REPEAT_MODE_ONE
            }
            1 -> {
                it.repeatMode = Player.REPEAT_MODE_OFF
            }
            2 -> {
                it.repeatMode = Player.REPEAT_MODE_OFF
            }
            else -> {
            }
        }
    }
}
