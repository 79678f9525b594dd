/*
 * Wraps either an ExoPlayer-backed ThreadController or an MTMediaPlayer, and answers position,
 * duration, playing-state and identity queries from whichever one is set. Exo reads go through
 * runWithPlayer closures that write into local variables, and the getters then let defaultPlayer
 * overwrite those values. The companion sets exoPlayer from outside the class. It also compares a
 * playback item's selector against a saved context hash and player hash, so a caller can tell
 * whether its earlier player is still attached.
 */
package com.renvozo.meipaimv.mediaplayer.controller

import android.app.Activity
import app.player.AudioFocusHelper
import app.player.DefaultMediaPlayer
import app.player.DispatchProxyPlayer
import app.player.PlaybackItem
import app.player.system.PlayerLog
import app.player.exo.ThreadController
import com.renvozo.mtplayer.MTMediaPlayer

class MediaPlayerSelector(player: MTMediaPlayer?, mpc: PlaybackItem) {
    var defaultPlayer: MTMediaPlayer? = player
    var exoPlayer: ThreadController? = null
        private set
    private var listener: AudioFocusHelper? = null
    var controller: PlaybackItem = mpc

    /**
     * Prefers exoPlayer's hash, then defaultPlayer's, and gives 0 when neither is set;
     * isSamePlayerInstance compares this value with the stored player hash.
     */
    val playerHashCode: Int
        get() = exoPlayer?.hashCode() ?: defaultPlayer?.hashCode() ?: 0

    val currentPosition: Long
        get() {
            // Stays 0 when neither player is set. If both are set, the defaultPlayer read runs
            // second, so its value is the one returned.
            var pos = 0L
            exoPlayer?.apply {
                this.runWithPlayer {
                    pos = it.currentPosition
                }
            }
            defaultPlayer?.apply {
                pos = this.currentPosition
            }
            return pos
        }

    val duration: Long
        get() {
            // Follows the same order as currentPosition: 0 with no player, and defaultPlayer's
            // duration wins when both are set.
            var durations = 0L
            exoPlayer?.apply {
                this.runWithPlayer {
                    durations = it.duration
                }
            }
            defaultPlayer?.apply {
                durations = this.duration
            }
            return durations
        }

    /**
     * Reads the selector passed in, not this one. exoPlayer takes priority, defaultPlayer is asked
     * only when exoPlayer is null, and the result is false when neither is set.
     */
    fun isPlaying(selector: MediaPlayerSelector): Boolean {
        var isPlaying = false
        if (selector.exoPlayer != null) {
            selector.exoPlayer?.runWithPlayer {
                isPlaying = it.isPlaying
            }
        } else {
            selector.defaultPlayer?.let {
                isPlaying = it.isPlaying
            }
        }
        return isPlaying
    }

    /**
     * Only exoPlayer is paused; when just defaultPlayer is set this does nothing.
     */
    fun pause() {
        exoPlayer?.apply {
            this.pause()
        }

    }

    companion object {

        /**
         * exoPlayer's setter is private, so ReleaseExoPlayerAction clears it through this method
         * after releasing the player.
         */
        fun setExoPlayer(selector: MediaPlayerSelector, player: ThreadController?) {
            selector.exoPlayer = player
        }

        /**
         * Returns true only when the item's selector still holds the player whose hash was saved
         * and, if the item has a view, the view's context hash also matches.
         */
        fun isSamePlayerInstance(controller: PlaybackItem, contextHash: Int, playerHash: Int): Boolean {
            // A DispatchProxyPlayer is compared through its dataSource, and a DefaultMediaPlayer
            // through itself; any other type yields null, which makes the method return false.
            val playerController = if (controller is DispatchProxyPlayer) controller.dataSource else if (controller is DefaultMediaPlayer) controller else null
            return playerController?.run {
                val result = if (playerViewHolder != null && playerViewHolder!!.getView() != null) {
                    val context = playerViewHolder?.getView()?.context
                    // A null context hashes to -1, so it matches only when contextHash is -1; a
                    // null selector gives null, which never equals the Int playerHash.
                    val sameContext = ((context?.hashCode()
                            ?: -1) == contextHash && selector?.playerHashCode == playerHash)
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance begin ! currentContext is $context")
                    }
                    // A finishing Activity never counts as the same instance. A context that is
                    // not an Activity is not checked for finishing.
                    if (context != null && sameContext && (context as? Activity)?.isFinishing == true) {
                        return false
                    }
                    if (sameContext) {
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance true !")
                        }
                    } else {
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance false !(1)context.hashCode()=${context?.hashCode()},sContext=$contextHash")
                            if (selector?.defaultPlayer != null || selector?.exoPlayer != null) {
                                PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance false !(2)getMediaPlayerHashCode=${selector?.playerHashCode},sPlayerHashCode=$playerHash")
                            }
                        }
                    }
                    sameContext
                } else {
                    //兼容以前的逻辑
                    val samePlayer = selector?.playerHashCode == playerHash
                    if (PlayerLog.isEnabled()) {
                        PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance begin !")
                    }
                    if (samePlayer) {
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance true !")
                        }
                    } else {
                        if (PlayerLog.isEnabled()) {
                            PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance false !(1)context.hashCode()=${controller.hashCode()},sContext=$contextHash")
                            if (selector?.defaultPlayer != null || selector?.exoPlayer != null) {
                                PlayerLog.infoTagged("ExoPlayerController_d", "comparePlayerInstance false !(2)getMediaPlayerHashCode=${selector?.playerHashCode},sPlayerHashCode=$playerHash")
                            }
                        }
                    }
                    samePlayer
                }
                if (PlayerLog.isEnabled()) {
                    PlayerLog.debugTagged("ExoPlayerController_d", "comparePlayerInstance -> compareResult= $result")
                }
                result
            } ?: let {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn("ExoPlayerController_d", "comparePlayerInstance failed! MediaPlayerController is null ")
                }
                return false
            }

        }
    }

    /**
     * Reports exoPlayer first, the same priority as playerHashCode.
     */
    override fun toString(): String = when {
        exoPlayer != null -> "exoPlayer: $exoPlayer"
        defaultPlayer != null -> "defaultPlayer: $defaultPlayer"
        else -> "null"
    }
}
