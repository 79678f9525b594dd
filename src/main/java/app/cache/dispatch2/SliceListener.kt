/*
 * Callbacks that a slice download reports to: task start, progress, errors, per-slice results,
 * writes, retries and completion.
 */
package app.cache.dispatch2

import app.cache.task.FileRequest
import app.cache.task.SliceTask

abstract interface SliceListener {
    fun onTaskStart(task: SliceTask)
    fun onProgress(what: Long, pts: Long, sum: Long)
    fun onError(request: FileRequest, error: Exception, retry: Boolean)
    fun onSliceResult(task: SliceTask, start: Long, code: Int, sum: Long): Int
    fun onComplete(request: FileRequest)
    fun onWrite(request: FileRequest, start: Long, buffer: ByteArray, len: Int): Boolean
    fun onRetry(retry: Int, request: FileRequest): Boolean

    /**
     * ListenerHolder is an empty named companion object with no members.
     */
    companion object ListenerHolder
}
