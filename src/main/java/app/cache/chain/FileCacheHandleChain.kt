/*
 * Serves a request from the slice file cache. process resolves stored video info for the mapped
 * play URL, prepares the cache directory, slice pool and file storage, works out the byte range,
 * and hands everything to a SliceHandler. This chain is itself the DataChannel given to
 * SliceHandler, so read and write move bytes between the pool's file storage and the socket
 * writer. process does not call nextChain; the SliceHandler carries the request on from there. An
 * interrupt with reason -1 also releases the SliceHandler.
 */
package app.cache.chain

import android.content.Context
import app.cache.config2.CacheSettings
import app.cache.monitor.CacheMonitor
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.cache.FileStoragePool
import com.renvozo.lib.videocache3.chain.Chain
import video.cache.slice.SliceHandler
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.listener.DataChannel
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import java.io.File

class FileCacheHandleChain(
    context: Context,
    lifecycle: ChainLifecycle,
    private val cacheDir: String,
    private val storagePool: FileStoragePool,
    fileNameGenerator: UrlMapper
) : Chain(context, lifecycle, fileNameGenerator), DataChannel {
    /**
     * Built in init because it needs both the slice pool and this chain, which is passed twice, as
     * two of its collaborators.
     */
    private val sliceHandler: SliceHandler
    /**
     * Each thread gets its own buffer, sized from CacheSettings, and reuses it on every later read
     * from that thread.
     */
    private val bufferPool = BufferThreadLocal()
    override fun read(
        writer: SocketDataWriter,
        startPosition: Long,
        bufferSize: Int
    ): Int {
        // Returns -1 once interrupted, before the storage is touched.
        if (isInterrupted()) {
            return -1
        }
        val buffer: ByteArray = bufferPool.get()!!
        val readCount =
            storagePool.fileStorage.read(startPosition, buffer, bufferSize)
        // Only a positive count is written. The writer is then moved to the end of the bytes just
        // sent; for example, start 1000 with 512 read seeks to 1512. Zero or negative counts are
        // returned unchanged.
        if (readCount > 0) {
            writer?.write(buffer, startPosition, readCount)
            writer?.seek(startPosition + readCount)
        }
        return readCount
    }

    override fun write(
        startPosition: Long,
        buffer: ByteArray,
        writeIndex: Int
    ): Boolean {
        // False when writeIndex is 0 or less or when interrupted. Otherwise the storage write's
        // own result is discarded and true is returned.
        return if (writeIndex <= 0 || isInterrupted()) {
            false
        } else storagePool.fileStorage.write(
            startPosition,
            buffer,
            writeIndex
        ).let { true }
    }

    override fun interrupt(reason: Int) {
        if (reason == -1) {
            sliceHandler.release()
        }
        super.interrupt(reason)
    }

    override fun process(
        cp: Chain.ChainParams, socketDataWriter: SocketDataWriter,
        callback: FlowCallback
    ) {
        // The info key comes from mapping cp.videoUrl.playUrl, the field DispatchV2Chain
        // overwrites when it runs.
        val sourceUrl: String = cp.videoUrl.playUrl
        val flowTask = cp.flowTask
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }
        val sourceUrlFileName = flowTask.sourceUrlFileName
        val baseInfo = cp.videoInfoCache.getInfoCache(
            context,
            fileNameGenerator.map(sourceUrl)
        )
        // Missing info is reported through bridge 0 when that is a DispatchBridge. The request
        // then ends with onComplete, unlike the interrupted path, which signals onStart.
        if (baseInfo == null) {
            (getBridge(0) as? DispatchBridge)?.let {
                cp.videoUrl.notifyError(it, Exception("fileCache handle error, baseInfo null"))
            }
            lifecycle.release(this)
            callback.onComplete()
            return
        }
        CacheMonitor.scheduleTimeout(socketDataWriter, "socket")
        // The cache directory is named by the stored realUrlName under cacheDir.
        val cacheFile = File(cacheDir, baseInfo.realUrlName)
        if (!cacheFile.exists()) {
            cacheFile.mkdirs()
            cacheFile.mkdir()
        }

        // The slice pool is set up before the storage is opened, and both are given the stored
        // length as a Long.
        storagePool.sliceCachePool.init(
            sourceUrlFileName,
            cacheFile.path,
            baseInfo.length.toLong(),
            storagePool.fileStorage
        )

        // 预先准备
        storagePool.fileStorage.open(context, cacheFile, baseInfo.length.toLong())

        // 处理切片
        val length = baseInfo.length
        // start is the requested range start. end is exclusive: it is the request's rangeEnd only
        // for a preload with a positive rangeEnd, and the full length otherwise. For example,
        // length 1000 with rangeStart 200 and no preload gives 200 to 1000, logged as
        // 200-999/1000.
        var start = flowTask.httpGetRequest.rangeStart
        val end =
            if (flowTask.hasPreLoadConfig() && flowTask.httpGetRequest.rangeEnd > 0) {
                flowTask.httpGetRequest.rangeEnd
            } else {
                length.toLong()
            }
        if (VideoCacheLog.isLoggable()) {
            VideoCacheLog.logWarn("cacheFlow FileCacheHandleChain process.Range=$start-" + (end - 1) + "/" + length)
        }
        // The handler is reset and bound to this request's response cache before start, because
        // one SliceHandler is reused across requests.
        sliceHandler.reset()
        sliceHandler.bindCache(cp.httpResponseCache)
        sliceHandler.start(
            cp.videoUrl, sourceUrlFileName, start, end,
            length, this,
            socketDataWriter, getBridge(0),
            callback
        )
        lifecycle.release(this)
    }

    override fun chainName(): String {
        return "FileCacheHandleChain"
    }

    private class BufferThreadLocal : ThreadLocal<ByteArray?>() {
        /**
         * Runs lazily, once per thread, on that thread's first get.
         */
        override fun initialValue(): ByteArray {
            return ByteArray(CacheSettings.getBufferSize())
        }
    }

    init {
        sliceHandler = SliceHandler(
            context,
            storagePool.sliceCachePool,
            this,
            this
        )
    }
}
