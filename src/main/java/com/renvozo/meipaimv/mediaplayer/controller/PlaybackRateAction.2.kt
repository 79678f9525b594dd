package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

/**
 * Copies the current playback speed, where 1.0 is normal, into rate.
 */
internal class PlaybackRateAction(val rate: Ref.FloatRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        rate.element = player.playbackParameters.speed
    }

}
