/*
 * Builds the HTTP/1.1 response header that is written back to a socket client. Also holds helpers
 * for Range request values, for reading a body length from upstream headers, and for choosing a
 * redirect target. writeResponseHeader sends a full header with Content-Length and Content-Range,
 * or hands off to writeHeaderOnly when the length is not positive. Both assemble their lines with
 * buildResponseHeader, encode them as UTF-8 and log them when logging is on. Neither writes to the
 * socket for a PreloadWriter.
 */
package video.cache.flow

import android.os.Build
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.main.VideoSocketClient
import com.renvozo.lib.videocache3.strategy.HttpMovedRetryStrategy
import okhttp3.Response
import video.cache.core.VideoCacheLog
import video.cache.core.VideoProxyManager
import cache.flow.FlowTask
import cache.flow.SocketDataWriter
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Locale

internal object ResponseHelper {
    /**
     * Returns true once a header is built. In the full-length case the writer's buffer size is set
     * to the file length even for a PreloadWriter.
     */
    @JvmStatic
    fun writeResponseHeader(
        socketDataWriter: SocketDataWriter,
        flowTask: FlowTask,
        videoInfo: LastVideoInfoBean
    ) = if (videoInfo.length <= 0) {
        //服务端没有给文件的长度，只设置头部
        writeHeaderOnly(socketDataWriter, flowTask, videoInfo)
    } else if (videoInfo.length > 0) {
        val request = flowTask.httpGetRequest
        // A partial request gets only the bytes from the offset onward: length 1000 with offset
        // 200 gives "Content-Length: 800".
        val bytes = if (request.isPartial) {
            videoInfo.length - request.offset
        } else {
            videoInfo.length.toLong()
        }
        val partial = if (request.isPartial) {
            "HTTP/1.1 206 PARTIAL CONTENT"
        } else {
            "HTTP/1.1 200 OK"
        }
        val contentLength = String.format(Locale.US, "Content-Length: %d", bytes)
        // The end is always length - 1, so offset 200 with length 1000 reads "bytes 200-999/1000".
        // The line is added to 200 responses as well.
        val range =
            String.format(
                Locale.US,
                "Content-Range: bytes %d-%d/%d",
                request.offset,
                videoInfo.length - 1,
                videoInfo.length
            )
        val mime =
            if (videoInfo.mime != null) String.format(Locale.US, "Content-Type: %s", videoInfo.mime) else ""
        val header = buildResponseHeader(partial, contentLength, range, mime)
        val headerByte =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) StandardCharsets.UTF_8 else Charset.forName("UTF-8")).run {
                header.toByteArray(this)
            }
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("cacheFlow writeResponseHeader:\n$header")
        }

        //写入文件全长
        socketDataWriter.setBufferSize(videoInfo.length)
        // A PreloadWriter receives no header bytes; every other writer gets the header, then
        // flush2.
        if (socketDataWriter !is VideoSocketClient.PreloadWriter) {
            socketDataWriter.write(headerByte, 0, headerByte.size)
            socketDataWriter.flush2()
        }
        true
    } else {
        false
    }

    /**
     * 构建http range请求的range字段, 例如 "bytes=0-500" or "bytes=200-"
     */
    fun buildRangeHeader(start: Long, end: Long) =
        StringBuilder("bytes=$start-").run {
            // When end is not greater than start, the range stays open: (0, 500) gives
            // "bytes=0-500" and (200, 0) gives "bytes=200-". Joining a one-element list just
            // yields its text.
            if (end > start) append(end)
            mutableListOf(this)
                .joinToString {
                    it.toString()
                }
        }

    /**
     * 构建响应头
     */
    fun buildResponseHeader(
        partial: String,
        contentLength: String,
        range: String,
        mime: String
    ): String {
        // Each line ends in "\n" and the header ends with a blank line; empty parts are left out.
        // Given no range and no mime, the result is the status line, "Accept-Ranges: bytes", the
        // length line and an empty line.
        return StringBuilder().apply {
            append(partial)
            append("\n")
            append("Accept-Ranges: bytes")
            append("\n")
            append(if (contentLength.isEmpty()) "" else "$contentLength\n")
            append(if (range.isNotEmpty()) "$range\n" else "")
            append(if (mime.isNotEmpty()) "$mime\n\n" else "\n\n")
        }.toString()
    }

    /**
     *服务端没有正确返回Content-Length时，尝试使用Content-Range
     */
    fun getContentLength(response: Response, chunked: Boolean) = try {
        // When chunked is true, a positive Content-Length wins; otherwise the total after "/" in
        // Content-Range is used. A non-numeric header, or any other parse failure, makes the
        // result 0.
        if (chunked) {
            val contentLength = response.header("Content-Length")?.toInt() ?: 0
            if (contentLength > 0) {
                contentLength
            } else {
                getContentRangeLength(response)
            }
        } else {
            getContentRangeLength(response)
        }
    } catch (e: Exception) {
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("fetch content length failed $e")
        }
        0
    }

    fun getContentRangeLength(response: Response) =
        response.header("Content-Range")?.let {
            // Takes the text after the last "/", so "bytes 0-99/1000" gives 1000. A missing header
            // gives 0, while a value with no "/" is parsed whole.
            it.substring(it.lastIndexOf('/') + 1).toInt()
        } ?: 0

    fun getRedirectUrl(url: String, response: Response) =
        when (VideoProxyManager.getRequestOptions()?.retryStrategy) {
            HttpMovedRetryStrategy.REPLACE_HTTPS -> {
                url.replace("http://", "https://")
            }
            HttpMovedRetryStrategy.FOLLOW_HTTP_DIRECT -> {
                response.header("Location")
            }
            else -> null
        }

    fun writeHeaderOnly(
        socketDataWriter: SocketDataWriter,
        flowTask: FlowTask,
        videoInfo: LastVideoInfoBean
    ): Boolean {
        val request = flowTask.httpGetRequest
        val mime = videoInfo.mime
        val partial = if (request.isPartial) {
            "HTTP/1.1 206 PARTIAL CONTENT"
        } else {
            "HTTP/1.1 200 OK"
        }
        // Neither a length line nor a range line is written when the server gave no length, and
        // setBufferSize is not called here.
        val contentLength = ""
        val range = ""
        val mimeParam =
            if (mime != null) String.format(Locale.US, "Content-Type: %s", mime) else ""
        val header =
            buildResponseHeader(partial, contentLength, range, mimeParam)
        val headerByte =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) StandardCharsets.UTF_8 else Charset.forName("UTF-8")).run {
                header.toByteArray(this)
            }
        if (VideoCacheLog.instance.isLoggable()) {
            VideoCacheLog.logDebug("cacheFlow writeResponseHeader:\n$header")
        }
        if (socketDataWriter !is VideoSocketClient.PreloadWriter) {
            socketDataWriter.write(headerByte, 0, headerByte.size)
            socketDataWriter.flush2()
        }
        return true
    }
}
