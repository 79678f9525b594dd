/*
 * Builds a chain without a file storage pool. A dispatch or no-dispatch node comes first, and it
 * ends in a WithoutCacheChain2 node that shares this flow's buffer pool and cache file path. Every
 * node receives this flow, which implements ChainLifecycle.
 */
package cache.flow

import android.content.Context
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.QingCDNChain
import app.cache.chain.DispatchV2Chain
import app.cache.chain.NoDispatchChain
import app.cache.chain.WithoutCacheChain2
import app.cache.config2.VideoCacheConfig
import video.player.proxy.core.pool.BufferPool

/**
 * 处理切CDN 但无本地缓存的流程
 */
class CdnCacheFlow(
    context: Context,
    sourceUrl: String,
    serverBuilder: VideoCacheConfig,
    isDispatch: Boolean
) : AbstractCacheFlow(sourceUrl, serverBuilder) {

    /**
     * Owned by this flow and closed in release() only after super.release() has interrupted the
     * chain.
     */
    private val bufferPool = BufferPool()

    override val chain: Chain

    init {
        // With dispatch, a QingCDN node sits between the dispatch node and the streaming node;
        // without it, the no-dispatch node links straight to the streaming node.
        if (isDispatch) {
            /* 切qingCDN */
            val chainDataSourcesHead = DispatchV2Chain(context, this, serverBuilder.strategy)
            val qingCdnChain = QingCDNChain(context, this, serverBuilder.strategy)
            chainDataSourcesHead.append(qingCdnChain)

            val psWithoutCacheChainDataSources = WithoutCacheChain2(
                context,
                this,
                serverBuilder.strategy,
                bufferPool,
                cacheFilePath
            )
            qingCdnChain.append(psWithoutCacheChainDataSources)
            chain = psWithoutCacheChainDataSources.findFirst()
        } else {
            /* 不切qingCDN */
            val noDispatchChain = NoDispatchChain(context, this, serverBuilder.strategy)
            val withoutCache =
                WithoutCacheChain2(
                    context,
                    this,
                    serverBuilder.strategy,
                    bufferPool,
                    cacheFilePath
                )
            noDispatchChain.append(withoutCache)
            chain = withoutCache.findFirst()
        }
    }

    override fun release() {
        super.release()
        bufferPool.close()
    }
}
