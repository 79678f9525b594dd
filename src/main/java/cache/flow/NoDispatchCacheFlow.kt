/*
 * Builds a three-node chain: no-dispatch, then file length, then a file cache node backed by this
 * flow's FileStoragePool and cacheFilePath. Unlike DispatchCacheFlow it has no QingCDN node and no
 * close guard. Its release() also interrupts the chain through super.release() before closing the
 * file storage and the slice pool.
 */
package cache.flow

import android.content.Context
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.GetFileLengthChain
import video.cache.core.VideoCacheLog
import app.cache.chain.FileCacheHandleChain
import app.cache.chain.NoDispatchChain
import app.cache.config2.VideoCacheConfig
import video.player.proxy.core.pool.StoragePoolConfig

/**
 * 处理非定向、不切CDN 和有本地缓存的流程
 */
class NoDispatchCacheFlow(
    private val context: Context,
    sourceUrl: String,
    serverBuilder: VideoCacheConfig
) : AbstractCacheFlow(sourceUrl, serverBuilder) {

    /**
     * Each flow creates its own pool with a default StoragePoolConfig, and the pool is closed only
     * in release().
     */
    private val fileStoragePool = FileStoragePool(StoragePoolConfig())

    override val chain: Chain
    init {
        val noDispatchChain = NoDispatchChain(context, this, serverBuilder.strategy)
        val fileGetLengthChain = GetFileLengthChain(context, this, serverBuilder.strategy)
        noDispatchChain.append(fileGetLengthChain)
        val psFileCacheChain = FileCacheHandleChain(
            context,
            this,
            cacheFilePath,
            fileStoragePool,
            serverBuilder.strategy
        )
        fileGetLengthChain.append(psFileCacheChain)
        chain = psFileCacheChain.findFirst()
    }


    override fun release() {
        super.release()
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("cacheFlow close NoDispatchCacheFlow")
        }
        fileStoragePool.fileStorage.close()
        fileStoragePool.sliceCachePool.close()
    }
}
