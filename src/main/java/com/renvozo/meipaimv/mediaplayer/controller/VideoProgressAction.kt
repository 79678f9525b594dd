/*
 * Reports playback progress as the larger of the controller's recorded position and the player's
 * own position.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

internal class VideoProgressAction(private val controller: ExoPlayerController,
                                  private val time: Ref.LongRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // For example, a recorded 5000 ms and a player at 4800 ms give 5000, so the result never
        // drops below the recorded value.
        time.element = Math.max(controller.getPlaybackPosition(), it.currentPosition)
    }
}
