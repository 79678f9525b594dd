/*
 * Helpers for taking a request apart: URL without query, raw encoded query, a flat header map and
 * the body bytes.
 */
@file:JvmName("RequestUtils")

package http.encrypt

import android.net.Uri
import okhttp3.Headers
import okhttp3.Request
import okio.Buffer

fun stripQuery(url: String): String {
    val index = url.indexOf('?')
    // A '?' at index 0 is not stripped, while "/p?a=1" becomes "/p".
    return if (index > 0) {
        url.substring(0, index)
    } else {
        url
    }
}

fun getEncodedQuery(url: String): String? {
    val uri = Uri.parse(url)
    return uri.encodedQuery
}

fun extractHeaders(headers: Headers): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val size = headers.size
    for (i in 0 until size) {
        // Repeated header names keep only the last value.
        map[headers.name(i)] = headers.value(i)
    }
    return map
}

fun readBody(request: Request): ByteArray? {
    return request.body?.let {
        val buffer = Buffer()
        // The entire body is copied into memory.
        it.writeTo(buffer)
        buffer.readByteArray()
    }
}
