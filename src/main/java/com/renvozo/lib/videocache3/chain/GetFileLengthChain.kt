/*
 * Finds the mime type and length of a video before later chain steps run. It reads the info cache
 * first and, on a miss, sends HEAD or ranged GET requests with retries. process stops the
 * lifecycle, probes on a cache miss, writes the response header to the player through
 * ResponseHelper, then releases the lifecycle and hands control to nextChain. A successful GET
 * keeps its open response in ChainParams.httpResponseCache for later steps. When the probe fails,
 * the step notifies bridge 0 and interrupts the chain instead.
 */
package com.renvozo.lib.videocache3.chain

import android.content.Context
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import app.cache.chain.ChainLifecycle
import app.cache.config2.CacheFlags
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager
import cache.flow.FlowCallback
import cache.flow.SocketDataWriter
import app.cache.monitor.CacheMonitor
import video.player.proxy.core.request.RequestContext
import lib.video.cache.engine.response.ResponseCache
import video.cache.flow.IoUtils
import video.cache.flow.ResponseHelper
import okhttp3.Request
import okhttp3.Response
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap

class GetFileLengthChain(
    context: Context,
    lifecycle: ChainLifecycle,
    fileNameGenerator: UrlMapper
) : Chain(context, lifecycle, fileNameGenerator) {

    /**
     * Records, per writer, whether its header write succeeded. On a cache hit the header is
     * written only for writers with no entry or with an earlier write that returned false.
     */
    private val writeResponseFlag by lazy { ConcurrentHashMap<SocketDataWriter, Boolean>() }

    /**
     * refreshedUrl is the URL that finally answered, after any redirect or refresh. responseCache
     * is set only when the answer came from a ranged GET, and it still holds the open response.
     */
    data class HeadRequestResult(
        val refreshedUrl: String,
        val mime: String?,
        val contentLength: Int,
        val responseCache: ResponseCache?
    )

    private fun reportStatistic(
        fileName: String,
        playUrl: String,
        code: Int,
        length: Int,
        costTime: Long,
        path: String?,
        isHeadRequest: Boolean,
        headRequestRetry: Boolean
    ) {
        /**
         * Every response is recorded when a statistic exists, but only a 200 or 206 finishes it.
         * The cache type is set only for a positive length: 2 for a HEAD sent as a retry, 0 for a
         * HEAD chosen from the start, and 1 for a GET.
         */
        StatisticManager.getStatistic(fileName)?.apply {
            recordResponse(playUrl, path, code, length, costTime)
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                if (length > 0) {
                    if (isHeadRequest && headRequestRetry) {
                        setCacheType(2)
                    } else if (isHeadRequest) {
                        setCacheType(0)
                    } else {
                        setCacheType(1)
                    }
                }
                finish()
            }
        }
    }

    private fun writeResponseToPlayer(
        params: ChainParams,
        fileName: String,
        playUrl: String,
        mime: String?,
        contentLength: Int,
        key: SocketDataWriter
    ) {
        // The info is saved under the playUrl argument before the header is written, so the
        // re-read in process can find it. A null mime is stored as an empty string.
        val lastVideoInfoBean =
            LastVideoInfoBean(fileName, contentLength, mime ?: "", playUrl)
        params.videoInfoCache.addInfoCache(context, playUrl, lastVideoInfoBean)
        val written = ResponseHelper.writeResponseHeader(key, params.flowTask, lastVideoInfoBean)
        writeResponseFlag[key] = written
        VideoCacheLog.debugLog { "$key writeResponseToPlayer $written " }
    }

    override fun process(
        params: ChainParams,
        socketDataWriter: SocketDataWriter,
        callback: FlowCallback
    ) {
        // The lifecycle is stopped for this step up front, and every exit path below releases it.
        // An interrupt seen here ends with onStart instead of onComplete and never reaches
        // nextChain.
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }
        var realUrl = params.videoUrl.playUrl ?: throw NullPointerException()
        var fileName = fileNameGenerator.map(realUrl)
        val sourceUrl = params.flowTask.sourceUrlFileName
        var targetBean = params.videoInfoCache.getInfoCache(context, fileName)
        // No cached info for the mapped file name means the length is unknown, so the network
        // probe runs; otherwise the cached mime and length are reused.
        val isFirst = targetBean == null
        VideoCacheLog.warnLog { "FileUrlRequestChain. initFirst=$isFirst , play url =$realUrl" }

        if (isFirst) {
            val headResult = fetchHeadResult(params.videoUrl, sourceUrl, params)
            // A failed probe notifies bridge 0 when it is a DispatchBridge, interrupts the chain
            // with type 2, and completes the callback without calling nextChain.
            if (headResult == null) {
                val bridge = getBridge(0) as? DispatchBridge
                bridge?.let { params.videoUrl.notifyError(it, Exception("headRequestError")) }
                interrupt(2)
                lifecycle.start(this, callback)
                lifecycle.release(this)
                callback.onComplete()
                return
            }
            // When a redirect or refresh changed the URL, the request context and the file name
            // move to the new URL, so the info is cached under it.
            if (realUrl != headResult.refreshedUrl) {
                VideoCacheLog.debugLog { "realPlayUrl changed" }
                realUrl = headResult.refreshedUrl
                params.videoUrl.updateUrl(realUrl)
                fileName = fileNameGenerator.map(realUrl)
            }
            writeResponseToPlayer(
                params,
                sourceUrl,
                fileName,
                headResult.mime,
                headResult.contentLength,
                socketDataWriter
            )
            // Reading the info back confirms it can be found. If it cannot, the step fails the
            // same way as a failed probe, but with interrupt type 1.
            targetBean = params.videoInfoCache.getInfoCache(context, fileName)
            if (targetBean == null) {
                VideoCacheLog.verboseLog { "FileUrlRequestChain no video info or no file stream." }
                val bridge = getBridge(0) as? DispatchBridge
                bridge?.let { params.videoUrl.notifyError(it, Exception("headRequestError baseInfo lost")) }
                interrupt(1)
                reportContentLength(sourceUrl, null)
                lifecycle.start(this, callback)
                lifecycle.release(this)
                callback.onComplete()
                return
            }
            // Passes the open GET response to later steps, or null after a HEAD.
            params.httpResponseCache = headResult.responseCache
        } else {
            if (writeResponseFlag[socketDataWriter] != true && targetBean != null) {
                // 尚未向播放器写入响应头时补写
                writeResponseToPlayer(
                    params,
                    sourceUrl,
                    fileName,
                    targetBean.mime,
                    targetBean.length,
                    socketDataWriter
                )
            }
        }
        // Both paths that reach here leave targetBean non-null, and its length is an Int, so
        // narrowing it back in reportContentLength loses nothing.
        reportContentLength(sourceUrl, targetBean?.length?.toLong())
        lifecycle.release(this)
        nextChain?.process(params, socketDataWriter, callback)
    }

    private fun fetchHeadResult(
        urlRequest: RequestContext,
        sourceUrl: String,
        params: ChainParams
    ): HeadRequestResult? {
        var url = urlRequest.playUrl ?: throw NullPointerException()
        val beginTime = System.currentTimeMillis()
        // The probe starts as a HEAD when CacheFlags.isLocalOnly is set, and a positive offset
        // also forces a HEAD below.
        var headRequest = CacheFlags.isLocalOnly
        var headRequestRetry = false
        val flowTask = params.flowTask
        val hasPreLoadConfig = flowTask.hasPreLoadConfig()
        // Without a preload config the probe uses the player's requested offset; with one it reads
        // from 0.
        val offset = if (hasPreLoadConfig) 0L else flowTask.httpGetRequest.offset
        // 未指定预加载长度时，最多请求 1572864 字节 (1.5MB)
        val expectLength =
            if (hasPreLoadConfig && flowTask.httpGetRequest.length > 0) {
                // 指定了结束的时候
                flowTask.httpGetRequest.length
            } else {
                1572864L
            }
        if (offset > 0L) {
            headRequest = true
        }
        // times is never reset, while maxRetryTimes may be lowered, so the limit counts every
        // attempt so far. A limit of 1 set after the first attempt (times 0) allows a second
        // attempt, but set after the third (times 2) it ends the loop. needRetry carries over
        // between attempts unless a branch sets it to false.
        var times = 0
        var maxRetryTimes = 5
        var needRetry = false

        do {
            val requestBuilder = buildRequest(url, headRequest, offset, expectLength)
            VideoCacheLog.warnLog { "openNewConnection url:$url headRequest:$headRequest" }
            var ins: Response? = null
            var headRequestError: Throwable? = null
            // Cleared only when a ResponseCache takes over the open response, so the finally block
            // closes every other response.
            var needClose = true
            try {
                val request = requestBuilder.build()
                val call = FileDownloadHttpClient.newCall(request)
                ins = call.execute()
                val responseCode = ins.code
                // Measured from beginTime, so the cost includes all earlier attempts.
                val costTime = System.currentTimeMillis() - beginTime
                // Labels the attempt for statistics. For example, offset 0 with expectLength
                // 1572864 gives h:0-1572863.
                val path = if (headRequest) "head" else "h:${offset}-${(expectLength - 1)}"
                reportStatistic(
                    sourceUrl,
                    url,
                    responseCode,
                    ResponseHelper.getContentLength(ins, headRequest),
                    costTime,
                    path,
                    headRequest,
                    headRequestRetry
                )
                VideoCacheLog.warnLog { "Get File Stream.ResponseCode:$responseCode" }
                when (responseCode) {
                    HttpURLConnection.HTTP_OK,
                    HttpURLConnection.HTTP_PARTIAL -> {
                        val mime = ins.header("Content-Type")
                        val contentLength =
                            ResponseHelper.getContentLength(ins, headRequest)
                        // A GET that reports zero length is retried once as a HEAD, which the
                        // statistics then count as a retry.
                        if (contentLength == 0 && !headRequest) {
                            VideoCacheLog.warnLog { "head request retry: ${ins.header("Content-Range")}" }
                            headRequest = true
                            headRequestRetry = true
                            needRetry = true
                            maxRetryTimes = 1
                        } else {
                            val responseCache = if (headRequest) {
                                null
                            } else {
                                // Keeps the call and response open for reuse, with the length
                                // capped at the reported content length. For example, expectLength
                                // 1572864 and contentLength 1000 give 1000.
                                ResponseCache(
                                    call,
                                    ins,
                                    offset,
                                    expectLength.coerceAtMost(contentLength.toLong())
                                )
                            }
                            needClose = responseCache == null
                            return HeadRequestResult(url, mime, contentLength, responseCache)
                        }
                    }
                    HttpURLConnection.HTTP_MOVED_TEMP -> {
                        // 按 HttpMovedRetryStrategy 的序号选择重定向处理方式
                        when (VideoProxyManager.getOrCreateCache(context).retryStrategy.ordinal) {
                            0 -> {
                                url = url.replace("http://", "https://")
                                needRetry = true
                                maxRetryTimes = 2
                            }
                            1 -> {
                                // When the Location header is missing, the 302 is not retried.
                                ins.header("Location")?.let {
                                    url = it
                                    needRetry = true
                                } ?: run { needRetry = false }
                            }
                            else -> {
                            }
                        }
                    }
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        // A 403 asks bridge 0 for a fresh URL and retries even when none comes
                        // back, with the limit set to 3.
                        getRefreshedUrl(urlRequest)?.let {
                            url = it
                        }
                        needRetry = true
                        maxRetryTimes = 3
                    }
                    // A 416 on a GET falls back to one HEAD retry. A 416 on a HEAD leaves
                    // needRetry as it was.
                    416 -> {
                        if (!headRequest) {
                            headRequest = true
                            headRequestRetry = true
                            needRetry = true
                            maxRetryTimes = 1
                        }
                    }
                    else -> {
                    }
                }
            } catch (t: Throwable) {
                headRequestError = t
            } finally {
                if (ins != null && needClose) {
                    IoUtils.closeQuietly(ins)
                }
            }
            // Any throwable from building or executing the call, or from handling its response, is
            // logged and reported, then retried with the limit set to 2.
            headRequestError?.let {
                VideoCacheLog.exceptionLog { it }
                reportError(sourceUrl, it)
                needRetry = true
                maxRetryTimes = 2
            }
            if (!needRetry) {
                break
            }
        } while (times++ < maxRetryTimes)
        return null
    }

    private fun buildRequest(
        url: String,
        headRequest: Boolean,
        offset: Long,
        expectLength: Long
    ): Request.Builder {
        val realRequest = Request.Builder().url(url)
        if (headRequest) {
            realRequest.head()
        } else {
            // The range end is inclusive, so it is expectLength - 1.
            val rangeParams = "bytes=$offset-" + (expectLength - 1)
            realRequest.get()
            realRequest.header("Range", rangeParams)
        }
        return realRequest
    }

    private fun getRefreshedUrl(urlRequest: RequestContext): String? {
        // Returns null when no bridge is stored at index 0. A bridge of another type makes the
        // cast throw, and the request loop treats that as an error.
        return getBridge(0)?.let {
            urlRequest.refreshUrl(it as DispatchBridge)
        }
    }

    /**
     * 上报异常
     */
    private fun reportError(
        fileName: String,
        headReqError: Throwable
    ) {
        val record = StatisticManager.getStatistic(fileName)
        // Socket timeouts are also counted by CacheMonitor, whether or not a statistic exists.
        if (headReqError is SocketTimeoutException) {
            CacheMonitor.onSocketTimeout()
        }
        record?.recordError(0, headReqError.toString())
    }

    /**
     * 上报视频大小
     */
    private fun reportContentLength(
        fileName: String,
        size: Long?
    ) {
        if (null == size) {
            return
        }
        val record = StatisticManager.getStatistic(fileName)
        record?.setContentLength(size.toInt())
    }

    override fun chainName(): String {
        return "GetFileLengthChain"
    }
}
