/*
 * Declares a video cache service that is set up through initialize and configure, with a directory
 * and a size limit, looks up URLs per resolution for an item, takes a listener, and can be
 * released.
 */
package player.videocache

import android.content.Context
import app.cache.callback.Listener
import app.cache.model.Item
import app.player.source.UrlDataSource
import com.renvozo.lib.videocache3.main.VideoResolution
import java.io.File

/**
 * 视频缓存服务
 */
interface CacheServer {
    fun initialize()
    fun getResolutionUrls(
        app: Context,
        currentItem: Item,
        source: UrlDataSource
    ): MutableMap<VideoResolution?, String?>?

    fun setCallback(callback: Listener?)
    fun configure(file: File, cacheSize: Long)
    fun release()
}
