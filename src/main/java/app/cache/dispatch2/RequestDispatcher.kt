/*
 * Sends each file request to a DispatchTask run through GlobalThreadUtils when the network is
 * available. Otherwise it reports an error straight to the slice listener without starting a task.
 * dispatchRequest and dispatch behave the same, and markAborted only sets the request's aborted
 * flag. Every task gets the slice listener and shutdown monitor given at construction.
 */
package app.cache.dispatch2

import android.content.Context
import app.cache.callback.ResponseCallback
import app.cache.task.DispatchTask
import app.cache.task.FileRequest
import com.renvozo.lib.videocache3.util.GlobalThreadUtils
import app.network.NetworkUtils
import video.cache.listener.Shutdownable

internal class RequestDispatcher(
    private val context: Context,
    private val fileSliceDispatch: SliceListener,
    private val stateMonitor: Shutdownable
) {

    fun dispatchRequest(fileRequest: FileRequest, callback: ResponseCallback?) {
        dispatch(fileRequest, callback)
    }

    fun markAborted(fileRequest: FileRequest) {
        fileRequest.setAborted(true)
    }

    fun dispatch(fileRequest: FileRequest, callback: ResponseCallback?) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            execute(fileRequest, callback, fileSliceDispatch, stateMonitor)
        } else {
            // retry is passed as false, so the listener gets no retry request for a missing
            // network.
            fileSliceDispatch.onError(fileRequest, Exception("error network"), false)
        }
    }

    private fun execute(
        fileRequest: FileRequest,
        callback: ResponseCallback?,
        fileSliceDispatch: SliceListener,
        stateMonitor: Shutdownable
    ) {
        val task = DispatchTask(fileSliceDispatch, fileRequest, stateMonitor, callback)
        GlobalThreadUtils.executeTask(task)
    }
}
