package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer

private object SurfaceDestroyedAction : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        // A null surface detaches the player from the destroyed surface.
        it.setVideoSurface(null)
    }
}
