package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

/**
 * Sets the controller's speed and pitch on the player or, made with a rate, copies the current
 * playback speed, where 1.0 is normal, into rate.
 */
internal class PlaybackRateAction private constructor(
    private val controller: ExoPlayerController?,
    val rate: Ref.FloatRef?
) : (SimpleExoPlayer) -> Unit {

    constructor(controller: ExoPlayerController) : this(controller, null)

    constructor(rate: Ref.FloatRef) : this(null, rate)

    override fun invoke(it: SimpleExoPlayer) {
        if (rate != null) {
            rate.element = it.playbackParameters.speed
            return
        }
        val controller = controller ?: return
        // Speed and pitch must both be positive, since PlaybackParameters rejects non-positive
        // values. Otherwise the player keeps its current parameters.
        if (controller.getSpeed() > 0 && controller.getPitch() > 0) {
            it.playbackParameters = PlaybackParameters(controller.getSpeed(), controller.getPitch())
        }
    }
}
