/*
 * Applies the encryption plan from packRequest to outgoing OkHttp requests. intercept copies the
 * body bytes and headers, asks packRequest for an EncryptResult, and either rebuilds the request
 * from it or sends the original unchanged; nothing is encrypted until init has set initialized.
 */
package http.encrypt

import android.util.Log
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class EncryptInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestOriginal = chain.request()
        if (debugLog) {
            Log.d("HttpEnc", "encrypt start ${requestOriginal.url}")
        }
        if (!initialized) {
            if (debugLog) {
                Log.d("HttpEnc", "do not intercept before initialized")
            }
            return chain.proceed(requestOriginal)
        }
        // packRequest always adds X-Cipher-Suite to a rewritten request, so its presence means the
        // request was already encrypted, e.g. by a second copy of this interceptor.
        if (requestOriginal.header("X-Cipher-Suite") != null) {
            if (debugLog) {
                Log.d("HttpEnc", "filter duplicates interceptor")
            }
            return chain.proceed(requestOriginal)
        }
        val url = requestOriginal.url
        val body = readBody(requestOriginal)
        val headers = extractHeaders(requestOriginal.headers)
        val result = packRequest(
            requestOriginal.method,
            url.toString(),
            body,
            headers
        )

        // A null result means the URL has no encrypt path or an encryption step failed.
        val request = if (result != null) {
            buildEncryptedRequest(requestOriginal, result)
        } else {
            requestOriginal
        }
        return chain.proceed(request)
    }

    fun buildEncryptedRequest(request: Request, result: EncryptResult): Request {
        val builder: Request.Builder = request.newBuilder()

        val query = result.query
        if (query != null) {
            // The whole query is replaced: "/p?a=1" with query "Q" becomes "/p?Q"; if that string
            // does not parse, the old URL stays.
            val httpUrl = (stripQuery(request.url.toString()) + "?" + query).toHttpUrlOrNull()
            if (httpUrl != null) {
                builder.url(httpUrl)
            }
        }

        val body = result.body
        if (body != null) {
            // The body is swapped only when the original request had one, keeping its content
            // type.
            request.body?.let {
                builder.method(request.method, body.toRequestBody(it.contentType()))
            }
        }

        result.headersParam.forEach {
            builder.header(it.key, it.value)
        }
        return builder.build()
    }
}
