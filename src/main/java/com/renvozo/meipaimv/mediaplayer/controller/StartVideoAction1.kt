/*
 * Starts playback by calling the controller's start handler when this action runs against a
 * player.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.SimpleExoPlayer

internal class StartVideoAction1(private val controller: ExoPlayerController,
                                private val home: Boolean) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        controller.handleStartVideo()
    }
}
