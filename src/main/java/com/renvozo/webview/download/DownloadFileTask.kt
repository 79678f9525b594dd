/*
 * Downloads one url into a local cache file and reports progress, success or a numeric error code
 * to every registered StatsListener. startDownload runs once per task on the IO dispatcher. When
 * no content type was given, it first sends a HEAD request to learn the type, then derives a file
 * extension from that type and names the target by hashing the url. If a finished file is already
 * there it reports that file; otherwise download streams into a ".tmp" sibling, resumes from the
 * bytes already in it, and renames it to the target only after the whole body was read. cancel may
 * be called from another thread, and the task's shared lock means it either stops the next request
 * before it starts or cancels the call already stored.
 */
package com.renvozo.webview.download

import android.webkit.MimeTypeMap
import app.io.StorageUtils
import app.io.StreamUtils
import app.download.StatsListener
import app.webview.media.FileHelper
import app.webview.media.WebViewUtils
import com.renvozo.webview.core.FileCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.util.concurrent.TimeUnit

/**
 * 下载任务
 * 实现了断点续传，已经下载过的文件只需提供[url]即可命中缓存
 * 支持取消：[cancel]
 */
class DownloadFileTask(
    private val url: String,
    private var contentType: String?,
    private val useCache: Boolean,
    timeout: Long,
    private val resumable: Boolean
) {
    /**
     * The connect, write and read limits are fixed at 2, 4 and 4 seconds, while the constructor's
     * timeout, in milliseconds, caps each whole call from start to end.
     */
    private val httpClient = OkHttpClient.Builder().let {
        it.connectTimeout(2000L, TimeUnit.MILLISECONDS)
        it.writeTimeout(4000L, TimeUnit.MILLISECONDS)
        it.readTimeout(4000L, TimeUnit.MILLISECONDS)
        it.callTimeout(timeout, TimeUnit.MILLISECONDS)
        it.build()
    }
    /**
     * This flag is guarded by the task's lock together with call: cancel sets it, and each request
     * checks it before storing its call.
     */
    private var canceled = false
    private var started = false
    /**
     * It stays -1 until a response arrives and is sent with every callback, so errors raised
     * before any reply carry -1.
     */
    private var responseCode = -1
    private val callbacks = arrayListOf<StatsListener>()
    private var call: Call? = null

    @Synchronized
    fun addCallback(callback: StatsListener) {
        callbacks += callback
    }

    @Synchronized
    fun cancel() {
        canceled = true
        call?.cancel()
    }

    /**
     * The started flag makes a second or racing call return at once, without any callback.
     */
    suspend fun startDownload() = withContext(Dispatchers.IO) {
        synchronized(this@DownloadFileTask) {
            if (started) return@withContext
            started = true
        }
        if (contentType.isNullOrEmpty()) {
            // 侦测文件类型
            if (fetchContentLength() == -1L) {
                // fetchContentLength has already reported its error. An unknown length comes back
                // as 0, not -1, so the task goes on.
                return@withContext
            }
        }
        // A generic binary type gives no usable extension, so the task refuses it with 422 before
        // touching any file.
        if (contentType.isNullOrEmpty() || contentType!!.contains("octet-stream")) {
            notifyError(422, 0, 0, "contentType Field Required for unknown type")
            return@withContext
        }
        // For example, "image/png" maps to "png"; a type the platform does not know yields null
        // and ends the task with 403.
        val suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType)
        if (suffix.isNullOrEmpty()) {
            notifyError(403, 0, 0, "System Not Support $contentType")
            return@withContext
        }
        // The same url and type always give the same name, which lets a later task find the
        // finished file or the partial .tmp file.
        val fileName = "${FileHelper.md5Base36(url)}.$suffix"
        val targetPath = FileCacheManager.getTempPath(useCache, fileName)
        // Partial data lives only in the .tmp file, so the target path exists only after a
        // complete download was renamed into place.
        val file = File("$targetPath.tmp")
        if (!resumable) {
            File(targetPath).delete()
            file.delete()
        }
        if (File(targetPath).exists()) {// 已下载
            responseCode = 200
            notifySuccess(File(targetPath).length(), targetPath)
            return@withContext
        }
        download(targetPath, file)
    }

    /**
     * This is called with the .tmp file's length as the resume point, and totalBytes starts at the
     * same value.
     */
    private fun download(targetPath: String, file: File) {
        var downloadBytes = file.length()
        var totalBytes = downloadBytes
        val request = Request.Builder().run {
            url(url)
            if (downloadBytes > 0) {
                addHeader("Range", "bytes=${downloadBytes}-")
            }
            build()
        }
        var response: Response? = null
        var output: FileOutputStream? = null
        var needRename = false
        try {
            val httpCall = httpClient.newCall(request)
            // The check and the store share cancel's lock: a cancel before this point ends the
            // task here with no callback, and a cancel after it reaches this call.
            synchronized(this) {
                if (canceled) {
                    return
                }
                call = httpCall
            }
            response = httpCall.execute()
            val body = response.body
            responseCode = response.code
            // A failed status discards the partial file, so the next attempt starts from zero.
            if (!response.isSuccessful || body == null) {
                file.delete()
                notifyError(400, downloadBytes, totalBytes, "code is $responseCode")
                return
            }
            // Available storage is compared with 1.5 times the body length divided by 1024; a
            // 2,048,000-byte body gives 3000. An unknown length is -1, which makes the threshold
            // negative.
            if (StorageUtils.getAvailableStorage() < body.contentLength() * 1.5 / 1024) {
                // 空间不够时直接报错，而不是等到下载异常
                notifyError(431, downloadBytes, totalBytes, "Storage Data Too Large")
                return
            }
            // On a ranged reply totalBytes holds the bytes on disk, so it becomes existing plus
            // remaining.
            if (responseCode != 206) {
                // A 200 reply carries the whole file, so the counts restart and the .tmp file is
                // overwritten rather than appended to. With 300 bytes on disk, a 206 of length 700
                // gives a total of 1000 and appends, while a 200 of length 1000 gives 1000 and
                // overwrites.
                downloadBytes = 0
                totalBytes = 0
            }
            totalBytes += body.contentLength()
            output = FileOutputStream(file, responseCode == 206)
            val stream = body.byteStream()
            val buffer = ByteArray(1024 * 128)
            var read = stream.read(buffer)
            while (read >= 0) {
                downloadBytes += read
                output.write(buffer, 0, read)
                read = stream.read(buffer)
                // Progress is reported after each chunk of up to 128 KB is written.
                notifyProgress(downloadBytes, totalBytes)
            }
            // This is set only after the stream reaches its end, so any exception leaves the .tmp
            // file in place for a later resume.
            needRename = true
        } catch (e: InterruptedIOException) {
            // 未下载成功时触发此回调，比如timeout设置太小
            notifyError(408, downloadBytes, totalBytes, "Download Timeout")
        } catch (e: SocketException) {
            WebViewUtils.logInfo("CommonWebView", e.toString())
            // The canceled flag separates a socket error after cancel (510) from any other network
            // error (503).
            if (canceled) {
                notifyError(510, downloadBytes, totalBytes, "task cancel")
            } else {
                notifyError(503, downloadBytes, totalBytes, "Network Error! $e")
            }
        } catch (e: Exception) {
            WebViewUtils.logInfo("CommonWebView", e.toString())
            notifyError(400, downloadBytes, totalBytes, "Download Failed! $e")
        } finally {
            // Both streams are closed before the rename below, so the file is released before it
            // is moved.
            StreamUtils.closeQuietly(output)
            StreamUtils.closeQuietly(response)
        }
        // 缓存成功
        if (needRename) {
            // For a resumed file, the reported count includes the bytes that were already on disk.
            if (file.renameTo(File(targetPath))) {
                notifySuccess(downloadBytes, targetPath)
            } else {
                file.delete()
                notifyError(400, downloadBytes, totalBytes, " Download Failed ! $file renameTo $targetPath failed")
            }
        }
    }

    /**获取长度*/
    private fun fetchContentLength(): Long {
        // The HEAD reply fills contentType with its type and subtype only, so "text/html;
        // charset=utf-8" becomes "text/html".
        var response: Response? = null
        try {
            val request = Request.Builder().run {
                url(url)
                head()
                build()
            }
            val httpCall = httpClient.newCall(request)
            synchronized(this) {
                if (canceled) {
                    return -1
                }
                call = httpCall
            }
            response = httpCall.execute()
            val body = response.body!!
            if (contentType.isNullOrEmpty()) {
                val mediaType = body.contentType()
                if (mediaType != null) {
                    contentType = "${mediaType.type}/${mediaType.subtype}"
                }
            }
            // A missing length (-1) becomes 0, so -1 is returned only after a failure has already
            // been reported.
            return maxOf(body.contentLength(), 0L)
        } catch (e: InterruptedIOException) {
            notifyError(408, 0, 0, "Download Timeout")
        } catch (e: SocketException) {
            WebViewUtils.logInfo("CommonWebView", e.toString())
            notifyError(503, 0, 0, "Network Error! $e")
        } catch (e: Exception) {
            WebViewUtils.logInfo("CommonWebView", e.toString())
            notifyError(400, 0, 0, "Download Failed! $e")
        } finally {
            response?.close()
        }

        return -1
    }

    @Synchronized
    private fun notifyError(code: Int, downloadBytes: Long, totalBytes: Long, message: String) {
        // Both terminal notifications call MTWebViewDownloadManager.cancelDownloadFile for this
        // url before reporting; progress notifications do not.
        MTWebViewDownloadManager.cancelDownloadFile(url)
        callbacks.forEach {
            it.reportDetailedEvent(code, responseCode, downloadBytes, totalBytes, message)
        }
    }

    @Synchronized
    private fun notifySuccess(downloadBytes: Long, path: String) {
        MTWebViewDownloadManager.cancelDownloadFile(url)
        callbacks.forEach {
            // The byte count is passed as both the downloaded and the total value.
            it.reportEvent(responseCode, downloadBytes, downloadBytes, path)
        }
    }

    @Synchronized
    private fun notifyProgress(downloadBytes: Long, totalBytes: Long) {
        callbacks.forEach {
            it.reportCount(responseCode, downloadBytes, totalBytes)
        }
    }
}
