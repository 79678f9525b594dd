/*
 * Sits in the request chain as a gate: it either stops the flow after a recorded playback error,
 * or it rewrites the URL and passes the request on. It registers itself as the bridge under key 0,
 * so later chains can find it with getBridge(0) and report errors or ask for refreshed URLs
 * through onPlayError and refreshPlayUrl. The hasError flag links these: an error reported through
 * the bridge makes the next process call end early, until interrupt(-1) clears it.
 */
package app.cache.chain

import android.content.Context
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import app.cache.dispatch.ForbiddenUrlRefresher
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.statistic.StatisticManager

/**
 * 该Chain主要是兼顾无调度的处理。
 * 1. 该Chain实现DispatchBridge提供给Flow控制错误 @see [onError]
 * 2. Flow设置了无法使用是，该Chain要拦截请求，直接处理错误。
 */
class NoDispatchChain(context: Context, lifecycle: ChainLifecycle, fileNameGenerator: UrlMapper) : Chain(context, lifecycle, fileNameGenerator) , DispatchBridge {
    
    /**
     * Set by onError and cleared only by interrupt(-1). While it is true, every process call
     * stops here.
     */
    var hasError: Boolean = false
    
    init {
        // Key 0 is the slot WithoutCacheChain reads when it looks for its DispatchBridge.
        putBridge(0, this);
    }
    
    override fun onPlayError(sourceUrl: String, playUrl: String, e: Exception) {
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logError("onError ", e)
        }
        hasError = true
    }

    override fun interrupt(state: Int) {
        // Only state -1 clears the error flag, and every state still reaches the base interrupt.
        if (state == -1) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("reset download error")
            }
            hasError = false
        }
        super.interrupt(state)
    }
    
    override fun process(params: Chain.ChainParams, socketDataWriter: SocketDataWriter, callback: FlowCallback) {
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }

        if (hasError) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("NoDispatchChain has not url to play")
            }
            val trace = StatisticManager.getStatistic(params.flowTask.sourceUrlFileName)
            trace?.onFlag(true)
            // Interrupts with state 2, which does not clear hasError, then starts and releases the
            // lifecycle before signalling onStart.
            interrupt(2)
            lifecycle.start(this, callback)
            lifecycle.release(this)
            callback.onStart()
            return
        }
        
        val url: String = rewriteUrl(params.videoUrl.playUrl);
        params.videoUrl.playUrl = url;
        // Both fields take the rewritten URL, so a later chain that reads sourceUrl, as
        // WithoutCacheChain does, requests the replaced address.
        params.videoUrl.sourceUrl = url;
        
        lifecycle.release(this)

        nextChain?.process(params, socketDataWriter, callback)
    }

    /**
     * 给定的url应用我们的替换规则。
     *
     * @param playUrl 给定的url
     */
    fun rewriteUrl(playUrl: String): String {
        return ForbiddenUrlRefresher.applyReplacement(playUrl)
    }

    override fun refreshPlayUrl(playUrl: String): String? {
        return ForbiddenUrlRefresher.refreshForbiddenUrl(fileNameGenerator, playUrl)
    }

    override fun chainName(): String {
        return "NoDispatchChain";
    }
}
