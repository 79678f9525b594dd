package video.cache.slice

import android.content.Context
import app.cache.config2.CacheSettings
import app.cache.dispatch2.RequestDispatcher
import app.cache.dispatch2.SliceListener
import app.cache.task.FileRequest
import app.cache.task.SliceTask
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import com.renvozo.lib.videocache3.cache.FileSliceCachePool
import com.renvozo.lib.videocache3.cache.FileSlicePiece
import com.renvozo.lib.videocache3.chain.Chain
import lib.video.cache.engine.bridge.Bridge
import lib.video.cache.engine.response.ResponseCache
import video.cache.core.VideoCacheLog
import video.cache.listener.DataChannel
import video.cache.listener.Shutdownable
import video.player.proxy.core.request.RequestContext
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Serves a byte range of a cached file: cached pieces are read from storage and written to the
 * reader at once; for a gap a download is dispatched (or a running one waited for), whose bytes
 * are stored and recorded in the slice pool as they land.
 *
 * @param dataChannel stores downloaded bytes and reads stored ones to a writer
 * @param chain the link that owns this handler; its interruption stops serving
 */
class SliceHandler(
    context: Context,
    private val slicePool: FileSliceCachePool,
    private val dataChannel: DataChannel,
    private val chain: Chain
) : SliceListener, Shutdownable {

    private val lock = Object()
    private val dispatcher = RequestDispatcher(context, this, this)
    private val requests = CopyOnWriteArrayList<FileRequest>()
    private var responseCache: ResponseCache? = null
    private var url = ""

    @Volatile
    private var released = false

    @Volatile
    private var error: Exception? = null

    override fun isShutdown() = released || chain.isInterrupted()

    fun reset() {
        released = false
        error = null
        responseCache?.close()
        responseCache = null
    }

    /** The open response of the length probe; a download from its offset reads it first. */
    fun bindCache(cache: ResponseCache?) {
        responseCache = cache
    }

    fun release() {
        released = true
        requests.forEach { it.cancel(true) }
        requests.clear()
        responseCache?.close()
        responseCache = null
        wakeUp()
    }

    /**
     * Writes bytes [start, end) of the [length]-byte file to [writer], then ends the flow through
     * [callback]: onStart when served (or the writer wanted no more), onComplete after a download
     * error, which is first reported to the chain's head through [bridge].
     */
    fun start(
        requestContext: RequestContext,
        sourceUrlFileName: String,
        start: Long,
        end: Long,
        length: Int,
        channel: DataChannel,
        writer: SocketDataWriter,
        bridge: Bridge?,
        callback: FlowCallback
    ) {
        url = requestContext.playUrl
        val started = ArrayList<FileRequest>()
        var position = start
        var failed: Exception? = null
        try {
            while (position < end && !isShutdown()) {
                val cachedEnd = cachedEnd(position)
                if (cachedEnd > position) {
                    val count = minOf(CacheSettings.getBufferSize().toLong(), cachedEnd - position, end - position)
                    val read = channel.read(writer, position, count.toInt())
                    if (read <= 0) break
                    position += read
                    continue
                }
                failed = error
                if (failed != null) break
                ensureDownload(position, end)?.let { started.add(it) }
                synchronized(lock) {
                    if (cachedEnd(position) <= position && error == null && !isShutdown()) lock.wait(WAIT_MS)
                }
            }
        } catch (e: Exception) {
            // The writer took no more: the player closed its connection, or a preload has what it wants.
            VideoCacheLog.debugLog { "$sourceUrlFileName served to $position of $end: $e" }
        }
        started.forEach { it.cancel(true) }
        requests.removeAll(started)
        slicePool.flush()
        val e = failed
        if (e != null) {
            (bridge as? DispatchBridge)?.let { requestContext.notifyError(it, e) }
            callback.onComplete()
        } else {
            callback.onStart()
        }
    }

    /** End of the cached bytes that hold [position], or -1. */
    private fun cachedEnd(position: Long): Long = synchronized(slicePool) {
        slicePool.slicePieceList.firstOrNull { !it.isDiscard() && it.start <= position && position < it.end }?.end ?: -1L
    }

    /** Starts the download that brings [position] (up to [end]), unless one is already on its way. */
    private fun ensureDownload(position: Long, end: Long): FileRequest? = synchronized(slicePool) {
        val piece = slicePool.slicePieceList.lastOrNull { !it.isDiscard() && it.start <= position } ?: return null
        val running = piece.fileRequest?.takeIf { !it.isAborted() }
        if (position - piece.end <= SPLIT_DISTANCE) {
            if (running != null) return null
            return dispatch(piece, piece.end, minOf(piece.limit, end))
        }
        // Far past this piece's end: a new piece starts here, and the old one stops at it.
        val newPiece = FileSlicePiece(position, position, piece.limit)
        piece.limit = position
        slicePool.insertSlice(piece, newPiece)
        return dispatch(newPiece, position, minOf(newPiece.limit, end))
    }

    private fun dispatch(piece: FileSlicePiece, from: Long, to: Long): FileRequest {
        val cache = responseCache?.takeIf { it.offset == from }
        if (cache != null) responseCache = null
        val request = FileRequest(url, from, to, cache)
        piece.fileRequest = request
        piece.attachTaskCount++
        requests.add(request)
        VideoCacheLog.debugLog { "dispatch $request for ${piece.start}-${piece.end}/${piece.limit}" }
        dispatcher.dispatchRequest(request, null)
        return request
    }

    private fun pieceOf(request: FileRequest): FileSlicePiece? = synchronized(slicePool) {
        slicePool.slicePieceList.firstOrNull { it.fileRequest === request }
    }

    private fun detach(request: FileRequest) {
        synchronized(slicePool) {
            pieceOf(request)?.let { it.fileRequest = null }
        }
        requests.remove(request)
        wakeUp()
    }

    private fun wakeUp() {
        synchronized(lock) { lock.notifyAll() }
    }

    override fun onTaskStart(task: SliceTask) {
        VideoCacheLog.debugLog { "download start ${task.request}" }
    }

    override fun onProgress(what: Long, pts: Long, sum: Long) {
        wakeUp()
    }

    override fun onError(request: FileRequest, error: Exception, retry: Boolean) {
        VideoCacheLog.logWarnWithThrowable("download error $request", error)
        this.error = error
        detach(request)
    }

    /** 0 when the response carries the bytes asked for, else its code. */
    override fun onSliceResult(task: SliceTask, start: Long, code: Int, sum: Long): Int =
        if (code == 206 || (code == 200 && start == 0L)) 0 else code

    override fun onComplete(request: FileRequest) {
        detach(request)
    }

    /** Stores bytes of [request] up to its piece's limit; false stops the download. */
    override fun onWrite(request: FileRequest, start: Long, buffer: ByteArray, len: Int): Boolean {
        val piece = pieceOf(request) ?: return false
        val count = minOf(len.toLong(), piece.limit - start).toInt()
        if (count <= 0 || !dataChannel.write(start, buffer, count)) return false
        val found = slicePool.updateSliceEnd(request, start, start + count)
        wakeUp()
        return found && count == len
    }

    override fun onRetry(retry: Int, request: FileRequest): Boolean = retry <= MAX_RETRY && !isShutdown()

    private companion object {
        const val WAIT_MS = 200L
        const val SPLIT_DISTANCE = 512 * 1024L
        const val MAX_RETRY = 2
    }
}
