/*
 * Chosen by the factory for urls containing "Local". Its chain is a single LocalSourceHandleChain
 * node, and it owns no pools, so the base release() is enough.
 */
package cache.flow

import android.content.Context
import com.renvozo.lib.videocache3.chain.Chain
import app.cache.chain.LocalSourceHandleChain
import app.cache.config2.VideoCacheConfig

/**
 * 本地缓存，不处理 qingcdn
 */
class LocalCacheFlow constructor(
    context: Context,
    sourceUrl: String,
    serverBuilder: VideoCacheConfig
) : AbstractCacheFlow(sourceUrl, serverBuilder) {

    override val chain: Chain
    init {
        val localSourceHandleChain = LocalSourceHandleChain(context, this, serverBuilder.strategy)
        chain = localSourceHandleChain.findFirst()
    }
}
