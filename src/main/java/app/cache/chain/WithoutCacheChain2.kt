/*
 * Serves a media request without slice caching. process stops the lifecycle and queues a
 * background task. That task first tries to replay a complete copy from local storage into the
 * socket writer. If that fails, it downloads the requested byte range over HTTP, writing each
 * chunk to both fileStorage and the socket, with retries after redirects and 403 responses. After
 * a download, saveCache stores the length and content type in the video info cache, and deletes
 * the slice directory when nothing was fully copied. process then releases the lifecycle and hands
 * off to nextChain straight away, without waiting for the background task to finish.
 */
package app.cache.chain

import android.content.Context
import android.text.TextUtils
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.cache.FileSlicePiece
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import video.player.proxy.core.request.RequestContext
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import lib.media.video.core.cache.FileStorage
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager
import app.cache.monitor.CacheMonitor
import video.cache.flow.CacheCleaner
import video.cache.flow.IoUtils
import video.cache.flow.ResponseHelper
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.net.SocketTimeoutException

/**
 * 不使用切片缓存
 *
 */
class WithoutCacheChain2 constructor(
        context: Context,
        lifecycle: ChainLifecycle,
        fileNameGenerator: UrlMapper,
        private val fileStorage: FileStorage,
        cacheDir: String
) : Chain(context, lifecycle, fileNameGenerator) {

    /**
     * Root directory for every cache key's slice directory; it is filled from the constructor
     * argument in init.
     */
    private var cacheDir: String? = null

    /**
     * The end bound is added only when it is above start, so (100, 0) gives "bytes=100-", an open
     * range, and (0, 499) gives "bytes=0-499".
     */
    private fun rangeHeader(start: Long, end: Long): String {
        val bytesHeader = "bytes="
        var rangeHeader = bytesHeader + start + "-"
        if (end > start) {
            rangeHeader += end
        }
        return rangeHeader
    }

    /**
     * Returns cacheDir/key, creating it and any parents when absent; ensureFile,
     * serveFromLocalCache and saveCache all resolve the same directory through here.
     */
    fun getSliceDir(key: String): File {
        return File(cacheDir, key).apply {
            if (!exists()) {
                mkdirs()
                mkdir()
            }
        }
    }

    /**
     * Reads the response header whenever a response exists, even if it lacks that header; the
     * request header is read only when response is null.
     */
    private fun getHeader(key: String, request: Request, response: Response?): String? {
        response?.let {
            return it.header(key)
        }

        return request.header(key)
    }

    /**
     * Opens fileStorage on the key's slice directory before the background task runs, so
     * serveFromLocalCache and downloadSlice can read and write it.
     */
    private fun ensureFile(cacheKey: String) {
        fileStorage?.let {
            val sliceDir = getSliceDir(cacheKey)
            it.open(context, sliceDir, 0)
        }
    }

    /**
     * Plain substring test; a null or non-media type makes downloadSlice mark the attempt as an
     * error without retrying.
     */
    private fun isMediaType(contentType: String?): Boolean {
        if (contentType == null) {
            return false
        }
        return contentType.contains("video") || contentType.contains("audio")
    }

    init {
        this.cacheDir = cacheDir
    }

    override fun chainName(): String {
        return "WithoutCacheChain"
    }


    /**
     * Order matters: the lifecycle is stopped first; an interrupted chain is released and returns
     * before any work is queued; otherwise the download is queued and the next chain runs at once,
     * alongside it.
     */
    override fun process(chainParams: ChainParams, socketDataWriter: SocketDataWriter, flowCallback: FlowCallback) {
        super.process(chainParams, socketDataWriter, flowCallback)
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            flowCallback.onStart()
            return
        }
        val requestContext = chainParams.videoUrl
        // sourceUrl is asserted non-null, so a missing URL throws here before any work is queued.
        val cacheKey = fileNameGenerator.map(requestContext.sourceUrl!!)
        ensureFile(cacheKey)
        GlobalThreadUtils.executeTask(Runnable {
            var downloadResult = false
            val flowTask = chainParams.flowTask
            // A full local replay skips the network; a partial one leaves writer.position advanced
            // past the bytes already sent.
            downloadResult = serveFromLocalCache(socketDataWriter, chainParams, cacheKey)
            var start = socketDataWriter.position
            if (!downloadResult) {
                // Resume point: with rangeStart 1000 and position 0 the download starts at 1000;
                // after a partial local replay to position 5000 it starts at 5000.
                if (start <= flowTask.httpGetRequest.rangeStart) {
                    start = flowTask.httpGetRequest.rangeStart
                }
                val end = flowTask.httpGetRequest.rangeEnd
                downloadResult = downloadSlice(requestContext, start, end, chainParams, socketDataWriter, cacheKey)
            }
            // On success the writer is closed before onStart is called; a failed download calls
            // onComplete instead.
            if (downloadResult) {
                socketDataWriter.close()
                flowCallback.onStart()
            } else {
                flowCallback.onComplete()
            }
        })
        lifecycle.release(this)
        nextChain?.process(chainParams, socketDataWriter, flowCallback)
    }

    /**
     * Returns true when the loop ends without an error flag or after a full body copy; the result
     * feeds the callback choice in process.
     */
    private fun downloadSlice(requestContext: RequestContext, start: Long, end: Long, params: ChainParams, writer: SocketDataWriter, cacheKey: String): Boolean {
        val startTime = System.currentTimeMillis()
        var mediaUrl = requestContext.sourceUrl!!
        val flowTask = params.flowTask
        VideoCacheLog.logDebug("nocache request slice download start $start $end $mediaUrl")
        var success = false
        var isError = false
        var downloadStart: Long = 0
        var totalCount = 0
        var contentType: String? = null
        var retryCount = 0
        // Caps retries after a redirect or 403; lowered to 2 when a redirect uses the
        // REPLACE_HTTPS strategy.
        var maxRetryCount = 5
        do {
            var needRetry = false
            val bufferReadCount = 8192
            // Holds this attempt's URL so the failure branches can reset mediaUrl back to it.
            val source = mediaUrl
            var response: Response? = null
            try {
                val request = Request.Builder()
                        .url(source)
                        .get()
                        .header("Range", rangeHeader(start, end))
                        .build()
                response = FileDownloadHttpClient.newCall(request).execute()
                response?.let {
                    val responseCode = it.code
                    if (VideoCacheLog.instance.isLoggable()) {
                        VideoCacheLog.logDebug("nocache request response $responseCode")
                    }
                    // Statistics are recorded for every response, before its status is checked.
                    recordResponse(source, flowTask.sourceUrlFileName, request, response, start, end, startTime)
                    // Only 200 and 206 stream a body; 302 retries on a rewritten URL, 403 retries
                    // on a refreshed URL, and any other code is an error.
                    if (responseCode != 200 && responseCode != 206) {
                        if (responseCode == 302) {
                            val redirectUrl = getRedirectUrl(source, it)
                            if (redirectUrl != null) {
                                mediaUrl = redirectUrl
                                val httpMovedRetryStrategy = VideoProxyManager.getRequestOptions()?.retryStrategy
                                if (httpMovedRetryStrategy == HttpMovedRetryStrategy.REPLACE_HTTPS) {
                                    //REPLACE_HTTPS 时最大重试次数改成2
                                    maxRetryCount = 2
                                }
                                needRetry = true
                            } else {
                                mediaUrl = source //重置为默认值，防止302场景，循环引用
                                isError = true
                            }
                        } else if (responseCode == 403) {
                            // With maxRetryCount 5, a refresh is tried while retryCount is 0 to 3;
                            // at 4 the 403 becomes an error.
                            if (retryCount + 1 < maxRetryCount) {
                                val newUrl = refreshUrl(requestContext)
                                if (newUrl != null) {
                                    mediaUrl = newUrl
                                    needRetry = true
                                } else {
                                    mediaUrl = source
                                    isError = true
                                }
                            } else {
                                mediaUrl = source
                                isError = true
                            }
                        } else {
                            mediaUrl = source
                            isError = true
                        }
                    } else {
                        // A 200 or 206 response whose type is not audio or video is an error; its
                        // body is never copied.
                        contentType = it.header("Content-Type")
                        if (isMediaType(contentType)) {
                            saveLocalInfo(writer, it, params)
                            val body = it.body
                            val input = body?.byteStream()
                            input?.let {
                                // downloadStart tracks the absolute file offset, starting at the
                                // requested start.
                                downloadStart = start
                                val buffer = ByteArray(bufferReadCount)
                                var readCount: Int
                                var readStart = System.currentTimeMillis()
                                var writeFailed = false

                                // read returns -1 at end of stream; a read of 0 bytes keeps the
                                // loop going.
                                while (input.read(buffer, 0, bufferReadCount).also { readCount = it } >= 0) {
                                    val timeCost = (System.currentTimeMillis() - readStart)
                                    // Each chunk goes to storage and the socket at its absolute
                                    // offset. A failed write ends the copy and does not count as
                                    // success.
                                    if (writeToSocket(writer, buffer, downloadStart, readCount, fileStorage)) {
                                        recordProgress(flowTask.sourceUrlFileName, downloadStart, readCount, timeCost)
                                    } else {
                                        writeFailed = true
                                        break
                                    }
                                    downloadStart += readCount.toLong()
                                    readStart = System.currentTimeMillis()
                                }
                                // totalCount is the final absolute offset, not the bytes read by
                                // this request: starting at 1000 and reading 500 bytes gives 1500.
                                totalCount = downloadStart.toInt()
                                success = !writeFailed
                            }
                        } else {
                            isError = true
                            needRetry = false
                        }
                    }
                }
            } catch (e: Exception) {
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logWarnWithThrowable("NoChacheHandle Exception", e)
                }
                recordError(flowTask.sourceUrlFileName, start, e)
                success = false
                if (VideoCacheLog.instance.isLoggable()) {
                    e.printStackTrace()
                }
                isError = true
            } finally {
                // Each attempt's response is closed, whichever branch was taken.
                response?.let {
                    IoUtils.closeQuietly(it)
                }
            }
            // Retries only when a branch asked for one; if retries run out while one is still
            // wanted, the download counts as an error.
            if (!success && needRetry && retryCount < maxRetryCount) {
                retryCount++
                continue
            } else {
                if (needRetry) {
                    isError = true
                }
                break
            }
        } while (true)
        // The copy counts as cached only if it succeeded and reached a nonzero offset; otherwise
        // saveCache deletes the slice directory.
        saveCache(params, totalCount, cacheKey, contentType, success && totalCount > 0)
        VideoCacheLog.logDebug("nocache request slice download complete $success $downloadStart $totalCount")
        // Errors are reported only when the first bridge is a DispatchBridge.
        val bridge = getBridge(0)
        if (isError && bridge is DispatchBridge) {
            requestContext.notifyError(bridge, Exception("nocache download error"))
        }
        return !isError || success
    }

    private fun getRedirectUrl(mediaUrl: String, response: Response): String? {
        var strategy = VideoProxyManager.getRequestOptions()?.retryStrategy
        when (strategy) {
            null -> {
            } //非重定向，不做处理
            HttpMovedRetryStrategy.REPLACE_HTTPS -> {
                return mediaUrl.replace("http://", "https://")
            }
            HttpMovedRetryStrategy.FOLLOW_HTTP_DIRECT -> {
                response.header("Location")?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Asks the request context for a fresh URL through the first bridge; gives null if that bridge
     * is not a DispatchBridge or no URL comes back.
     */
    private fun refreshUrl(requestContext: RequestContext): String? {
        val bridge = getBridge(0)
        if (bridge is DispatchBridge) {
            val newUrl = requestContext.refreshUrl(bridge)
            if (newUrl != null) {
                VideoCacheLog.logWarn("refresh new url is:$newUrl")
                return newUrl
            }
        }
        return null
    }

    /**
     * Replays a stored copy only when the info cache has an entry and storage confirms a single
     * slice covering 0 to length. Reading resumes at writer.position. A failed socket write
     * returns true, which stops the replay and also prevents a download. Otherwise it returns true
     * only once the copy reaches the recorded length.
     */
    private fun serveFromLocalCache(writer: SocketDataWriter,
                                    params: ChainParams,
                                    cacheKey: String): Boolean {
        val videoInfoCache = params.videoInfoCache
        val videoInfoBean = videoInfoCache.getInfoCache(context, cacheKey)
        videoInfoBean?.let {
            val sliceDir = getSliceDir(cacheKey)
            val slices = listOf<FileSlicePiece>(FileSlicePiece(0, it.length.toLong(), -1))
            if (fileStorage != null && fileStorage.checkSliceFile(slices, sliceDir, it.length.toLong())) {
                if (!writer.isWritable()) {
                    // The response header is written only if the writer is not yet writable, so a
                    // header is sent at most once per writer.
                    ResponseHelper.writeResponseHeader(writer, params.flowTask, it)
                }
                val bufferLen = 8192
                var readlen: Int
                val sumlen = writer.position
                var downloadStart = sumlen
                val buffer = ByteArray(bufferLen)
                while (fileStorage.read(downloadStart, buffer, bufferLen).also { readlen = it } > 0) {
                    // No storage is passed here, so replayed bytes are not written back into the
                    // file they were read from.
                    val writeSucc = writeToSocket(writer, buffer, downloadStart, readlen)
                    if (!writeSucc) {
                        return true
                    }
                    downloadStart += readlen.toLong()
                }
                if (VideoCacheLog.instance.isLoggable()) {
                    VideoCacheLog.logDebug("nocache response local cache $downloadStart ${it.length}")
                }
                return downloadStart >= it.length
            }
            if (VideoCacheLog.instance.isLoggable()) {
                VideoCacheLog.logDebug("nocache responseLocalCache file is no exist")
            }
        }
        return false
    }

    /**
     * Does nothing when no statistic exists for the URL; the offset is passed as an Int.
     */
    private fun recordProgress(url: String, downloadStart: Long, readlen: Int, timeCost: Long) {
        val statisticData = StatisticManager.getStatistic(url)
        statisticData?.let {
            it.addProgress(downloadStart.toInt(), readlen, timeCost)
        }
    }

    private fun recordError(url: String, downloadStart: Long, e: Exception) {
        if (e is SocketTimeoutException) {
            CacheMonitor.onSocketTimeout()
        }
        val statisticData = StatisticManager.getStatistic(url)
        statisticData?.let {
            it.recordError(downloadStart.toInt(), e.toString())
        }
    }

    /**
     * Logs the request and response under the file name key. The range label shows an inclusive
     * end, so start 0 and end 500 gives "(0-499)". Content length comes from Content-Length, else
     * from the response when Content-Range is present. Only a 200 or 206 marks the statistic
     * finished.
     */
    private fun recordResponse(source: String, key: String, request: Request, response: Response?,
                               downloadStart: Long, downloadEnd: Long, startTime: Long) {
        val statisticData = StatisticManager.getStatistic(key)
        statisticData?.let {
            val responseRange = "(" + downloadStart + "-" + (downloadEnd - 1) + ")"
            val content_range = getHeader("Content-Range", request, response)
            val content_typ = getHeader("Content-Type", request, response)
            val content_len = getHeader("Content-Length", request, response)
            val cdn = getHeader("CDN", request, response)
            val responseCode = response?.code ?: 0
            it.addRequest(source, null, downloadStart.toInt(), cdn, responseCode, System.currentTimeMillis() - startTime)
            it.recordResponse(source, responseRange, responseCode, content_len?.toInt() ?: 0, System.currentTimeMillis() - startTime)
            if (!TextUtils.isEmpty(content_len)) {
                content_len?.let { l ->
                    it.setContentLength(l.toInt())
                }
            } else if (!TextUtils.isEmpty(content_range)) {
                response?.let { r ->
                    it.setContentLength(ResponseHelper.getContentLength(r, false).toInt())
                }
            }
            if (responseCode == 200 || responseCode == 206) {
                it.finish()
            }
            it.onStatus(5)
        }
    }

    /**
     * Writes to storage before the socket, then moves the writer past the chunk; any exception in
     * these steps returns false.
     */
    private fun writeToSocket(writer: SocketDataWriter, buffer: ByteArray, downloadStart: Long,
                              readLen: Int, fileStorage: FileStorage? = null): Boolean {
        try {
            fileStorage?.write(downloadStart, buffer, readLen)
            writer.write(buffer, downloadStart, readLen)
            writer.seek(downloadStart + readLen)
        } catch (e: Exception) {
            if (VideoCacheLog.instance.isLoggable()) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    /**
     * Sends a response header built from this response's length and type, but only when the writer
     * has no header yet.
     */
    private fun saveLocalInfo(writer: SocketDataWriter, response: Response, params: ChainParams) {
        if (writer.isWritable()) {
            return
        }
        val contentLength = ResponseHelper.getContentLength(response, false)
        val flowTask = params.flowTask
        val contentType = response.header("Content-Type")
        ResponseHelper.writeResponseHeader(writer, flowTask, LastVideoInfoBean(flowTask.sourceUrlFileName, contentLength, contentType, flowTask.sourceUrlFileName))
    }

    /**
     * 保存长度，缓存信息
     */
    private fun saveCache(
            params: ChainParams, downloadLen: Int, cacheKey: String?, contentType: String?, success: Boolean
    ) {
        // Without storage nothing is recorded. On failure the slice directory is deleted, yet an
        // info entry with the given length and type is still stored under the key.
        if (fileStorage == null) {
            return
        }
        if (!success) {
            CacheCleaner.delete(getSliceDir(cacheKey!!))
        }
        val videoInfoBean = LastVideoInfoBean(params.flowTask.sourceUrlFileName, downloadLen, contentType, cacheKey!!)
        params.videoInfoCache.addInfoCache(context, cacheKey, videoInfoBean)
    }
}
