/*
 * Copies the player's duration into the shared result holder, which the caller reads after this
 * action runs.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

private class GetDurationAction(private val result: Ref.LongRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(it: SimpleExoPlayer) {
        result.element = it.duration
    }
}
