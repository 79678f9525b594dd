/*
 * Collects the callbacks waiting on one upload, keyed by taskKey, and fans a single result out to
 * all of them. onResult, or invoke, which lets the task serve as an (Int, Long, Int, String?) ->
 * Unit, stores the result, marks the task finished and notifies each callback. Callbacks added
 * after that receive the stored result at once. taskIds mirrors the callbacks' task ids.
 */
package webview.protocol.upload

import com.renvozo.webview.protocol.network.ExternalUploadManager
import com.renvozo.webview.protocol.network.TaskCallback

/**
 * 上传任务
 *
 * @param taskKey 任务唯一标识
 * @param taskCallback 回调
 */
class UploadTask(
        /**
         * 任务唯一标识
         */
        private val taskKey: String,
        taskCallback: TaskCallback) : (Int, Long, Int, String?) -> Unit {
    /**
     * 监听者们
     */
    private val callbacks: ArrayList<TaskCallback> = arrayListOf(taskCallback)

    /**
     * 任务绑定 ids
     */
    val taskIds: ArrayList<String?> = arrayListOf(taskCallback.taskId)

    var finished: Boolean = false

    private var resultCode = 0

    private var maxProgress = 200

    private var resultTimestamp: Long = 0

    private var resultMessage: String? = null

    fun onResult(code: Int, timestamp: Long, progress: Int, message: String?) {
        // The group is removed on any non-zero code. On code 0 it is removed only when a message
        // is present, so code 0 with a null message keeps the group registered.
        if (code == 0) {
            if (message != null) {
                ExternalUploadManager.removeGroup(taskKey)
            }
        } else {
            ExternalUploadManager.removeGroup(taskKey)
        }

        resultCode = code
        resultTimestamp = timestamp
        maxProgress = progress
        resultMessage = message
        finished = true
        synchronized(this) {
            for (callback in callbacks) {
                callback.onComplete(code, timestamp, progress, message)
            }
        }
    }

    @Synchronized
    fun addCallback(uploadCallback: TaskCallback) {
        // A late callback gets the stored result replayed immediately, and is still added to the
        // list unless it is already present.
        if (finished) {
            uploadCallback.onComplete(resultCode, resultTimestamp, maxProgress, resultMessage)
        }

        if (!callbacks.contains(uploadCallback)) {
            callbacks.add(uploadCallback)
            taskIds.add(uploadCallback.taskId)
        }
    }

    @Synchronized
    fun hasNoCallbacks(): Boolean {
        return callbacks.isEmpty()
    }

    fun removeCallback(uploadCallback : TaskCallback) {
        callbacks.remove(uploadCallback)
        taskIds.remove(uploadCallback.taskId)
    }

    override fun invoke(code: Int, timestamp: Long, progress: Int, reason: String?) {
        onResult(code, timestamp, progress, reason)
    }
}
