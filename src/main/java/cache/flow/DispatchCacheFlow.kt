/*
 * Assembles a four-node chain that ends in a file cache node storing data in this flow's own
 * FileStoragePool. When logging is on or the process runs under a monkey test, a close guard is
 * opened at construction, closed in release() and checked in finalize(). A flow collected without
 * release() therefore produces a warning in those modes.
 */
package cache.flow

import android.app.ActivityManager
import android.content.Context
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.GetFileLengthChain
import com.renvozo.lib.videocache3.chain.QingCDNChain
import video.cache.core.VideoCacheLog
import app.cache.chain.DispatchV2Chain
import app.cache.chain.FileCacheHandleChain
import app.cache.config2.VideoCacheConfig
import video.cache.flow.CloseGuardHelper
import video.player.proxy.core.pool.StoragePoolConfig

/**
 * 处理有分发、切CDN 和有本地缓存的流程
 */
class DispatchCacheFlow(
    context: Context,
    sourceUrl: String,
    serverBuilder: VideoCacheConfig
) : AbstractCacheFlow(sourceUrl, serverBuilder) {

    private val fileStoragePool = FileStoragePool(StoragePoolConfig())

    /**
     * Opened, closed and checked only under the same logging-or-monkey condition; in other cases
     * it is never touched.
     */
    private val monitor: CloseGuardHelper = CloseGuardHelper.create()

    /**
     * Read once at construction, while the logging check is evaluated again at each use.
     */
    private val monkeyTest = ActivityManager.isUserAMonkey()

    override val chain: Chain

    init {
        if (VideoCacheLog.instance.isLoggable() || monkeyTest) {
            monitor.open("close")
        }

        // Node order: dispatch -> QingCDN -> file length -> file cache. Each append links a node
        // to the next.
        val dispatchChain = DispatchV2Chain(context, this, serverBuilder.strategy)
        val qingCdnChain = QingCDNChain(context, this, serverBuilder.strategy)
        dispatchChain.append(qingCdnChain)
        val fileGetLengthChain = GetFileLengthChain(context, this, serverBuilder.strategy)
        qingCdnChain.append(fileGetLengthChain)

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
        if (VideoCacheLog.instance.isLoggable() || monkeyTest) {
            monitor.closeGuard()
            VideoCacheLog.logDebug("cacheFlow close DispatchV2CacheFlow")
        }
        // Storage is closed after super.release() has unregistered the file and interrupted the
        // chain, with file storage closed before the slice pool.
        fileStoragePool.fileStorage.close()
        fileStoragePool.sliceCachePool.close()
    }

    fun finalize() {
        if (VideoCacheLog.instance.isLoggable() || monkeyTest) {
            // Warns only if release() never closed the guard.
            monitor.warnIfOpen()
        }
    }
}
