/*
 * A chain step that swaps the request's play URL for one chosen by a DispatchControllerV2 before
 * the next chain runs. It also acts as the DispatchBridge held in bridge slot 0, so other steps
 * can report play errors into the same controller or ask for a refreshed URL. process stops the
 * lifecycle and bails out if interrupted. It then looks up a dispatch URL and records a statistics
 * mode. If no URL comes back, it flags the statistic, interrupts with reason 2 and signals
 * onStart. Otherwise it rewrites the URLs and forwards to nextChain.
 */
package app.cache.chain

import android.content.Context
import app.cache.dispatch.CdnDispatcher
import app.cache.dispatch.ForbiddenUrlRefresher
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.dispatch.DispatchControllerV2
import com.renvozo.lib.videocache3.statistic.StatisticManager
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import video.cache.core.UrlMapper

class DispatchV2Chain(
    context: Context,
    lifecycle: ChainLifecycle,
    fileNameGenerator: UrlMapper
) : Chain(context, lifecycle, fileNameGenerator), DispatchBridge {
    /**
     * One controller per chain instance: errors recorded through onPlayError and lookups made in
     * process act on this same object for as long as the chain lives.
     */
    private val dispatchController = DispatchControllerV2(fileNameGenerator)
    override fun refreshPlayUrl(playUrl: String): String? {
        return ForbiddenUrlRefresher.refreshForbiddenUrl(fileNameGenerator, playUrl)
    }

    override fun onPlayError(sourceUrl: String, playUrl: String, e: Exception) {
        dispatchController.recordPlayError(sourceUrl, playUrl, e)
    }

    override fun interrupt(reason: Int) {
        // Only reason -1 clears the per-host error counts; every reason, including -1, still
        // reaches the base interrupt.
        if (reason == -1) {
            dispatchController.resetHostErrorCounts()
        }
        super.interrupt(reason)
    }

    override fun process(
        cp: Chain.ChainParams, socketDataWriter: SocketDataWriter,
        callback: FlowCallback
    ) {
        lifecycle.stop(this)
        // On the interrupted path the request is released and onStart is signalled without a
        // lookup, and nextChain is not called.
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }
        val playUrl = cp.flowTask
            .realPlayFileNameWithParams
        // The lookup takes the original source URL plus the current play file name with its
        // parameters.
        var newPlayUrl: String? =
            dispatchController.findPlayUrl(cp.videoUrl.sourceUrl, playUrl)
        // Statistics are reported before the null check, so a mode is recorded whether or not a
        // URL is found.
        reportStatistics(cp.flowTask.sourceUrlFileName)
        if (newPlayUrl == null) {
            StatisticManager.getStatistic(cp.flowTask.sourceUrlFileName)
                ?.onFlag(true)
            // Reason 2 is not -1, so this interrupt leaves the host error counts in place.
            interrupt(2)
            lifecycle.start(this, callback)
            lifecycle.release(this)
            callback.onStart()
            return
        }
        cp.videoUrl.playUrl = newPlayUrl
        // Both fields get the dispatched URL, so later steps see it as the source URL too.
        cp.videoUrl.sourceUrl = newPlayUrl
        lifecycle.release(this)
        nextChain?.process(cp, socketDataWriter, callback)
    }

    private fun reportStatistics(trace: String?) {
        val statistics = StatisticManager.getStatistic(trace)
        if (statistics != null) {
            val mode = CdnDispatcher.monitorMode
            val finalMode: Int =
                if (CdnDispatcher.monitorEnabled && mode > 0) {
                    6
                } else {
                    5
                }
            statistics.recordMode(finalMode, 0)
        }
    }

    override fun chainName(): String {
        return "DispatchV2Chain"
    }

    init {
        // Registered under key 0, the key FileCacheHandleChain reads back and casts to
        // DispatchBridge when it reports an error.
        putBridge(0, this)
    }
}
