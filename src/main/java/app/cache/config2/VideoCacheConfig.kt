/*
 * Builds a cache configuration from a Builder. The context, backlog count and URL mapper are
 * copied at construction, while cacheDir is looked up through the builder on each read. The init
 * block chooses the cleanup listener once, from the size and count limits. Callers create a
 * Builder, optionally set a directory and a maximum size, then call build.
 */
package app.cache.config2

import android.content.Context
import disk.cleanup.FileCacheCleaner
import disk.cleanup.FileCacheListener
import disk.cleanup.NoOpFileCacheListener
import video.cache.core.UrlMapper
import video.cache.flow.CacheDirs
import video.cache.flow.UrlNameProvider
import java.io.File

class VideoCacheConfig private constructor(private val builder: Builder) {

    val context: Context = builder.context
    val backLogs: Int = builder.backLogs
    val strategy: UrlMapper = builder.strategy
    val bandwidthLimiter: FileCacheListener
    /**
     * Because this reads the builder on every access, a setCacheDir call made on the same Builder
     * after build() changes the directory this config reports.
     */
    val cacheDir: File
        get() = builder.getCacheDir()
    init {
        // With neither limit set, no cleanup runs. Otherwise a missing limit is passed as -1, so
        // setMaxSize(1000) alone gives FileCacheCleaner(1000, -1).
        bandwidthLimiter = if (builder.maxSize == null && builder.maxCount == null) {
            NoOpFileCacheListener()
        } else {
            FileCacheCleaner(
                builder.maxSize ?: -1,
                builder.maxCount ?: -1
            )
        }
    }

    class Builder(internal val context: Context) {

        internal var strategy: UrlMapper = UrlNameProvider()
            private set

        internal var maxSize: Long? = null
            private set
        internal var maxCount: Int? = null
            private set
        private var cacheDir: File? = null

        /**
         * Read from preferences when the Builder is created, falling back to 8 when nothing is
         * stored.
         */
        var backLogs: Int = CacheSettings.getBackLogs(context)
            private set

        fun setCacheDir(baseFile: File): Builder {
            cacheDir = baseFile
            return this
        }

        /**
         * When no directory was set, this returns CacheDirs.getCacheDir(context).
         */
        fun getCacheDir(): File = cacheDir ?: CacheDirs.getCacheDir(context)

        fun setMaxSize(maxSize: Long): Builder {
            this.maxSize = maxSize
            return this
        }

        fun build(): VideoCacheConfig = VideoCacheConfig(this)
    }

}
