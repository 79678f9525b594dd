/*
 * After a seek, resumes playback only if the controller was playing and the app is in the
 * foreground.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import app.player.system.SystemUtils
import com.google.android.exoplayer2.SimpleExoPlayer

internal class SeekCompleteAction(private val controller: ExoPlayerController) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        if (controller.player.isPlaying) {
            // While the app is in the background, play-when-ready is cleared, so playback stays
            // paused.
            it.playWhenReady = !SystemUtils.isAppInBackground(controller.context)
        }
    }
}
