/*
 * Turns the source url into a cache file path and runs each task through the chain that a subclass
 * builds in its init block. Chain nodes call back through ChainLifecycle, where stop() and
 * release(chain) work as a pair: they record statistic events and arm or cancel a monitor timeout.
 * processTask() and release() likewise pair the bandwidth limiter's file add and remove.
 */
package cache.flow

import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.chain.ChainInterruptException
import com.renvozo.lib.videocache3.statistic.StatisticManager
import video.cache.core.VideoCacheLog
import app.cache.chain.ChainLifecycle
import app.cache.config2.VideoCacheConfig
import app.cache.monitor.CacheMonitor
import video.player.proxy.core.request.RequestContext
import video.player.proxy.core.request.SourceRequest
import java.io.File

/**
 * 顶层抽象类，[chain]是任务执行的节点链头
 */
abstract class AbstractCacheFlow(sourceUrl: String, val proxyServerBuilder: VideoCacheConfig) : ChainLifecycle {

    //原始请求信息
    val sourceRequest = SourceRequest(sourceUrl)

    //缓存路径
    protected val cacheDirectory: String = proxyServerBuilder.cacheDir.path

    val sourceFileName = proxyServerBuilder.strategy.map(sourceUrl)

    /**
     * E.g. directory /data/vc and mapped name abc give /data/vc/abc; subclasses hand this same
     * path to their file-based nodes.
     */
    open val cacheFilePath =
        cacheDirectory + File.separator + proxyServerBuilder.strategy.map(sourceUrl)

    /**
     * Set by each subclass to findFirst() of the last node it appended.
     */
    protected abstract val chain: Chain

    open fun getVideoInfoCache(): IVideoInfoCache {
        return IVideoInfoCache.create(IVideoInfoCache.Mode.DISK, cacheFilePath)
    }

    /** 检查流程是否被打断的回调  */
    override fun start(chain: Chain, flowCallback: FlowCallback) {
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logWarn("---- chain $chain is interrupted , and signal is ${chain.progress}")
        }
        // Only a progress of 1 calls onInterrupted; any other value just logs.
        if (chain.progress == 1) {
            flowCallback.onInterrupted()
        }
    }

    /** 开始请求数据的回调  */
    override fun stop(chain: Chain) {
        recordStatistic(sourceFileName, chain.chainName(), true)
        if (CacheMonitor.isHandlerReady()) {
            CacheMonitor.scheduleTimeout(chain, chain.chainName())
        }
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("---- cacheFlow chain $chain start ")
        }
    }

    /** 请求数据完成后调用  */
    override fun release(chain: Chain) {
        // Mirrors stop(): it records an end event under the same two-character key and cancels
        // this chain's timeout.
        recordStatistic(sourceFileName, chain.chainName(), false)
        if (CacheMonitor.isHandlerReady()) {
            CacheMonitor.cancelTimeout(chain)
        }
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logWarn("---- cacheFlow chain $chain complete ")
        }
    }

    /**
     * 释放资源
     */
    open fun release() {
        proxyServerBuilder.bandwidthLimiter.onFileRemoved(File(cacheFilePath))
        chain.interrupt(-1)
    }

    /**
     * 开始处理任务
     */
    @Throws(ChainInterruptException::class)
    open fun processTask(
        task: FlowTask,
        socketDataWriter: SocketDataWriter,
        processCompleteCallback: FlowCallback
    ) {
        val log = VideoCacheLog.instance

        if (log.isLoggable()) {
            VideoCacheLog.logDebug("CacheFlow start to get lock ")
        }

        val processChain = chain
        // The same chain object serves every task, so state left by the previous task is cleared
        // first.
        processChain.reset()
        proxyServerBuilder.bandwidthLimiter.onFileAdded(File(cacheFilePath))

        val chainParams = Chain.ChainParams(
            RequestContext(sourceRequest.requestUrl()),
            task.videoDataBean,
            task,
            getVideoInfoCache()
        )

        // A ChainInterruptException thrown here leaves processTask and skips the logging below.
        processChain.process(chainParams, socketDataWriter, processCompleteCallback)
        if (log.isLoggable()) {
            VideoCacheLog.logWarn("DispatchCacheFlow process done. interrupted? ${processChain.isInterrupted()}")
        }

        if (log.isLoggable()) {
            VideoCacheLog.logWarn("CacheFlow release the lock ")
        }
    }

    fun recordStatistic(fileName: String, chainName: String, start: Boolean) {
        StatisticManager.getStatistic(fileName)?.apply {
            // 开始为 1，结束为 3
            val status = if (start) 1 else 3
            // Example: "QingCDN" gives key "Qi", while a one-letter name "X" stays "X" because the
            // end index is capped at the length. Nothing is recorded when no statistic exists for
            // the file name.
            val chainKey = chainName.substring(0, 2.coerceAtMost(chainName.length))
            this.appendEvent(chainKey, status)
        }
    }
}
