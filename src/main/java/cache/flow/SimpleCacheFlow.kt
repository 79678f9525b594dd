/*
 * Chosen when cdn is false and the url has no "Local". Builds a two-node chain: a dispatch or
 * no-dispatch node followed by WithoutCacheChain, which gets neither a buffer pool nor the cache
 * file path, so nothing needs closing beyond the base release().
 */
package cache.flow

import android.content.Context
import com.renvozo.lib.videocache3.chain.Chain
import app.cache.chain.DispatchV2Chain
import app.cache.chain.NoDispatchChain
import app.cache.chain.WithoutCacheChain
import app.cache.config2.VideoCacheConfig

class SimpleCacheFlow @JvmOverloads constructor(
    context: Context,
    sourceUrl: String,
    serverBuilder: VideoCacheConfig,
    dispatch: Boolean
) : AbstractCacheFlow(sourceUrl, serverBuilder) {

    override val chain: Chain
    init {
        // The dispatch flag only swaps the first node; the second node is the same in both
        // branches.
        if (dispatch) {
            val dispatchChain = DispatchV2Chain(context, this, serverBuilder.strategy)
            val withoutCacheChain = WithoutCacheChain(context, this, serverBuilder.strategy)
            dispatchChain.append(withoutCacheChain)
            chain = withoutCacheChain.findFirst()
        } else {
            val noDispatchChain = NoDispatchChain(context, this, serverBuilder.strategy)
            val withoutCacheChain = WithoutCacheChain(context, this, serverBuilder.strategy)
            noDispatchChain.append(withoutCacheChain)
            chain = withoutCacheChain.findFirst()
        }
    }
}
