/*
 * Provides file upload and video handling for a web view. Uploads go through a PuffClient that is
 * built on first use. Each running call is stored in pendingCalls under appKey plus filePath, so
 * canHandle can cancel it, and the response listener removes the entry when the upload ends. Every
 * access to that map holds this instance's monitor. Video info, thumbnails and duration each
 * create a fresh VideoEditorWrapper. trimVideo and compressVideo suspend while the editor works on
 * the IO dispatcher, return false on cancellation and release the editor in every case.
 */
package com.renvozo.webview.video.extend

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import puff.upload.PuffClient
import app.upload.service.UploadStatistics
import app.webview.callback.FileUploader
import app.webview.callback.VideoHandler
import app.webview.video.editor.VideoEditorWrapper
import app.webview.model.video.VideoInfo
import com.renvozo.puff.Puff
import com.renvozo.puff.PuffBean
import com.renvozo.puff.PuffConfig
import com.renvozo.puff.PuffFileType
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.video.CompressVideoParams
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 默认的视频能力实现
 * 这里使用了[PuffClient]上传文件
 * [getVideoInfo]等方法使用了[VideoEditorWrapper]实现
 */
open class DefaultVideoScriptListener(
    application: Application,
    test: Boolean,
    enableApm: Boolean = true
) : FileUploader, VideoHandler {

    /**
     * Built only when puff is first read, so no client exists until the first upload; test and
     * enableApm feed the builder, and both timeout values are 5000.
     */
    private val puffLazy = lazy {
        PuffConfig.Builder(application).apply {
            setBypassCache(test)
            setParallelEnabled(enableApm)
            setTimeouts(5000L, 5000L)
        }.build().run {
            PuffClient(this)
        }
    }

    private val puff: PuffClient
        get() {
            return puffLazy.value
        }

    /**
     * The key is appKey followed by filePath, e.g. "k1" and "/a.mp4" give "k1/a.mp4". A second
     * upload of the same pair replaces the earlier entry, so only the newest call can be
     * cancelled.
     */
    private val pendingCalls = HashMap<String, Puff.PuffCall>()

    /**
     * Subclasses override these to attach "bizId" and "extra" params to each upload; null adds no
     * param.
     */
    protected open val bizId: String?
        get() = null
    protected open val extra: String?
        get() = null

    override fun getVideoInfo(commonWebView: CommonWebView, src: String): VideoInfo? {
        return VideoEditorWrapper(commonWebView.context).getVideoInfo(commonWebView, src)
    }

    // 取消对应的上传任务，没有进行中的任务时返回 false
    @Synchronized
    override fun canHandle(appKey: String, filePath: String): Boolean {
        // The entry is removed before cancel, so a later onResponse for this call finds nothing
        // left to remove.
        return (pendingCalls.remove(appKey + filePath) ?: return false).run {
            cancel()
            return@run true
        }
    }

    @Synchronized
    override fun uploadFile(
        appKey: String,
        filePath: String,
        type: String,
        extension: String,
        callback: (i: Int, bytes: Long, code: Int, result: String?) -> Unit
    ) {
        // Each value is read once into a local, so the lazy getter and the overridable properties
        // are evaluated a single time per upload.
        val puff = puff
        val bizId = bizId
        val extra = extra
        val puffBean = puff.newPuffBean(appKey, filePath, PuffFileType(type, extension)).apply {
            bizId?.let { puffOption.params["bizId"] = it }
            extra?.let { puffOption.params["extra"] = it }
        }
        val puffCall = puff.newCall(puffBean)
        val puffListener = object : Puff.PuffListener {

            // Keeps the last count from onUpdate so the final callback can report it; it stays 0
            // if no update arrived.
            private var uploadedBytes = 0L

            override fun onStart(uploadStatistics: UploadStatistics?) {}

            override fun onFileComplete(puffBean: PuffBean?) {}

            override fun onUpdate(filePath: String?, uploadedBytes: Long, totalBytes: Double) {
                this.uploadedBytes = uploadedBytes
                // Progress reports use first argument 0x00, code 0 and a null result.
                callback.invoke(0x00, uploadedBytes, 0, null)
            }

            override fun onProgress(progress: Int) {}

            override fun onResponse(data: Puff.PuffResponse?, uploadStatistics: UploadStatistics?) {
                // Locks the outer instance, not the listener object, so it shares the monitor held
                // by uploadFile and canHandle.
                synchronized(this@DefaultVideoScriptListener) {
                    pendingCalls.remove(appKey + filePath)
                }
                // On failure the first argument is 0x190, and the code falls back to 0x190 when
                // data is null; the result text is then "null".
                if (null == data || !data.isSuccessful) {
                    callback.invoke(0x190, uploadedBytes, data?.statusCode ?: 0x190, data.toString())
                } else {
                    callback.invoke(0x00, uploadedBytes, data.statusCode, data.response.toString())
                }
            }
        }
        // Registered before execute, so canHandle can cancel the call as soon as it starts.
        pendingCalls[appKey + filePath] = puffCall
        puffCall.execute(puffListener)
    }

    override fun getThumbnail(commonWebView: CommonWebView, path: String): Bitmap? {
        return VideoEditorWrapper(commonWebView.context).getVideoFrame(path)
    }

    override fun getVideoDuration(context: Context, src: String): Float {
        return VideoEditorWrapper(context).getVideoDuration(src)
    }

    override suspend fun trimVideo(
        context: Context,
        src: String,
        startTime: Double,
        endTime: Double,
        savePath: String
    ): Boolean {
        val editorWrapper = VideoEditorWrapper(context)
        return try {
            // Bridges the blocking trim to a suspension. The work runs on IO, and the coroutine
            // resumes with its Boolean or rethrows its exception.
            suspendCancellableCoroutine<Boolean> { continuation ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        continuation.resume(editorWrapper.trimVideo(src, startTime, endTime, savePath))
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        } catch (e: CancellationException) {
            editorWrapper.abortEdit()
            false
        } finally {
            // Runs after success, failure or cancellation alike.
            editorWrapper.releaseEditor()
        }
    }

    override suspend fun compressVideo(
        context: Context,
        compressVideoParams: CompressVideoParams,
        savePath: String
    ): Boolean {
        // Uses the same suspend bridge as trimVideo, with an abort on cancellation and a release
        // in finally.
        val editorWrapper = VideoEditorWrapper(context)
        return try {
            suspendCancellableCoroutine { continuation ->
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        continuation.resume(editorWrapper.compressVideo(compressVideoParams, savePath))
                    } catch (e: Exception) {
                        continuation.resumeWithException(e)
                    }
                }
            }
        } catch (e: CancellationException) {
            editorWrapper.abortEdit()
            false
        } finally {
            editorWrapper.releaseEditor()
        }
    }

}
