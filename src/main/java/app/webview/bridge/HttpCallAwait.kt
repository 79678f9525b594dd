package app.webview.bridge

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Enqueues the call and suspends until it completes, resuming with the response or the failure.
 * Cancelling the caller cancels the call, and a response that comes after that is closed.
 */
suspend fun Call.awaitResponse(): Response {
    // The continuation resumes on OkHttp's callback thread, not the caller's dispatcher.
    return suspendCancellableCoroutine { continuation->
        continuation.invokeOnCancellation { cancel() }
        enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            // HTTP error statuses also arrive here; only transport failures throw. The caller owns
            // the Response and must close it.
            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response) { response.close() }
            }

        })
    }
}
