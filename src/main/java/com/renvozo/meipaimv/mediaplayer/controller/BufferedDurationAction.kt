/*
 * Copies the player's total buffered duration into a shared LongRef so the caller can read it
 * after the action runs.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

internal class BufferedDurationAction(private val pos: Ref.LongRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        pos.element = player.totalBufferedDuration
    }
}
