/*
 * Records into a shared BooleanRef whether the player is in the buffering state; any other state
 * writes false.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.jvm.internal.Ref

internal class BufferingAction(val buffering: Ref.BooleanRef) : (SimpleExoPlayer) -> Unit {
    override fun invoke(player: SimpleExoPlayer) {
        buffering.element = player.playbackState == Player.STATE_BUFFERING
    }
}
