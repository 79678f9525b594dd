/*
 * Builds a media source from the controller's chosen URL and appends it to the player's playlist.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer

internal class PrepareSourceAction(controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    private val controller = controller

    override fun invoke(it: SimpleExoPlayer) {
        // The URL and the source factory must both be set before this runs, or the non-null
        // assertions throw.
        val mediaItem = MediaItem.fromUri(controller.findUrlToPlay()!!)
        val source = controller.mediaSourceFactory!!.createMediaSource(mediaItem)
        it.addMediaSource(source)
    }
}
