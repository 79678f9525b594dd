package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer

private object PauseAction : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // Pauses without releasing the player, so playback resumes from the same position.
        it.playWhenReady = false
    }
}
