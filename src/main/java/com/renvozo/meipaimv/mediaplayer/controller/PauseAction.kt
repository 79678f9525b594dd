/*
 * Pauses by clearing play-when-ready; the player keeps its position and its loaded media.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer

internal object PauseAction : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        it.playWhenReady = false
    }
}
