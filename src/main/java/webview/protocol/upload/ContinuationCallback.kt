/*
 * Adapts OkHttp's asynchronous Callback to a suspended coroutine. A response resumes the
 * continuation with that response, and a network failure resumes it by throwing the IOException.
 */
package webview.protocol.upload

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ContinuationCallback(private val continuation: CancellableContinuation<Response>) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }

}
