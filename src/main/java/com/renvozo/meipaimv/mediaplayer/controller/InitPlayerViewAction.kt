/*
 * Attaches the player to the controller's view; when the controller has no view, nothing happens.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.SimpleExoPlayer

internal class InitPlayerViewAction(private val controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        controller.getPlayerView()?.run {
            attachExoPlayer(it)
        }
    }
}
