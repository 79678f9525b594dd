/*
 * Copies a request with one header added or removed, since OkHttp requests are immutable.
 */
package account.network

import okhttp3.Request

internal fun Request.addHeader(key: String, value: String): Request {
    return newBuilder().addHeader(key, value).build()
}

internal fun Request.removeHeader(key: String): Request {
    return newBuilder().removeHeader(key).build()
}
