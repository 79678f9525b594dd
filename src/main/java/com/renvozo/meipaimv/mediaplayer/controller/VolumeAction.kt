/*
 * Sets the player's volume; ExoPlayer treats 0 as silent and 1 as full volume.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer

private class VolumeAction(private val volume: Float) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        it.volume = volume
    }
}
