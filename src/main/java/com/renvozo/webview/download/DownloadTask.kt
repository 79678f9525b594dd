/*
 * Downloads a url on a background coroutine, saves the result to shared external storage, and
 * reports to every callback either code 0 with the final path or code 500 with a message. The
 * partial body is kept in a temp file named from the url's hash, so a later task for the same url
 * resumes it with a Range header. Once the body is fully written, the temp file goes to
 * moveToExternalStorage, and its returned path or null decides the result.
 */
package com.renvozo.webview.download

import android.content.Context
import android.os.Environment
import app.io.StreamUtils
import app.webview.callback.WebViewRegistry
import app.webview.media.FileHelper
import app.webview.media.moveToExternalStorage
import app.webview.media.WebViewUtils
import com.renvozo.webview.core.FileCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream

class DownloadTask(val context: Context, private val url: String, private val okHttpClient: OkHttpClient) {

    /**
     * The same url always gives the same temp path, which is what allows a later task to resume
     * the file.
     */
    private val tempPath = FileCacheManager.createTempPath(null, "${FileHelper.md5Base36(url)}.tmp")

    private val callbacks = arrayListOf<(code: Int, errMsg: String, path: String) -> Unit>()

    @Synchronized
    fun addCallback(callback: (code: Int, errMsg: String, path: String) -> Unit) {
        callbacks += callback
    }

    private fun notifyResult(code: Int, errMsg: String, path: String) {
        // The lock is held only to read each callback, not while it runs: the manager's callback
        // takes the manager's lock, under which another caller adds its callback here. A callback
        // added meanwhile is called too.
        var index = 0
        while (true) {
            val callback = synchronized(this) { callbacks.getOrNull(index++) } ?: break
            callback(code, errMsg, path)
        }
    }

    fun startDownload() {
        // This returns at once; the work runs on GlobalScope, so it is tied to no caller's
        // lifetime and has no cancel.
        GlobalScope.launch(Dispatchers.IO) {
            var output: FileOutputStream? = null
            val file = File(tempPath)
            val request = Request.Builder().let {
                it.url(url)
                // The header is sent even for an empty temp file, as "bytes=0-", which asks for
                // the whole body.
                it.addHeader("Range", "bytes=${file.length()}-")
                it.build()
            }

            var response: Response
            try {
                response = okHttpClient.newCall(request).execute()
            } catch (e: Exception) {
                notifyResult(500, e.toString(), "")
                WebViewUtils.logInfo("CommonWebView", e.toString())
                return@launch
            }

            val mimeType: String
            val sandboxImageName: String
            try {
                val body = response.body
                if (!response.isSuccessful || body == null) {
                    File(tempPath).delete()
                    notifyResult(500, "code : ${response.code}", "")
                    return@launch
                }
                // The raw header value, parameters included, is passed on, and a missing header is
                // treated as an mp4 video.
                mimeType = response.header("Content-Type") ?: "video/mp4"
                sandboxImageName = WebViewRegistry.commandListener.getFilePath(context, url, mimeType)
                val saveFile = File(Environment.getExternalStorageDirectory(), sandboxImageName)
                // A file already saved is reported as success without reading the body, and the
                // finally block still closes the response.
                if (saveFile.exists()) {
                    notifyResult(0, "", saveFile.path)
                    return@launch
                }
                //断点续传
                output = FileOutputStream(tempPath, response.code == 206)
                val stream = body.byteStream()
                if (stream == null) {
                    notifyResult(500, "code : byteStream is null", "")
                    return@launch
                }
                // The body is copied in 8 KB chunks until read returns -1.
                val buff = ByteArray(1024 * 8)
                var len = stream.read(buff)
                while (len >= 0) {
                    output.write(buff, 0, len)
                    len = stream.read(buff)
                }
            } catch (e: Exception) {
                notifyResult(500, e.toString(), "")
                WebViewUtils.logInfo("CommonWebView", e.toString())
                return@launch
            } finally {
                StreamUtils.closeQuietly(output)
                StreamUtils.closeQuietly(response)
            }
            // This runs only after the finally block has closed both streams, so the temp file is
            // complete when it is moved.
            val result = file.moveToExternalStorage(context, sandboxImageName, mimeType)
            if (result != null) {
                notifyResult(0, "", result)
            } else {
                notifyResult(500, "save fail", "")
            }
        }
    }
}
