/*
 * Holds process-wide proxy state: handlers for each proxy type and cache directory, one lazily
 * created RequestOptions, and a weak reference to the current player. getOrCreateServer first
 * makes sure the options exist. Then, under a ReentrantLock, it finds or creates the server keyed
 * by the config's cache directory path, so configs with the same directory share one server. The
 * player methods synchronize on the object itself, which is separate from that lock.
 */
package video.cache.core

import android.content.Context
import androidx.collection.ArrayMap
import app.cache.config2.RequestOptions
import app.cache.config2.VideoCacheConfig
import com.renvozo.lib.videocache3.main.ProxyType
import com.renvozo.lib.videocache3.main.VideoSocketServer
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

object VideoProxyManager {
    /**
     * The inner ArrayMaps are not thread-safe. They are touched only in getOrCreateServer while
     * lock is held.
     */
    private val serversByType = ConcurrentHashMap<ProxyType, ArrayMap<String, ProxyHandler>>()
    private var cache: RequestOptions? = null
    private val lock: ReentrantLock = ReentrantLock()
    /**
     * The reference is weak, so once a player is no longer held elsewhere, getProxyPlayer can
     * return null.
     */
    private var player: WeakReference<ProxyPlayer>? = null

    /**
     * 正在播放的播放器
     */
    @Synchronized
    @JvmStatic
    fun attachProxyPlayer(proxyPlayer: ProxyPlayer) {
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logDebug("attachProxyPlayer $proxyPlayer")
        }
        this.player = WeakReference(proxyPlayer)
    }

    @Synchronized
    @JvmStatic
    fun getProxyPlayer(): ProxyPlayer? {
        return player?.get()
    }

    /**
     * 若当前记录的播放器就是proxyPlayer，则将其移除
     */
    @Synchronized
    @JvmStatic
    fun detachProxyPlayer(proxyPlayer: ProxyPlayer) {
        // The stored player is cleared only if it equals the one passed, so a late detach cannot
        // drop a newer player.
        if (player?.get() == proxyPlayer) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("detachProxyPlayer $proxyPlayer")
            }
            player = null
        }
    }

    @JvmStatic
    fun getRequestOptions(): RequestOptions? {
        return cache
    }

    @Synchronized
    @JvmStatic
    fun getOrCreateCache(context: Context): RequestOptions {
        return cache ?: run {
            RequestOptions(context).also {
                cache = it
            }
        }
    }

    /**
     * 为每个缓存目录创建一个代理服务器或者复用已存在的代理服务器
     */
    @JvmStatic
    fun getVideoServer(serverBuilder: VideoCacheConfig): ProxyHandler {
        return getOrCreateServer(serverBuilder, ProxyType.VIDEO)
    }

    @JvmStatic
    fun getOrCreateServer(
        serverBuilder: VideoCacheConfig,
        type: ProxyType
    ): ProxyHandler {
        // The options and the server receive the application context rather than the caller's.
        val context = serverBuilder.context.applicationContext
        getOrCreateCache(context)
        return try {
            lock.lock()
            var servers = serversByType[type]
            if (servers == null) {
                servers = ArrayMap()
                serversByType[type] = servers
            }
            val key = serverBuilder.cacheDir.path
            var server = servers[key]
            if (server == null) {
                server = when (type) {
                    ProxyType.VIDEO -> {
                        VideoSocketServer(context, serverBuilder).also {
                            servers[key] = it
                        }
                    }
                }
            }
            server
        } finally {
            // 仅在当前线程持有锁时解锁
            if (lock.isHeldByCurrentThread) {
                lock.unlock()
            }
        }
    }
}
