/*
 * Serves a byte range straight from the network to the player socket without caching it. process
 * checks for interruption and preload configs, then hands downloadSlice to
 * GlobalThreadUtils.executeTask and passes the request on to the next chain without waiting.
 * downloadSlice sends ranged GET requests, follows 302 redirects and refreshes the URL on 403
 * through the DispatchBridge stored at key 0. It then writes the response header and copies the
 * body into the SocketDataWriter chunk by chunk. Statistics for each request, chunk and failure go
 * to the StatisticManager trace keyed by the task's sourceUrlFileName.
 */
package app.cache.chain

import android.content.Context
import android.text.TextUtils
import com.renvozo.lib.videocache3.bridge.DispatchBridge
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager
import cache.flow.FlowCallback
import cache.flow.FlowTask
import cache.flow.SocketDataWriter
import app.cache.monitor.CacheMonitor
import video.player.proxy.core.request.RequestContext
import video.cache.flow.IoUtils
import video.cache.flow.ResponseHelper
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.http.FileDownloadHttpClient
import com.renvozo.lib.videocache3.statistic.StatisticManager
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import java.io.InputStream
import java.net.SocketTimeoutException
import okhttp3.Request
import okhttp3.Response

class WithoutCacheChain(context: Context, lifecycle: ChainLifecycle, fileNameGenerator: UrlMapper) : Chain(context, lifecycle, fileNameGenerator) {
    
    public override fun process(params: Chain.ChainParams, socketDataWriter: SocketDataWriter, callback: FlowCallback) {
        super.process(params, socketDataWriter, callback)
        
        lifecycle.stop(this)
        
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }

