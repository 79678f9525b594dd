/*
 * Copies the player's current speed into the shared holder, where 1.0 is normal speed; the caller
 * reads it afterwards.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

private class GetPlaybackRateAction(private val playbackRate: Ref.FloatRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        playbackRate.element = it.playbackParameters.speed
    }
}
