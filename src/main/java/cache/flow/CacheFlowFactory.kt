/*
 * Chooses the flow type from the url and three flags, and the order of the branches decides which
 * input wins.
 */
package cache.flow

import android.content.Context
import app.cache.config2.VideoCacheConfig

/**
 * 创建不同的流程
 */
object CacheFlowFactory {

    /**
     * @param context 上下文
     * @param sourceUrl 源地址
     * @param dispatch 是否定向
     * @param cdn 是否使用 CDN
     * @param fileCache 是否使用缓存
     */
    @JvmStatic
    fun create(
        context: Context,
        serverBuilder: VideoCacheConfig,
        sourceUrl: String,
        dispatch: Boolean,
        cdn: Boolean,
        fileCache: Boolean
    ): AbstractCacheFlow {
        // A url containing "Local" (case-sensitive) goes to LocalCacheFlow whatever the flags say.
        // Without cdn, SimpleCacheFlow is chosen and fileCache is ignored, e.g. cdn=false with
        // fileCache=true still gets no file cache. With cdn and fileCache, dispatch picks
        // DispatchCacheFlow or NoDispatchCacheFlow; with cdn but no fileCache, dispatch is passed
        // on to CdnCacheFlow.
        return when {
            sourceUrl.contains("Local") -> LocalCacheFlow(context, sourceUrl, serverBuilder)
            cdn -> {
                when {
                    fileCache -> {
                        if (dispatch) {
                            DispatchCacheFlow(context, sourceUrl, serverBuilder)
                        } else {
                            NoDispatchCacheFlow(context, sourceUrl, serverBuilder)
                        }
                    }
                    else -> {
                        CdnCacheFlow(context, sourceUrl, serverBuilder, dispatch)
                    }
                }
            }
            else -> SimpleCacheFlow(context, sourceUrl, serverBuilder, dispatch)
        }
    }
}