        val flowTask: FlowTask = params.flowTask
        // Preload tasks are refused here: the lifecycle is released and onStart fires with no
        // download started.
        if (flowTask.hasPreLoadConfig()) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("NoCacheFlow does not support preload")
            }
            lifecycle.release(this)
            callback.onStart()
            return
        }

        GlobalThreadUtils.executeTask(Runnable {
            val flowTask = params.flowTask
            val request = params.videoUrl
            var start: Long
            // Resumes after the data already written: with rangeStart 0 and a writer position of
            // 4096, the request starts at 4096, while a position at or below rangeStart keeps
            // rangeStart.
            if (socketDataWriter.position > flowTask.httpGetRequest.rangeStart) {
                start = socketDataWriter.position
            } else {
                start = flowTask.httpGetRequest.rangeStart
            }
            val end = flowTask.httpGetRequest.rangeEnd
            
            // A true result closes the writer and signals onStart, while false signals onComplete
            // and leaves the writer open.
            if (downloadSlice(request, start, end, flowTask, socketDataWriter)) {
                socketDataWriter.close()
                callback.onStart()
            } else {
                callback.onComplete()
            }
        })
        
        lifecycle.release(this)
        // This runs while the download may still be in progress on the task, so the next chain
        // gets the same writer and callback at the same time.
        nextChain?.process(params, socketDataWriter, callback)
    }
    
    /**
     * Returns true when any body data was streamed or no error was set, and reports an error
     * through the key-0 DispatchBridge when one was set. Each loop pass makes one request and
     * closes the response in finally, and the loop ends unless a redirect or a refresh asked for a
     * retry. With maxRetry 5 the retry check allows at most six requests in total. A redirect
     * under REPLACE_HTTPS lowers the limit to 2, which stops retrying once two or more retries
     * have been made.
     */
    private fun downloadSlice(videoUrl: RequestContext, start: Long, end: Long, flowTask: FlowTask, writer: SocketDataWriter): Boolean {
        val statTime = System.currentTimeMillis()
        var needRetry = false
        var maxRetry = 5
        var error = false
        var redirectCount = 0
        var writeSuccess = false
        // sourceUrl must be set: a null value throws here, before the try block, so the loop's
        // catch does not handle it.
        var currentUrl = videoUrl.sourceUrl!!
        var response: Response? = null
        VideoCacheLog.logDebug("nocache request slice download start $start $end $currentUrl")
        
        // retries after a redirect or a refreshed url until the data is read or the retry limit is reached
        while (true) {
            try {
                val requestBuilder = Request.Builder()
                requestBuilder.url(currentUrl)
                requestBuilder.get()
                requestBuilder.header("Range", ResponseHelper.buildRangeHeader(start, end))
                val request = requestBuilder.build()
                
                response = FileDownloadHttpClient.newCall(request).execute()

                if (response != null) {
                    val responseCode1 = response.code
                    val originUrl = flowTask.sourceUrlFileName
                    
                    recordStatistics(currentUrl, originUrl, request, response, start, end, statTime)
                    
                    // Only 200 and 206 stream data, and writeSuccess becomes true once a body
                    // stream exists, even if the copy stops early on a write failure.
                    if (responseCode1 == 200 || responseCode1 == 206) {
                        sendResponseHeader(writer, response, flowTask)

                        var inputStream: InputStream?
                        inputStream = response.body?.byteStream()
                        if (inputStream != null) {

                            val buffer = ByteArray(8192)
                            var accumulativePosition = start
                            
                            while (true) {
                                val startTime = System.currentTimeMillis()
                                val len = inputStream.read(buffer, 0, 8192)
                                val endTime = System.currentTimeMillis()
                                val durationReadFromNetwork = endTime - startTime
                                if (len == -1) {
                                    break
                                }
                                
                                // A failed socket write ends the copy, but the attempt still
                                // counts as written.
                                if (!writeChunk(writer, buffer, accumulativePosition, len)) {
                                    break
                                }
                                
                                recordProgress(flowTask.sourceUrlFileName, accumulativePosition, len, durationReadFromNetwork)
                                accumulativePosition += len.toLong()
                                
                                if (len == -1) {
                                    break
                                }
                            }
                            writeSuccess = true
                        }
                    } else if (responseCode1 == 302) {
                        // Only 302 is treated as a redirect; other 3xx codes fall to the error
                        // branch.
                        val redirectUrl = ResponseHelper.getRedirectUrl(currentUrl, response)
                        if (redirectUrl != null) {
                            needRetry = true
                            currentUrl = redirectUrl
                            if (VideoProxyManager.getRequestOptions()?.retryStrategy == HttpMovedRetryStrategy.REPLACE_HTTPS) {
                                maxRetry = 2
                            }
                        } else {
                            error = true
                        }
                    } else if (responseCode1 == 403 && (redirectCount + 1) < maxRetry) {
                        val playUrl = refreshPlayUrl(videoUrl)
                        if (playUrl != null) {
                            currentUrl = playUrl
                            needRetry = true
                        } else {
                            error = true
                        }
                    } else {
                        error = true
                    }
                }
            } catch (exception: Exception) {
                // Exceptions from the request, from recordStatistics or from the stream read are
                // logged, counted in CacheMonitor when they are socket timeouts, and mark the
                // attempt as an error.
                if (VideoCacheLog.isLoggable()) {
                    VideoCacheLog.logWarnWithThrowable("NoChacheHandle Exception", exception)
                }
                recordError(flowTask.sourceUrlFileName, start, exception)
                if (VideoCacheLog.isLoggable()) {
                    exception.printStackTrace()
                }
                error = true
            } finally {
                if (response != null) {
                    IoUtils.closeQuietly(response)
                }
            }

            // Stops after any pass that streamed data or did not ask for a retry; otherwise
            // redirectCount counts this retry against maxRetry.
            if (writeSuccess || !needRetry) {
                break
            }
            if (redirectCount++ >= maxRetry) {
                error = true
                break
            }
            needRetry = false
        }

        VideoCacheLog.logDebug("nocache request slice download complete $writeSuccess")
        // The bridge is looked up again at report time; if it is not a DispatchBridge, the error
        // is only returned and not reported.
        if (error && getBridge(0) is DispatchBridge) {
            videoUrl.notifyError(getBridge(0) as DispatchBridge, Exception("nocache download error"))
        }
        // Streaming any data counts as success even if an error was also set. Running out of
        // redirects counts as an error.
        return !error || writeSuccess
    }
    
    /**
     * 写入分片
     *
     * @param writer 代理写入
     * @param buffer 读取的buffer
     * @param position 当前写入的开始位置
     * @param len buffer的有效数据长度
     * @return 是否写入成功
     */
    private fun writeChunk(writer: SocketDataWriter, buffer: ByteArray, position: Long, len: Int): Boolean {
        var ret = true
        try {
            // Writes at the absolute stream position, then seeks past the bytes just written; any
            // exception from either call turns the result into false.
            writer.write(buffer, position, len)
            writer.seek(position + len)
        } catch (e: Exception) {
            ret = false
            if (VideoCacheLog.isLoggable()) {
                e.printStackTrace()
            }
        }
        return ret
    }

    private fun sendResponseHeader(writer: SocketDataWriter, response: Response, flowTask: FlowTask) {
        // When isWritable() is true no header is written; otherwise a header built from the
        // response's Content-Length and Content-Type is written.
        if (writer.isWritable()) {
            return
        }
        val contentLen = ResponseHelper.getContentLength(response, false)
        val contentType = response.header("Content-Type")
        val proxyUrl = flowTask.sourceUrlFileName
        val videoInfoBean = LastVideoInfoBean(flowTask.sourceUrlFileName, contentLen, contentType, proxyUrl)
        ResponseHelper.writeResponseHeader(writer, flowTask, videoInfoBean)
    }
    
    private fun refreshPlayUrl(url: RequestContext): String? {
        // Asks the RequestContext for a new URL through the key-0 bridge, and gives null when that
        // bridge is not a DispatchBridge or refreshUrl yields no URL.
        val bridge = getBridge(0)
        if (bridge is DispatchBridge) {
            val refreshUrl = url.refreshUrl(bridge)
            refreshUrl?.let {
                VideoCacheLog.logWarn("refresh new url is:$it")
                return it
            }
        }
        return null
    }

    private fun recordProgress(url: String?, position: Long, len: Int, duration: Long) {
        val trace = StatisticManager.getStatistic(url)
        trace?.apply {
            addProgress(position.toInt(), len, duration)
        }
    }

    private fun recordError(url: String?, position: Long, e: Exception) {
        // Socket timeouts are also counted in CacheMonitor before the trace records the error.
        if (e is SocketTimeoutException) {
            CacheMonitor.onSocketTimeout()
        }

        val trace = StatisticManager.getStatistic(url)
        trace?.apply {
            recordError(position.toInt(), e.toString())
        }
    }

    private fun recordStatistics(sourceUrl: String?, proxyUrl: String?, request: Request, response: Response?,
                                 start: Long, end: Long, startTime: Long) {
        val trace = StatisticManager.getStatistic(proxyUrl)
        trace?.apply {
            // Shows the range with end - 1: start 0 and end 1000 give "(0-999)".
            val range = "($start-${end - 1})"
            val contentRange = getHeaderValue("Content-Range", request, response)
            val contentType = getHeaderValue("Content-Type", request, response)
            val contentLength = getHeaderValue("Content-Length", request, response)
            val code = response?.code ?: 0

            addRequest(sourceUrl, null, start.toInt(), getHeaderValue("CDN", request, response), code,
                    System.currentTimeMillis() - startTime)
            // A missing Content-Length is recorded here as 0.
            recordResponse(sourceUrl.orEmpty(), range, code, contentLength?.toInt() ?: 0, System.currentTimeMillis() - startTime)

            if (!TextUtils.isEmpty(contentLength)) {
                // A non-numeric Content-Length throws NumberFormatException here, and the caller's
                // catch turns it into an error for the attempt. Without Content-Length, a
                // Content-Range header falls back to the length from ResponseHelper.
                setContentLength(contentLength!!.toInt())
            } else if (!TextUtils.isEmpty(contentRange) && response != null) {
                setContentLength(ResponseHelper.getContentLength(response, false))
            }

            // Only 200 and 206 call finish(), while every attempt still calls onStatus(5).
            if (code == 200 || code == 206) {
                finish()
            }

            onStatus(5)
        }
    }

    private fun getHeaderValue(headerName: String, request: Request, response: Response?): String? {
        // The request's headers are used only when response is null, which the single caller never
        // passes.
        return if (response != null) response.header(headerName) else request.header(headerName)
    }
    
    override fun chainName(): String {
        return "WithoutCacheChain"
    }
}
