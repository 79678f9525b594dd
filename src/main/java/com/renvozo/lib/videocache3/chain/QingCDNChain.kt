package com.renvozo.lib.videocache3.chain

import android.content.Context
import app.cache.chain.ChainLifecycle
import app.cache.info.FileInfo
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog

/**
 * The link that would hand a play url to the peer CDN (PCDN) when the dispatch data enables it.
 * No PCDN client is in this app, so a started PCDN has no file to give and the link passes the
 * request on with its url as it is.
 */
class QingCDNChain(
    context: Context,
    lifecycle: ChainLifecycle,
    fileNameGenerator: UrlMapper
) : Chain(context, lifecycle, fileNameGenerator) {

    override fun process(params: ChainParams, socketDataWriter: SocketDataWriter, callback: FlowCallback) {
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }
        if (started) {
            VideoCacheLog.debugLog { "QingCDNChain: no PCDN file for ${params.videoUrl.playUrl}" }
        }
        lifecycle.release(this)
        nextChain?.process(params, socketDataWriter, callback)
    }

    override fun chainName(): String = "QingCDNChain"

    companion object {
        @Volatile
        private var registered = false

        @Volatile
        private var started = false

        val instance get() = this

        @JvmStatic
        fun register(context: Context, enable: Boolean) {
            registered = true
        }

        @JvmStatic
        fun start(context: Context) {
            started = registered
        }

        internal fun currentFileInfo(): FileInfo? = null
    }
}
