/*
 * Defines the cache contract for LastVideoInfoBean values keyed by String, plus a factory that
 * chooses database or disk-file storage.
 */
package com.renvozo.lib.videocache3.cache.info

import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import app.video.cache.core.store.ThreadController
import info.store.VideoInfoDbCache

interface IVideoInfoCache : ThreadController<String, LastVideoInfoBean> {

    enum class Mode {
        //数据库
        DB,
        //磁盘文件
        DISK
    }

    companion object {
        /**
         * diskPath is only used for DISK mode.
         */
        fun create(mode: Mode, diskPath: String): IVideoInfoCache {
            return if (mode == Mode.DB) {
                VideoInfoDbCache()
            } else {
                DiskVideoInfoCache(diskPath)
            }
        }
    }
}
