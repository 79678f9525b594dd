/*
 * Downloads files, images and videos over the network for a web view. File and video downloads are
 * shared per url through two maps, so a second request for a url that is already registered adds
 * its callback to the existing task instead of starting another. Image saves run on an IO
 * coroutine, write the response body through saveStream and report a code, a message and a path to
 * the caller's block.
 */
package com.renvozo.webview.download

import android.content.Context
import app.download.StatsListener
import app.io.StreamUtils
import app.webview.callback.WebViewRegistry
import app.webview.media.saveStream
import app.webview.media.WebViewUtils
import com.renvozo.webview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * 下载工具类
 */
object MTWebViewDownloadManager {

    /**
     * Video tasks by url; guarded by this object's monitor, which both the synchronized method and
     * the completion callback lock.
     */
    private val downloadTasks: HashMap<String, DownloadTask> = HashMap()
    /**
     * File tasks by url; guarded by synchronizing on the map itself.
     */
    private var downloadFileTasks: HashMap<String, DownloadFileTask> = HashMap()

    /**
     * The image save path uses this client directly, and each video task receives it.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(2000, TimeUnit.MILLISECONDS)
        .readTimeout(4000, TimeUnit.MILLISECONDS)
        .writeTimeout(4000, TimeUnit.MILLISECONDS)
        .build()

    fun cancelDownloadFile(src: String): Boolean {
        // Removing the entry lets the next downloadFile for this url build a new task; returns
        // false when none was registered. The task is cancelled outside the map's lock, which a
        // finishing task takes while holding its own.
        val task = synchronized(downloadFileTasks) { downloadFileTasks.remove(src) }
        task?.cancel()
        return task != null
    }

    suspend fun downloadFile(
        url: String,
        contentType: String?,
        useCache: Boolean,
        timeout: Long,
        resumable: Boolean,
        callback: StatsListener
    ) {
        // The lookup and insert share one lock, so concurrent callers for one url get the same
        // task; later callers' contentType, useCache, timeout and resumable are ignored.
        val task = synchronized(downloadFileTasks) {
            downloadFileTasks[url] ?: DownloadFileTask(
                url,
                contentType,
                useCache,
                timeout,
                resumable
            ).also {
                downloadFileTasks[url] = it
            }
        }
        task.addCallback(callback)

        task.startDownload()
    }

    fun downloadFromNetwork(
        context: Context, url: String
    ) {
        // Shows the toast and discards the result.
        downloadFromNetwork(context, url, true) { _, _, _ ->
        }
    }

    fun downloadFromNetwork(
        context: Context, url: String, showToast: Boolean, block: (code: Int, des: String, filePath: String) -> Unit
    ) {
        val applicationContext = context.applicationContext
        // The block is called on this IO thread, not the main thread.
        GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            var response: Response? = null
            try {

                val request = Request.Builder().url(url).build()
                response = okHttpClient.newCall(request).execute()
                val body = response.body
                if (response.isSuccessful && body != null) {
                    // Falls back to image/jpeg when the header is missing; the value picks both
                    // the relative path and how saveStream writes.
                    val mimeType = response.header("Content-Type") ?: "image/jpeg"
                    val inputStream = body.byteStream()

                    val relativePath = WebViewRegistry.commandListener.getImageFilePath(
                        applicationContext, url, mimeType
                    )

                    val filePath = inputStream.saveStream(applicationContext, relativePath, mimeType
                    )

                    // Code 500 with empty strings means nothing was saved; code 0 carries the
                    // saved path.
                    if (filePath.isNullOrEmpty()) {
                        block(500, "", "")
                        return@launch
                    }
                    if (showToast) {
                        // 提示图片保存位置
                        withContext(Dispatchers.Main) {
                            WebViewUtils.openUrl(applicationContext.getString(R.string.meitu_webview_pic_save_at) + " " + relativePath)
                        }
                    }
                    block(0, "", filePath)
                } else {
                    // For example, an HTTP 404 reports block(500, "code : 404", "").
                    block(500, "code : " + response.code, "")
                }

            } catch (exception: Exception) {
                WebViewUtils.logInfo("CommonWebView", exception.toString())
                block(500, exception.toString(), "")
            } finally {
                // Runs on every exit, including the early return above.
                StreamUtils.closeQuietly(response)
            }
        }

    }

    @Synchronized
    fun downloadVideoFromNetwork(
        context: Context,
        url: String,
        block: (i: Int, msg: String, path: String) -> Unit
    ) {
        val task = downloadTasks[url]
        if (task == null) {
            val newTask = DownloadTask(context.applicationContext, url, okHttpClient)
            // Only the first caller's block goes through this wrapper, which removes the map entry
            // before forwarding, so a later request for the url starts a new task.
            newTask.addCallback { i, msg, path ->
                synchronized(this@MTWebViewDownloadManager) {
                    downloadTasks.remove(url)
                }
                block(i, msg, path)
            }
            downloadTasks[url] = newTask
            newTask.startDownload()
        } else {
            // A caller arriving while the task is still registered only adds its block.
            task.addCallback(block)
        }
    }
}
