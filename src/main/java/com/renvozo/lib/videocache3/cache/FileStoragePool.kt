/*
 * Pairs a FileStorage with its own slice pool, which is created on first use. Two pools are equal
 * and hash alike exactly when their storages are equal.
 */
package com.renvozo.lib.videocache3.cache

import lib.media.video.core.cache.FileStorage

/**
 *
 * @param fileStorage 文件
 */
class FileStoragePool(val fileStorage: FileStorage) {
    val sliceCachePool: FileSliceCachePool by lazy {
        FileSliceCachePool()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileStoragePool) return false

        if (fileStorage != other.fileStorage) return false

        return true
    }

    override fun hashCode(): Int {
        return fileStorage.hashCode()
    }

    override fun toString(): String {
        return "FileStoragePool(fileStorage=$fileStorage)"
    }


}
