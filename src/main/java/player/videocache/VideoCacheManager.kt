/*
 * Hands out cache proxies and cache servers. getOrCreateCache keeps one ProxyHandler per cache
 * directory path, built once under a lock so concurrent callers share it. getVideoCacheServer
 * builds a new VideoCacheServer3 on each call.
 */
package player.videocache

import android.content.Context
import app.cache.config2.VideoCacheConfig
import app.player.source.PlayUrlSupplier
import com.renvozo.meipaimv.mediaplayer.videocache.VideoCacheServer3
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import video.cache.core.ProxyHandler
import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager

/**
 * 视频缓存服务
 */
object VideoCacheManager {
    private val serverMap: ConcurrentHashMap<String, ProxyHandler> = ConcurrentHashMap()


    @JvmStatic
    fun getOrCreateCache(context: Context, cacheDirectory: File, cacheSize: Long): ProxyHandler {
        // The lock makes lookup and insert one step, so two threads cannot build servers for the
        // same path. A later call with the same path but a different cacheSize gets the first
        // server unchanged.
        synchronized(javaClass) {
            val cacheServer: ProxyHandler? = serverMap[cacheDirectory.path]
            if (cacheServer != null) {
                return cacheServer
            }

            val builder = VideoCacheConfig.Builder(context)
            builder.setCacheDir(cacheDirectory)
            builder.setMaxSize(cacheSize)

            val config = builder.build()
            val server = VideoProxyManager.getVideoServer(config)
            serverMap[cacheDirectory.path] = server!!

            return server

        }
    }

    @JvmStatic
    fun getVideoCacheServer(context: Context, dispatchUrl: PlayUrlSupplier?): CacheServer {
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logDebug("VideoCacheManager#getVideoCacheServer:dispatchUrl=" + dispatchUrl?.getPlayUrl())
        }
        // The application context is passed rather than the caller's context, and dispatchUrl is
        // only used for logging.
        return VideoCacheServer3(context.applicationContext)
    }

}
