/*
 * Small OkHttp and Android helpers that turn a request's headers, query, body and URL path into
 * the plain forms used by the signer.
 */
package request.sign

import android.net.Uri
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okio.Buffer

/**
 * A header name that appears more than once keeps only its last value.
 */
fun toMap(headers: Headers): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val count = headers.size
    for (i in 0 until count) {
        val name = headers.name(i)
        val value = headers.value(i)
        map[name] = value
    }
    return map
}

fun urlToParamMap(url: HttpUrl): Map<String, String> {
    val map = mutableMapOf<String, String>()
    // For a repeated name, queryParameter gives the first value. A name with no value, such as
    // "?flag", returns null and is left out of the map.
    for (name in url.queryParameterNames) {
        val value = url.queryParameter(name)
        if (value != null) map[name] = value
    }
    return map
}

/**
 * Copies the body into an in-memory buffer, so the whole body is held in memory. A request without
 * a body gives null, not an empty array.
 */
fun readRequestBody(request: Request): ByteArray? {
    val bodyRequest = request.body ?: return null
    val buffer = Buffer()
    bodyRequest.writeTo(buffer)
    return buffer.readByteArray()
}


fun extractPath(urlString: String): String {
    val uri = Uri.parse(urlString)
    return uri.path?.removePrefix("/") ?: ""
}
