/*
 * Once a surface is ready, attaches the player to the controller's view, if there is one, and then
 * starts progress updates.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.SimpleExoPlayer

internal class SurfaceAvailablePlayerAction(private val controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        controller.getPlayerView()?.run {
            attachExoPlayer(it)
        }
        controller.startProgress()
    }
}
