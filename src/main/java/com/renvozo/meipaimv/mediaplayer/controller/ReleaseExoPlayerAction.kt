/*
 * Releases the player through RenderController, then clears the selector's exoPlayer so that its
 * reads use defaultPlayer or the zero defaults.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.exo.RenderController
import com.google.android.exoplayer2.SimpleExoPlayer

internal class ReleaseExoPlayerAction(private val selector: MediaPlayerSelector) : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        RenderController.release(player)
        MediaPlayerSelector.setExoPlayer(selector, null)
    }
}
