/*
 * Reads and writes video info entities through a Room database. An in-memory LRU of up to 20
 * entries, keyed by video id, sits in front of it. Reads check the LRU first and fill it from the
 * database when a row is found. Inserts and updates write the database and then the LRU, all under
 * one lock.
 */
package app.cache.db

import android.content.Context
import androidx.collection.LruCache
import androidx.room.Room
import com.renvozo.lib.videocache3.db.MTVideoCacheDB
import com.renvozo.lib.videocache3.db.VideoInfoEntity

object VideoInfoCache {

    private var database: MTVideoCacheDB? = null
    private val lock = Any()
    private val entityCache = LruCache<String, VideoInfoEntity>(20)

    /** 获取数据库实例 (单例)。 */
    fun getDatabase(context: Context): MTVideoCacheDB = database ?: run {
        // Built on first use with the application context rather than the passed one, and queries
        // on the main thread are allowed.
        val db = Room.databaseBuilder(
            context.applicationContext,
            MTVideoCacheDB::class.java,
            "mt_video_cache"
        ).allowMainThreadQueries().build()
        database = db
        db
    }

    fun getVideoInfo(context: Context, videoId: String?): VideoInfoEntity? {

        // A null id returns null without touching the cache or the database.
        if (videoId == null) return null

        var result: VideoInfoEntity? = null

        synchronized(lock) {

            result = entityCache[videoId]
            if (result == null) {
                result = getDatabase(context).getVideoBaseInfoDao().getOne(videoId)
                // Misses are not cached, so an unknown id queries the database on every call.
                if (result != null) {
                    entityCache.put(videoId, result)
                }
            }

        }

        return result
    }

    fun insertVideoInfo(context: Context, videoInfoEntity: VideoInfoEntity) {
        synchronized(lock) {
            getDatabase(context).getVideoBaseInfoDao().insert(videoInfoEntity)
            // The cache entry is refreshed after the write, so a later getVideoInfo returns this
            // entity without a query.
            entityCache.put(videoInfoEntity.id, videoInfoEntity)
        }
    }

    fun updateVideoInfo(context: Context, videoInfoEntity: VideoInfoEntity) {
        synchronized(lock) {
            getDatabase(context).getVideoBaseInfoDao().update(videoInfoEntity)
            entityCache.put(videoInfoEntity.id, videoInfoEntity)
        }
    }
}
