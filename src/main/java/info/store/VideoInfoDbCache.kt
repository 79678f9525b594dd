/*
 * Persists video info through VideoInfoCache, converting between LastVideoInfoBean and
 * VideoInfoEntity. Adds insert or update; lookups return null when nothing is stored.
 */
package info.store

import android.content.Context
import app.cache.db.VideoInfoCache
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache
import com.renvozo.lib.videocache3.db.VideoInfoEntity

class VideoInfoDbCache : IVideoInfoCache {
    override fun addInfoCache(context: Context, key: String, bean: LastVideoInfoBean) {
        val entity = toEntity(bean)
        // The existing-row check uses bean.sourceUrlName, so a repeat add for the same name
        // becomes an update.
        val oldEntity = VideoInfoCache.getVideoInfo(
            context,
            bean.sourceUrlName
        )
        if (oldEntity == null) {
            VideoInfoCache.insertVideoInfo(context, entity)
        } else {
            VideoInfoCache.updateVideoInfo(context, entity)
        }
    }

    private fun toEntity(bean: LastVideoInfoBean): VideoInfoEntity {
        return VideoInfoEntity(bean.sourceUrlName, bean.length, bean.mime, bean.realUrlName)
    }

    /**
     * The reverse of toEntity: id maps back to sourceUrlName and cacheFileName to realUrlName.
     */
    fun toBean(entity: VideoInfoEntity?): LastVideoInfoBean? {
        return if (entity == null) {
            null
        } else LastVideoInfoBean(entity.id, entity.length, entity.mime, entity.cacheFileName)
    }

    override fun getInfoCache(context: Context, key: String): LastVideoInfoBean? {
        return toBean(
            VideoInfoCache.getVideoInfo(
                context,
                key
            )
        )
    }
}
