/*
 * Streams one FileRequest into the listener, resuming after failures from request.position, which
 * moves forward only after the listener accepts a buffer. Each pass of the outer loop reuses the
 * request's cached response when its offset matches that position. Otherwise it opens a ranged GET
 * and stores the call on the request, so cancel(true) can interrupt a blocked execute or read. The
 * listener decides at every step: the status check, each write, and whether to retry after an
 * exception.
 */
package app.cache.task

import app.cache.callback.ResponseCallback
import app.cache.config2.CacheSettings
import app.cache.dispatch2.SliceListener
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import okhttp3.Request
import video.cache.flow.ResponseHelper
import video.cache.listener.Shutdownable

/**
 * Downloads a [FileRequest] with ranged GETs and hands each buffer to the listener, which stores
 * it; a bound response of the length probe is read first. Stops when the listener refuses a
 * buffer, the request is aborted or the monitor shuts down.
 */
class DispatchTask(
    private val listener: SliceListener,
    override val request: FileRequest,
    private val monitor: Shutdownable,
    private val callback: ResponseCallback?
) : Runnable, SliceTask {

    private fun stopped() = request.isAborted() || monitor.isShutdown()

    override fun run() {
        listener.onTaskStart(this)
        var retry = 0
        var sum = 0L
        while (!stopped() && (request.end < 0 || request.position < request.end)) {
            try {
                // A cached response at any other offset is closed unread, and the field is cleared
                // either way, so a cached response is used at most once.
                request.responseCache?.takeIf { it.offset != request.position }?.response?.close()
                val cached = request.responseCache?.takeIf { it.offset == request.position }
                request.responseCache = null
                val response = cached?.response ?: FileDownloadHttpClient.newCall(
                    Request.Builder().url(request.url)
                        .header("Range", ResponseHelper.buildRangeHeader(request.position, request.end - 1))
                        .build()
                ).also { request.call = it }.execute()
                response.use {
                    val code = it.code
                    // A nonzero verdict on the status and Content-Range length ends the task at
                    // once, and onError gets false here where the failed-retry path passes true.
                    if (listener.onSliceResult(this, request.position, code, ResponseHelper.getContentRangeLength(it).toLong()) != 0) {
                        listener.onError(request, Exception("http $code"), false)
                        return
                    }
                    val body = it.body!!.byteStream()
                    val buffer = ByteArray(CacheSettings.getBufferSize())
                    while (!stopped() && (request.end < 0 || request.position < request.end)) {
                        var len = body.read(buffer)
                        if (len < 0) break
                        // Trims the final read so nothing past end is written: with end 1000 and
                        // position 900, a 512-byte read is cut to 100.
                        if (request.end > 0) len = minOf(len.toLong(), request.end - request.position).toInt()
                        // A refused buffer ends the task with neither onError nor onComplete.
                        if (!listener.onWrite(request, request.position, buffer, len)) return
                        request.position += len
                        sum += len
                        listener.onProgress(len.toLong(), request.position, sum)
                    }
                }
                // A body read to its end resets the retry count; with a negative end the body's
                // end is the file's end, so there is no next range to fetch.
                retry = 0
                if (request.end < 0) break
            } catch (e: Exception) {
                // An exception after a cancel or shutdown ends the task quietly, without asking
                // the listener about a retry.
                if (stopped()) return
                if (!listener.onRetry(++retry, request)) {
                    listener.onError(request, e, true)
                    return
                }
            }
        }
        if (!stopped()) listener.onComplete(request)
    }
}
