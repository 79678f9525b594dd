/*
 * Stores LastVideoInfoBean records as JSON files under diskPath, one per realFileName, in front of
 * a shared in-memory LRU. Writes update the LRU first, then the file under the write lock. Reads
 * try the LRU, fall back to parsing the file under the read lock, and then put the parsed bean
 * back into the LRU. The LRU object is shared by every instance, while each instance has its own
 * fair lock. Exceptions are logged, not thrown.
 */
package com.renvozo.lib.videocache3.cache.info

import android.content.Context
import android.util.LruCache
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.cache.GsonFactory
import video.cache.core.VideoCacheLog
import video.cache.flow.IoUtils
import video.cache.flow.LockUtils
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.locks.ReentrantReadWriteLock

class DiskVideoInfoCache(private val diskPath: String) : IVideoInfoCache {

    companion object {
        const val VIDEO_INFO_FILE_NAME = "video_info.tmp"
    }

    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)

    object LruVideoInfoCache : IVideoInfoCache {
        // Holds up to 16 entries by count, since the default entry size is 1, evicting the least
        // recently used.
        private val cache = LruCache<String, LastVideoInfoBean>(8 * 2)

        override fun addInfoCache(context: Context, key: String, value: LastVideoInfoBean) {
            synchronized(this) {
                cache.remove(key)
                cache.put(key, value)
            }
        }

        override fun getInfoCache(context: Context, key: String): LastVideoInfoBean? {
            synchronized(this) {
                return cache.get(key)
            }
        }
    }

    override fun addInfoCache(context: Context, realFileName: String, value: LastVideoInfoBean) {
        LruVideoInfoCache.addInfoCache(context, realFileName, value)
        try {
            var file = getInfoFile(realFileName)
            if (!file.exists()) {
                // Creates the per-video directory that getInfoFile nests the file in.
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            LockUtils.writeLocked(lock){
                var json = GsonFactory.gson.toJson(value)
                IoUtils.write(file, json)
            }
        } catch (e: Exception) {
            VideoCacheLog.logException(e)
        }
    }

    /**
     * Example: diskPath "/c" and realFileName "a" give "/c/a/video_info.tmp".
     */
    internal fun getInfoFile(realFileName: String) = File(diskPath + File.separator + realFileName + File.separator + VIDEO_INFO_FILE_NAME)

    override fun getInfoCache(context: Context, realFileName: String): LastVideoInfoBean? {
        var result = LruVideoInfoCache.getInfoCache(context, realFileName)
        if (result == null) {
            var file = getInfoFile(realFileName)
            if (file.exists()) {
                try {
                    LockUtils.readLocked(lock){
                        result = GsonFactory.gson.fromJson(with(file) {
                            IoUtils.readStreamToString(FileInputStream(this))
                        }, LastVideoInfoBean::class.java)
                    }
                    // If parsing yields null, the !! throws, the exception is logged, and null is
                    // returned.
                    LruVideoInfoCache.addInfoCache(context, realFileName, result!!)
                } catch (e: Exception) {
                    VideoCacheLog.logException(e)
                }
            }
        }
        return result
    }
}
