/*
 * Keeps two static references, a ThreadController and an MTMediaPlayer. release clears each one
 * only if the selector reports that exact instance, leaving other instances in place; a null
 * selector changes nothing.
 */
package app.player.source

import app.player.exo.ThreadController
import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector
import com.renvozo.mtplayer.MTMediaPlayer

class MediaPlayerHolder {

    companion object {
        /** 媒体播放器单例 */
        private var source: ThreadController? = null
        private var player: MTMediaPlayer? = null

        @JvmStatic
        fun release(selector: MediaPlayerSelector?) {
            val selectedSource = selector?.exoPlayer
            if (selectedSource != null && source === selectedSource) {
                source = null
            }
            val selectedPlayer = selector?.defaultPlayer
            if (selectedPlayer != null && player === selectedPlayer) {
                player = null
            }
        }
    }
}
