/*
 * Switches video by appending the new source to the player and then letting the controller resume
 * playback.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import app.player.ExoPlayerController
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource

private class SwitchSourceAction(private val controller: ExoPlayerController, private val mediaSource: MediaSource) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // 切换视频源
        it.addMediaSource(mediaSource)
        // Runs after the source is added, so the controller resumes with the new source already in
        // place.
        controller.resumeSwitchedSource()
    }
}
