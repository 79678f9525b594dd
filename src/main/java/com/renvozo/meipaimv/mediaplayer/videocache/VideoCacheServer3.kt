package com.renvozo.meipaimv.mediaplayer.videocache

import android.content.Context
import app.cache.callback.Listener
import app.cache.model.Item
import app.player.source.UrlDataSource
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.main.Request
import com.renvozo.lib.videocache3.main.VideoResolution
import com.renvozo.lib.videocache3.main.VideoSocketServer
import player.videocache.CacheServer
import player.videocache.VideoCacheManager
import video.cache.core.ProxyHandler
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player's cache server: turns a source's urls into urls of the local proxy of the
 * configured cache directory, which fetches, caches and serves their bytes.
 */
class VideoCacheServer3(private val context: Context) : CacheServer {
    private var proxy: ProxyHandler? = null
    private var callback: Listener? = null
    private val requests = CopyOnWriteArrayList<Request>()

    /** Starts the proxy's socket server, if a cache is configured. */
    override fun initialize() {
        (proxy as? VideoSocketServer)?.startServer()
    }

    override fun configure(file: File, cacheSize: Long) {
        proxy = VideoCacheManager.getOrCreateCache(context, file, cacheSize)
    }

    override fun setCallback(callback: Listener?) {
        this.callback = callback
    }

    /**
     * A source with a url per resolution is cached (its urls are the video data); a single url is
     * proxied without caching. Without a configured cache the urls are played directly.
     */
    override fun getResolutionUrls(app: Context, currentItem: Item, source: UrlDataSource): MutableMap<VideoResolution?, String?>? {
        val original = source.originalUrl ?: source.url ?: return null
        val resolutionUrls = source.resolutionUrls
        val handler = proxy ?: return LinkedHashMap<VideoResolution?, String?>().apply {
            if (resolutionUrls != null) putAll(resolutionUrls) else put(VideoResolution.VIDEO_720, source.url)
        }
        val builder = if (resolutionUrls.isNullOrEmpty()) {
            Request.builderFromUrl(source.url ?: original)
        } else {
            Request.Builder(original, VideoDataBean(original, resolutionUrls.mapKeys { it.key.size.toString() }))
        }
        val result = LinkedHashMap<VideoResolution?, String?>()
        val resolutions = if (resolutionUrls.isNullOrEmpty()) listOf(VideoResolution.VIDEO_720) else resolutionUrls.keys
        for (resolution in resolutions) {
            val request = Request.Builder(builder.sourceUrl, builder.videoDataBean).withResolution(resolution).build()
            requests.add(request)
            handler.resolveUrl(request) { url -> result[resolution] = url }
        }
        return result
    }

    /** Ends this server's requests: forced, or only where it was a client's last one. */
    fun getCacheController(): (Boolean) -> Unit = { force ->
        proxy?.let { handler -> requests.forEach { handler.finish(it, force) } }
    }

    /** Ends the requests of this server; their proxy clients close. */
    override fun release() {
        val handler = proxy ?: return
        requests.forEach { handler.finish(it, true) }
        requests.clear()
    }
}
