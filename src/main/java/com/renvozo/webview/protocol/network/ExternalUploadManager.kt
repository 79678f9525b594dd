/*
 * Runs file uploads so that every request with the same params.key shares one UploadTask, while
 * each request keeps its own TaskCallback under a task id. startUpload registers the callback and
 * joins a running upload for that key, or starts one through the file upload handler.
 * observeFileUpload attaches a listener that turns progress reports into result maps. cancelTask
 * detaches one callback, and removeGroup moves a key's callbacks into an LRU cache so they can
 * still be looked up. Each public method is synchronized on the object, so all three maps change
 * under one lock.
 */
package com.renvozo.webview.protocol.network

import android.util.LruCache
import app.webview.bridge.Meta
import webview.protocol.upload.UploadTask
import app.webview.callback.WebViewRegistry
import java.io.File
import java.util.UUID

object ExternalUploadManager {

    private val uploadersByKey = HashMap<String, UploadTask>()
    private val callbacksByTaskId = HashMap<String, TaskCallback>()
    /**
     * Holds callbacks whose group was removed, so late observers still find them; it keeps at most
     * 100 entries and evicts the least recently used.
     */
    private val callbackCache = LruCache<String, TaskCallback>(100)

    @Synchronized
    fun cancelTask(model: UploadFileParams): Boolean {
        // Also clears the cache so a cancelled task cannot be observed later.
        callbackCache.remove(model.taskId)
        // Returns false when the task id has no active callback.
        val uploadCallback = callbacksByTaskId.remove(model.taskId) ?: return false
        uploadCallback.finish()
        val params = uploadCallback.params
        // The callback is already finished here, so the result is true even when no uploader
        // exists for the key.
        val uploader = uploadersByKey[params.key] ?: return true
        uploader.removeCallback(uploadCallback)
        // The shared upload is dropped from the map only after its last callback leaves.
        if (uploader.hasNoCallbacks()) {
            uploadersByKey.remove(params.key)
            WebViewRegistry.fileUploadHandler.canHandle(params.appKey, params.filePath)
        }
        return true
    }

    @Synchronized
    @Throws(Exception::class)
    fun startUpload(uploadFileParams: UploadFileParams) {
        // A known task id reuses its callback; otherwise the passed params get a fresh UUID
        // taskId, replacing any id the caller supplied.
        val uploadCallback = callbacksByTaskId[uploadFileParams.taskId] ?: run {
            val taskId = UUID.randomUUID().toString()
            uploadFileParams.taskId = taskId
            TaskCallback(uploadFileParams).also {
                callbacksByTaskId[uploadFileParams.taskId] = it
            }
        }
        // A second request with the same key only adds its callback, so no second upload starts.
        uploadersByKey[uploadFileParams.key]?.let {
            it.addCallback(uploadCallback)
        } ?: run {
            val uploadTask = UploadTask(uploadFileParams.key, uploadCallback)
            WebViewRegistry.fileUploadHandler.uploadFile(
                appKey = uploadFileParams.appKey,
                filePath = uploadFileParams.filePath,
                type = uploadFileParams.type,
                extension = uploadFileParams.extension,
                callback = uploadTask,
            )
            uploadersByKey[uploadFileParams.key] = uploadTask
        }
    }

    @Synchronized
    fun observeFileUpload(
        uploadFileParams: UploadFileParams,
        function: (Meta, Any) -> Boolean
    ) {
        // True only for an active task, false when the task is found only in the cache.
        val isDuplicate = callbacksByTaskId[uploadFileParams.taskId] != null
        val uploadCallback = callbacksByTaskId[uploadFileParams.taskId] ?: callbackCache[uploadFileParams.taskId]
        uploadCallback ?: run {
            // An unknown task id gets code 404 and an empty map, and no listener is added.
            function(Meta(404, "Task Not Found", uploadFileParams), emptyMap<String, Any>())
            return
        }
        // The size is read once; File.length() gives 0 for a missing file, which makes progress 0.
        val totalSize = File(uploadCallback.params.filePath).length()
        uploadCallback.addListener(isDuplicate) { code, uploadSize, statusCode, data ->
            val progress = if (totalSize > 0) (uploadSize * 100 / totalSize) else 0L
            val map = when (code) {
                0 -> {
                    // Only a code-0 report that carries data adds statusCode and data.
                    if (data != null) {
                        mapOf(
                            "progress" to progress,
                            "totalBytesSent" to uploadSize,
                            "totalBytesExpectedToSend" to totalSize,
                            "statusCode" to statusCode,
                            "data" to data
                        )
                    } else {
                        mapOf(
                            "progress" to progress,
                            "totalBytesSent" to uploadSize,
                            "totalBytesExpectedToSend" to totalSize
                        )
                    }
                }
                else -> {
                    mapOf(
                        "progress" to progress,
                        "totalBytesSent" to uploadSize,
                        "totalBytesExpectedToSend" to totalSize
                    )
                }
            }
            // The message is "success" for code 0, "Abort Upload Task" for 510, and otherwise the
            // data value.
            function(
                Meta(
                    code,
                    if (code == 0) "success" else if (code == 510) "Abort Upload Task" else data,
                    uploadFileParams
                ), map
            )
        }
    }

    @Synchronized
    fun removeGroup(key: String) {
        // An unknown key does nothing; the callbacks of a known key move from the active map into
        // the cache.
        uploadersByKey.remove(key)?.taskIds?.forEach {
            val uploadCallback = callbacksByTaskId.remove(it) ?: return@forEach
            callbackCache.put(it, uploadCallback)
        } ?: return
    }
}
