/*
 * Serves one source video to its player sockets and preload jobs. Each FlowTask gets a writer from
 * createSocketDataWriter, and processTask hands the task and writer to a cache-backed or a direct
 * flow; each flow is built once and kept for the life of this client. SocketWriter streams bytes
 * back to a client socket, while PreloadWriter only counts bytes and stops the flow by throwing
 * once a byte budget, a cancel flag or an MP4 analysis target is reached. requestCount tracks
 * requests in flight: flow callbacks lower it as requests end, and at zero the client shuts itself
 * down, releasing both flows and closing every registered socket. Changes to the two maps are made
 * under each map's own monitor, and re-runs go through a single-thread pool.
 */
package com.renvozo.lib.videocache3.main

import android.content.Context
import android.util.Log
import com.renvozo.lib.videocache3.chain.ChainInterruptException
import com.renvozo.lib.videocache3.mp4.Mp4Analyzer
import com.renvozo.lib.videocache3.preload.PreloadMode
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import app.cache.bean.ErrorReport
import app.cache.config2.CacheFlags
import app.cache.config2.PreloadConfig
import app.cache.config2.VideoCacheConfig
import video.cache.core.AbstractSocketChannel
import video.cache.core.PreloadListener
import video.cache.core.ResultCallback
import video.cache.core.StopFlag
import video.cache.core.VideoCacheLog
import cache.flow.AbstractCacheFlow
import cache.flow.CacheFlowFactory
import cache.flow.FlowCallback
import cache.flow.FlowTask
import cache.flow.SocketDataWriter
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * 把缓存流的数据写回客户端 socket，或写入预加载。
 */
