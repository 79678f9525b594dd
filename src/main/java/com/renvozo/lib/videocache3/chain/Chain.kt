/*
 * Links processing steps into a chain in which each step's process can pass the same ChainParams,
 * writer and callback on to nextChain. Interrupt and reset travel forward from the link they are
 * called on, while findFirst walks back through previousChain. Bridges are stored by index and
 * copied between links when links are joined.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import androidx.collection.SparseArrayCompat
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.cache.info.IVideoInfoCache
import lib.video.cache.engine.bridge.Bridge
import app.cache.chain.ChainLifecycle
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import cache.flow.FlowCallback
import cache.flow.FlowTask
import cache.flow.SocketDataWriter
import video.player.proxy.core.request.RequestContext
import lib.video.cache.engine.response.ResponseCache

open class Chain(
    val context: Context,
    val lifecycle: ChainLifecycle,
    val fileNameGenerator: UrlMapper
) {


    /**
     * Holds the state handed down the chain. flowTask and httpResponseCache are var, so a step can
     * replace them for the steps after it.
     */
    data class ChainParams(
        val videoUrl: RequestContext,
        val videoDataBean: VideoDataBean?,
        var flowTask: FlowTask,
        val videoInfoCache: IVideoInfoCache,
        var httpResponseCache: ResponseCache? = null
    )

    private var previousChain: Chain? = null
    var nextChain: Chain? = null
        private set
    private var interrupted = false
    private val bridgeArray by lazy { SparseArrayCompat<Bridge>() }

    var progress = 0
        protected set

    fun getBridge(index: Int): Bridge? {
        return bridgeArray.get(index)
    }

    open fun chainName(): String {
        return javaClass.simpleName
    }

    open fun findFirst(): Chain {
        previousChain?.let {
            return it.findFirst()
        }
        return this
    }

    /**
     * This base version does nothing, so a link that does not override it ends the chain.
     */
    open fun process(
        params: ChainParams,
        socketDataWriter: SocketDataWriter,
        callback: FlowCallback
    ) {
    }

    open fun reset(): Unit {
        progress = 0
        interrupted = false
        nextChain?.reset()
    }

    /**
     * 中断请求
     */
    open fun interrupt(type: Int): Unit {
        VideoCacheLog.logVerbose("------ interrupt($type) in ${this} ---")
        interrupted = true
        nextChain?.interrupt(type)
    }

    /**
     * 获取当前的请求是否被中断了
     * 自身未被中断且 nextChain 为null 时, 返回 false
     */
    fun isInterrupted(): Boolean {
        // Also asks each later link, so an interrupt on any link after this one is seen from here.
        return Thread.currentThread().isInterrupted
                || interrupted
                || nextChain?.isInterrupted() ?: false
    }

    /**
     * 连接到指定的后续处理流程当中，返回追加的这一条请求链
     */
    open fun append(chain: Chain): Chain {
        // Merges both bridge maps, with the appended chain's entries winning on equal keys, then
        // gives the appended chain the merged copy. For example, this {0:A} plus chain {0:B,1:C}
        // leaves both holding {0:B,1:C}. Later putBridge calls reach only one of the two maps.
        bridgeArray.putAll(chain.bridgeArray)
        chain.bridgeArray.clear()
        chain.bridgeArray.putAll(bridgeArray)
        chain.previousChain = this
        nextChain = chain
        return chain
    }

    fun putBridge(count: Int, bridge: Bridge) {
        bridgeArray.put(count, bridge)
    }

}
