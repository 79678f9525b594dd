package app.cache.chain

import android.content.Context
import com.renvozo.lib.videocache3.bean.LastVideoInfoBean
import com.renvozo.lib.videocache3.chain.Chain
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import video.cache.core.UrlMapper
import video.cache.core.VideoCacheLog
import video.cache.flow.ResponseHelper
import cache.flow.FlowCallback
import cache.flow.FlowTask
import cache.flow.SocketDataWriter
import java.io.InputStream

class LocalSourceHandleChain(
    context: Context,
    lifecycle: ChainLifecycle,
    fileNameGenerator: UrlMapper
) :
    Chain(context, lifecycle, fileNameGenerator) {
    override fun process(
        cp: Chain.ChainParams, socketDataWriter: SocketDataWriter,
        callback: FlowCallback
    ) {
        super.process(cp, socketDataWriter, callback)
        lifecycle.stop(this)
        if (isInterrupted()) {
            lifecycle.release(this)
            callback.onStart()
            return
        }

        // Preload is not served from local sources; this path releases, signals the callback and returns.
        if (cp.flowTask.hasPreLoadConfig()) {
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logDebug("LocalSourceFlow does not support preload")
            }
            lifecycle.release(this)
            callback.onStart()
            return
        }
        // The copy runs asynchronously, so the release and nextChain call below can happen while
        // bytes are still being written.
        GlobalThreadUtils.executeTask {
            // The flow task's source URL is used as the local file name that openLocalStream
            // parses.
            val playUrl = cp.flowTask.sourceUrl
            val flowTask = cp.flowTask
            val start =
                if (socketDataWriter.position > flowTask.httpGetRequest.rangeStart) {
                    socketDataWriter.position
                } else {
                    flowTask.httpGetRequest.rangeStart
                }
            loadLocalSource(playUrl, start, flowTask, socketDataWriter)
            socketDataWriter.close()
            callback.onStart()
        }
        lifecycle.release(this)
        nextChain?.process(cp, socketDataWriter, callback)
    }

    private fun openLocalStream(localFileName: String): InputStream? {
        if (localFileName.startsWith("Local://asset/")) {
            val assetName = localFileName.substring(14)
            return context.assets.open(assetName)
        }
        if (localFileName.startsWith("Local://raw/")) {
            val assetName = localFileName.substring(12)
            return context.resources.openRawResource(assetName.toInt())
        }
        // Any other prefix gives null, which loadLocalSource logs as not available.
        return null
    }

    /**
     * 读取本地资源并输出
     */
    private fun loadLocalSource(
        localFileName: String,
        start: Long,
        flowTask: FlowTask,
        socketDataWriter: SocketDataWriter
    ) {
        VideoCacheLog.logDebug("localSource request slice load start $start $localFileName")
        var inputStream: InputStream? = null
        try {
            inputStream = openLocalStream(localFileName)
            var writeIndex: Long = 0
            // available() is taken as the total length, so a stream reporting 0 is not served at
            // all.
            if (inputStream != null && inputStream.available() > 0) {
                val length = inputStream.available()
                VideoCacheLog.logDebug("localSource available = $length")
                // Skipping before the header and the loop makes the first chunk land at offset
                // start.
                inputStream.skip(start)
                // The header carries the full length, not the bytes left after start.
                sendVideoInfo(socketDataWriter, length, flowTask)
                val buffer = ByteArray(4096 * 2)
                // writeIndex is an absolute offset. For example, with start 0 and length 10000,
                // reads of 8192 and then 1808 bring it to 10000 and the loop stops.
                writeIndex = start
                var readResult = 0
                while (writeIndex < length && inputStream.read(buffer)
                        .also {
                            readResult = it
                        } >= 0
                ) {
                    val success = writeChunk(
                        socketDataWriter, buffer, writeIndex,
                        readResult
                    )
                    if (success) {
                        writeIndex += readResult.toLong()
                    } else {
                        // A failed write ends the copy; the caller still closes the writer and
                        // signals onStart.
                        break
                    }
                }
                VideoCacheLog.logDebug("localSource read complete writeIndex=$writeIndex")
            } else {
                VideoCacheLog.logDebug("localSource not available")
            }
        } catch (e: Exception) {
            // Errors are logged only when logging is on; the finally block closes the stream on
            // every path.
            if (VideoCacheLog.isLoggable()) {
                VideoCacheLog.logError("localSource request", e)
            }
        } finally {
            try {
                inputStream?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    private fun writeChunk(
        socketDataWriter: SocketDataWriter,
        buffer: ByteArray,
        writeIndex: Long,
        readResult: Int
    ): Boolean {
        try {
            // Each chunk is written at its absolute offset, and the writer is then moved past it;
            // any exception turns into false.
            socketDataWriter.write(buffer, writeIndex, readResult)
            socketDataWriter.seek(writeIndex + readResult)
        } catch (e: Exception) {
            if (VideoCacheLog.isLoggable()) {
                e.printStackTrace()
            }
            return false
        }
        return true
    }

    private fun sendVideoInfo(
        socketDataWriter: SocketDataWriter,
        length: Int,
        flowTask: FlowTask
    ) {
        // The header is written only when isWritable() returns false.
        if (socketDataWriter.isWritable()) {
            return
        }
        ResponseHelper.writeResponseHeader(
            socketDataWriter,
            flowTask,
            LastVideoInfoBean(
                flowTask.sourceUrlFileName,
                length,
                "*/*",
                flowTask.sourceUrlFileName
            )
        )
    }

    override fun chainName(): String {
        return "LocalSourceHandleChain"
    }
}