class VideoSocketClient(
    private val context: Context,
    private val sourceUrl: String,
    private val sourceFileName: String,
    private val realPlayFileName: String,
    private val serverBuilder: VideoCacheConfig,
    private val onSocketShutdownListener: ResultCallback,
) {
    /**
     * Created by dispatchToWriter for the first cacheable task and reused for every later one,
     * including tasks from other sockets.
     */
    private var cacheDataWriter: AbstractCacheFlow? = null
    /**
     * Used when a task is not cacheable, and when processTask retries a failed socket write
     * without the cache.
     */
    private var noCacheDataWriter: AbstractCacheFlow? = null
    /**
     * Set by a PreloadWriter when MP4 analysis finishes or fails. reportStatistic sends it on each
     * later dispatch of a non-preload task.
     */
    private var statistic: ErrorReport? = null

    /**
     * processTask raises this once per dispatch, and handleFlowCallback lowers it when a request
     * ends.
     */
    private val requestCount = AtomicInteger(0)
    /**
     * Holds sockets whose writer is live. A SocketWriter writes only while its socket is listed
     * here, and shutdown closes every socket still listed.
     */
    private val socketDataWriters: ConcurrentHashMap<Socket, SocketDataWriter> by lazy { ConcurrentHashMap() }
    /**
     * Holds one callback per writer, so a re-run reuses it. SocketWriter equality follows its
     * socket, so a new writer on the same socket finds the old entry.
     */
    private val flowCallbacks: ConcurrentHashMap<SocketDataWriter, FlowCallback> by lazy { ConcurrentHashMap() }
    /**
     * A single worker, so re-runs queued by onInterrupted run one after another.
     */
    private val handleClientSocketThread: ThreadPoolExecutor by lazy { GlobalThreadUtils.createSingleThreadPool() }

    private fun requestCountDown() {
        requestCount.decrementAndGet()
    }

    private fun requestCountUp() {
        requestCount.getAndIncrement()
    }

    fun getRequestCount(): Int {
        return requestCount.get()
    }

    fun runOnSocketThread(block: (VideoSocketClient) -> Unit) {
        handleClientSocketThread.execute {
            block(this)
        }
    }

    /**
     * Ends one request. If it was the last, the client shuts down without notifying
     * onSocketShutdownListener, because false is passed.
     */
    private fun handleFlowCallback() {
        requestCountDown()
        val reqCount = getRequestCount()
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logWarn("handleFlowCallback requestCount=$reqCount ")
        }
        if (reqCount == 0) {
            shutdown(false)
        }
    }

    fun processTask(socketDataWriter: SocketDataWriter, task: FlowTask) {
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logWarn(
                "SocketClient " +
                        "${this}:${socketDataWriter.hashCode()} " +
                        "is processing ! " +
                        "current thread = ${Thread.currentThread().name}#${Thread.currentThread().id}"
            )
        }
        // Counted before dispatch, so that the failure paths below or the flow's callback can give
        // the count back.
        requestCountUp()
        // The lookup runs under the map's monitor, so two dispatches of one writer cannot both
        // build a callback; newFlowCallback stores the new callback itself. The third argument is
        // the task's hasPreLoadConfig() result.
        val callback = synchronized(flowCallbacks) {
            flowCallbacks[socketDataWriter] ?: newFlowCallback(socketDataWriter, task, task.hasPreLoadConfig())
        }

        try {
            dispatchToWriter(socketDataWriter, task, callback, task.cacheable)
        } catch (e: Throwable) {
            // An IOException from a socket writer gets one retry through the non-cache flow, and a
            // failure in that retry closes the writer and gives back its request count. Preload
            // writers and other errors give back their request count and close the writer instead.
            // Both paths log and report the first error.
            if (e is IOException && socketDataWriter is SocketWriter) {
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebug("nocache flow retry start")
                }
                try {
                    dispatchToWriter(socketDataWriter, task, callback, false)
                } catch (ignored: Exception) {
                    socketDataWriter.close()
                    handleFlowCallback()
                }
            } else {
                handleFlowCallback()
                socketDataWriter.close()
            }
            VideoCacheLog.logException(e)
            reportError(task.sourceUrlFileName, e)
        }
    }

    // 预加载任务写入 PreloadWriter，否则写回客户端 socket
    fun createSocketDataWriter(socket: Socket?, task: FlowTask): SocketDataWriter {
        // A preload writer takes its byte budget from the range: rangeStart 100 and rangeEnd 1100
        // give 1000, and an open range (rangeEnd -1) gives Long.MAX_VALUE. Either kind of writer
        // is positioned at rangeStart by seek.
        val socketDataWriter = if (task.hasPreLoadConfig()) {
            val end = if (task.httpGetRequest.rangeEnd ==
                -1L
            ) Long.MAX_VALUE else task.httpGetRequest.rangeEnd - task.httpGetRequest.rangeStart
            PreloadWriter(end, task.preLoadConfig!!)
        } else {
            // A socket task needs a non-null socket; a null socket throws here.
            SocketWriter(socket!!)
        }.apply { seek(task.httpGetRequest.rangeStart) }
        return socketDataWriter
    }

    private fun newFlowCallback(
        dataWriter: SocketDataWriter,
        task: FlowTask,
        isCacheEnable: Boolean,
    ): FlowCallback {
        val newCallback = object : FlowCallback {
            override fun onStart() {
                // The writer is closed (and flushed) first: the count-down may shut the client
                // down, which closes its sockets without flushing.
                dataWriter.close()
                handleFlowCallback()
            }

            // isCacheEnable holds the task's hasPreLoadConfig() result. A preload request
            // therefore ends here, while a socket request is re-run through onInterrupted and
            // stays open.
            override fun onComplete() {
                if (!isCacheEnable) {
                    onInterrupted()
                } else {
                    onStart()
                }
            }

            override fun onInterrupted() {
                // Runs on the worker thread. This count-down offsets the count-up that processTask
                // repeats, so a re-run leaves requestCount unchanged. The re-run picks its flow
                // from task.cacheable again.
                runOnSocketThread {
                    requestCountDown()
                    processTask(dataWriter, task)
                }
            }

            // An error ends the request the way a finished one does.
            override fun onError() {
                onStart()
            }
        }
        flowCallbacks[dataWriter] = newCallback
        return newCallback
    }

    @Throws(ChainInterruptException::class)
    private fun dispatchToWriter(
        dataWriter: SocketDataWriter,
        task: FlowTask,
        flowCallback: FlowCallback,
        isCacheEnable: Boolean,
    ) {
        // Each flow is built from the first task that needs it. Later tasks reuse it whatever
        // their dispatch or proxy parameters.
        if (isCacheEnable && cacheDataWriter == null) {
            cacheDataWriter = CacheFlowFactory.create(
                context,
                serverBuilder,
                sourceUrl,
                task.dispatch,
                true,
                task.isProxyParamsValid()
            )
        }

        if (!isCacheEnable && noCacheDataWriter == null) {
            noCacheDataWriter = CacheFlowFactory.create(
                context,
                serverBuilder,
                sourceUrl,
                task.dispatch,
                false,
                task.isProxyParamsValid()
            )
        }

        val dispatcher = if (isCacheEnable) {
            cacheDataWriter
        } else {
            noCacheDataWriter
        }

        val socket = if (dataWriter is SocketWriter) dataWriter.socket else null

        // Registering the socket makes isDetached false, so SocketWriter.write sends bytes;
        // preload writers have no socket and are never registered.
        if (!task.hasPreLoadConfig()) {
            synchronized(socketDataWriters) {
                if (socket != null) {
                    socketDataWriters[socket] = dataWriter
                }
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logWarn("Debug::socket=${socket} ,dataWriter=$dataWriter,size=${socketDataWriters.size}")
                }
            }
            reportStatistic(task.sourceUrlFileName)
        }

        dispatcher?.let {
            // Holds the flow's monitor, the same lock shutdown takes before release.
            synchronized(it) {
                it.processTask(task, dataWriter, flowCallback)
            }
        }
    }

    private inner class SocketWriter(val socket: Socket) : AbstractSocketChannel() {

        private var out: BufferedOutputStream? = null

        override fun write(data: ByteArray, rangePosition: Long, dataSize: Int) {
            if (data == null) return
            try {
                // A closed socket drops the data without an error, and a chunk of size 0 or less
                // is skipped.
                if (socket.isClosed) return
                if (dataSize > 0) {
                    // The stream is opened on the first non-empty write and kept for later writes
                    // and flush.
                    if (out == null) {
                        out = BufferedOutputStream(socket.getOutputStream())
                    }
                    // Bytes are dropped once the socket is no longer registered, for example after
                    // closeSocket or shutdown.
                    out?.takeIf { !isDetached() }?.write(data, 0, dataSize)
                }
            } catch (e: Exception) {
                VideoCacheLog.logVerbose(
                    "Debug::" +
                            "dataWriter=$this" +
                            " , socket:$socket " +
                            "write exception:$e ," +
                            "rangePosition=$rangePosition,dataSize=$dataSize"
                )
                // The socket is closed unflushed and deregistered, and the error is rethrown so
                // the caller sees the failure.
                closeSocket(false)
                throw e
            }
        }

        override fun close() {
            closeSocket(true)
        }

        /**
         * Hash and equality follow the socket, so flowCallbacks treats two writers on one socket
         * as the same key.
         */
        override fun hashCode(): Int = socket.hashCode()

        override fun equals(obj: Any?): Boolean {
            return if (obj is SocketWriter) {
                this.socket == obj.socket
            } else {
                super.equals(obj)
            }
        }

        /**
         * Flushes only when asked and while the socket is open. The finally block always drops the
         * socket and callback entries, even if closing fails, so later writes see the writer as
         * detached and the next processTask builds a new callback.
         */
        private fun closeSocket(isFlush: Boolean) {
            try {
                if (!socket.isClosed) {
                    if (isFlush) flush()
                    socket.close()
                }
            } catch (ignored: Exception) {

            } finally {
                synchronized(socketDataWriters) {
                    socketDataWriters.remove(socket)
                }
                synchronized(flowCallbacks) {
                    flowCallbacks.remove(this@SocketWriter)
                }

                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logWarn("Debug::dataWriter=$this " +
                            "remove socket:$socket " +
                            ",size=${socketDataWriters.size},flush=$isFlush")
                }
            }
        }

        override fun flush() {
            try {
                VideoCacheLog.logDebug("Debug::" +
                        "dataWriter=$this" +
                        " , socket:$socket " +
                        "call flush() out=$out")
                out?.flush()
            } catch (ignored: Exception) {
                // Passes false to avoid calling flush again from closeSocket.
                closeSocket(false)
            }
        }

        // 未登记或已关闭的 socket 不再写入
        override fun isDetached() = synchronized(socketDataWriters) {
            val lastClient = socketDataWriters[socket]
            lastClient == null || socket.isClosed
        }
    }

    open inner class PreloadWriter(
        private val maxDownloadSize: Long,
        private val preLoadConfig: PreloadConfig,
    ) : AbstractSocketChannel() {

        /**
         * close sets this to null, so onComplete fires at most once per writer.
         */
        private var progressListener: PreloadListener? = preLoadConfig.listener
        private val cancelFlag: StopFlag = preLoadConfig.statistics
        private var downloadedSize: Long = 0
        /**
         * Stays zero until MP4 analysis yields a size.
         */
        private var targetDownSize: Long = 0

        private var mp4Analyzer: Mp4Analyzer? = null

        init {
            // DYNAMIC mode gets an analyzer only while streaming is enabled, and PERIOD mode
            // always gets one. Other modes run without analysis, bounded only by the budget and
            // the cancel flag.
            if (CacheFlags.isStreamingEnabled && preLoadConfig.mode == PreloadMode.DYNAMIC) {
                mp4Analyzer = Mp4Analyzer.create(false)
            } else if (preLoadConfig.mode == PreloadMode.PERIOD) {
                mp4Analyzer = Mp4Analyzer.create(true)
            }
            mp4Analyzer?.prepare(preLoadConfig.timeout, maxDownloadSize)
            progressListener?.onStart()
        }

        override fun write(data: ByteArray, rangePosition: Long, dataSize: Int) {
            // Bytes are counted and reported before any limit check, so the chunk that crosses a
            // limit still counts.
            downloadedSize += dataSize
            reportProgress(rangePosition, dataSize)

            // Stops the preload by throwing once a positive budget is reached. With a budget of
            // 1000, writes of 600 and then 400 throw on the second; a budget of 0 never stops
            // here.
            if (maxDownloadSize in 1..downloadedSize) {
                throw Exception("download complete,maxDownloadSize=$maxDownloadSize fileName=$sourceFileName")
            }

            if (cancelFlag.isStopped()) {
                throw Exception("download complete, isCancelled")
            }

            val dm = mp4Analyzer ?: return
            // Once a target is known, no more data is analyzed, and the preload ends at the first
            // write that brings the count to the target.
            if (targetDownSize > 0) {
                if (downloadedSize >= targetDownSize) {
                    throw Exception(
                        "period preload complete,targetDownloadSize=$targetDownSize " +
                                "$downloadedSize $rangePosition"
                    )
                }
                return
            }
            try {
                // -1 means the analyzer has no answer yet. Any other value becomes the target size
                // and a report for reportStatistic.
                dm.analyze(data, 0, dataSize, rangePosition.toInt()).takeIf { it != -1 }
                    ?.let {
                        targetDownSize = it.toLong()
                        statistic = ErrorReport(it, mp4Analyzer?.getAnalyzeResult())
                        if (VideoCacheLog.instance.isLoggable()) {
                            VideoCacheLog.logDebug("preload analyze complete: $it , time:${mp4Analyzer?.getAnalyzeTime()}")
                        }
                    }
            } catch (e: Mp4Analyzer.Mp4AnalyzeException) {
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebug("preload analyze exception: $e")
                }
                statistic = ErrorReport(e.errorCode, e = e)
                // Only DYNAMIC mode with error code -4 continues, using the whole budget as its
                // target. Any other analysis error is rethrown out of write.
                when {
                    preLoadConfig.mode == PreloadMode.DYNAMIC && e.errorCode == -4 -> {
                        targetDownSize = maxDownloadSize
                    }

                    else -> throw e
                }
            }
        }

        override fun close() {
            super.close()
            progressListener?.onComplete()
            progressListener = null
            synchronized(flowCallbacks) {
                flowCallbacks.remove(this)
            }
        }

        fun getMp4Analyzer(): Mp4Analyzer? = mp4Analyzer

        /**
         * The listener gets the chunk size, the running total, the target (0 until analysis
         * finishes), the budget and the channel's index.
         */
        private fun reportProgress(rangePosition: Long, dataSize: Int) {
            progressListener?.onProgress(
                dataSize,
                downloadedSize,
                targetDownSize,
                maxDownloadSize,
                index.toLong()
            )
        }
    }

    /**
     * Each flow is released under its own monitor, which dispatchToWriter holds while the flow
     * processes, so a release cannot overlap that call. Registered sockets are then closed without
     * flushing and both maps are emptied. onSocketShutdownListener receives realPlayFileName only
     * when isReportFinished is true.
     */
    fun shutdown(isReportFinished: Boolean) {
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logWarn("Debug::VideoSocketClient shutdown().socketDataWriters size=${socketDataWriters.size}")
        }

        cacheDataWriter?.let {
            synchronized(it) {
                it.release()
            }
        }

        noCacheDataWriter?.let {
            synchronized(it) {
                it.release()
            }
        }

        synchronized(socketDataWriters) {
            socketDataWriters.asSequence().forEach {
                try {
                    if (!it.key.isClosed) {
                        it.key.close()
                    }
                } catch (ignored: Throwable) {
                }
            }
            socketDataWriters.clear()
        }

        synchronized(flowCallbacks) {
            flowCallbacks.clear()
        }

        if (isReportFinished) {
            onSocketShutdownListener.onResult(realPlayFileName)
        }
    }

    private fun reportError(sourceUrlFileName: String, e: Throwable) {
        // Sends only the first 350 characters of the stack trace: a 1200-character trace is cut to
        // 350, and a 200-character one goes whole. Nothing is sent if the file has no statistic.
        val trace = StatisticManager.getStatistic(sourceUrlFileName)
        val log = Log.getStackTraceString(e)
        trace?.onFileException(
            log.substring(0, Math.min(log.length, 350))
        )
    }

    private fun reportStatistic(sourceUrlFileName: String) {
        // Does nothing until a PreloadWriter has stored an analysis result or error.
        val sta = statistic ?: return
        StatisticManager.getStatistic(sourceUrlFileName)?.onErrorReport(sta)
    }
}
