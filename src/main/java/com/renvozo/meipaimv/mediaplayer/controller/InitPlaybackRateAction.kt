/*
 * Pushes the speed and pitch stored on the controller onto the player.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer

internal class InitPlaybackRateAction(private val controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // Both values must be positive; a zero or negative speed or pitch leaves the player's
        // current parameters as they are.
        if (controller.getSpeed() > 0 && controller.getPitch() > 0) {
            it.playbackParameters = PlaybackParameters(controller.getSpeed(), controller.getPitch())
        }
    }
}
