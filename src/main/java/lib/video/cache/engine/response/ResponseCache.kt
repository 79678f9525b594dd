package lib.video.cache.engine.response

import okhttp3.Call
import okhttp3.Response

/**
 * An open ranged GET response of the length probe, handed to the link that downloads so it reads
 * the first [length] bytes from [offset] without asking again.
 */
class ResponseCache(val call: Call, val response: Response, val offset: Long, val length: Long) {
    fun close() {
        try {
            response.close()
        } catch (ignored: Throwable) {
        }
    }
}
