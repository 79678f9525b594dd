/*
 * Deletes one video's info file through CacheCleaner when invoked, returning its Boolean result.
 */
package com.renvozo.lib.videocache3.cache.info

import video.cache.flow.CacheCleaner

internal class DeleteInfoCache1(val cache: DiskVideoInfoCache, val realFileName: String) : () -> Boolean {
    override fun invoke() = with(cache) {
        //视频信息文件
        CacheCleaner.delete(getInfoFile(realFileName))
    }
}
