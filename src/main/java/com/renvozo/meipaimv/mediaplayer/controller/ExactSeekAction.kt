package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer

private class ExactSeekAction(private val enable: Boolean) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // When enabled, seeks go to the exact position; otherwise seeks snap to the
        // nearest sync frame.
        if (!enable) {
            it.setSeekParameters(SeekParameters.CLOSEST_SYNC)
        } else {
            it.setSeekParameters(SeekParameters.EXACT)
        }
    }
}
