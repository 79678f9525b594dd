/*
 * On resume, replays the prepared or buffering state to the controller when the player is already
 * ready and set to play.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import app.media.player.core.controller.state.PlayerState
import app.player.system.PlayerLog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

internal class ResumeAction(private val controller: ExoPlayerController,
                           private val player: PlayerState) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // Only a player that is ready and about to play takes this path; in any other state
        // nothing is restored.
        if (it.playWhenReady && it.playbackState == Player.STATE_READY) {
            // A pending prepared signal is replayed first, and the buffering flag is restored only
            // when no prepared signal is pending.
            if (player.isPendingPrepared()) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn("ExoPlayerController_d", "onResume restore onPrepared")
                }
                player.restorePrepared(it.playWhenReady, it.playbackState)
            } else if (controller.player.isBuffering()) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn("ExoPlayerController_d", "onResume restore buffering")
                }
                controller.setBuffering(true)
            }
        }
    }
}
