package video.player.proxy.core.request

import com.renvozo.lib.videocache3.bridge.DispatchBridge

/**
 * The urls of one proxied request as the chain links rewrite them: the source url asked for and
 * the url the data is fetched from.
 */
class RequestContext(var sourceUrl: String) {
    var playUrl: String = sourceUrl

    fun updateUrl(url: String) {
        playUrl = url
    }

    /** Asks the head of the chain for a new play url; keeps it when there is one. */
    fun refreshUrl(bridge: DispatchBridge): String? {
        return bridge.refreshPlayUrl(playUrl)?.also { playUrl = it }
    }

    fun notifyError(bridge: DispatchBridge, e: Exception) {
        bridge.onPlayError(sourceUrl, playUrl, e)
    }
}
