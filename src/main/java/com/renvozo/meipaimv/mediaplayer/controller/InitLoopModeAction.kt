/*
 * Applies the loop mode stored on the controller to the player's repeat mode.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

internal class InitLoopModeAction(private val controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // Mode 0 repeats the one item forever, modes 1 and 2 both turn repeating off, and any
        // other value leaves the repeat mode unchanged.
        when (controller.loopMode) {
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
