package http.encrypt

import android.util.Log
import java.io.IOException
import l.b0
import l.c0
import l.d0
import l.w
import l.x

class EncryptInterceptor : x {

    @Throws(IOException::class)
    override fun a(chain: x.a): d0 {
        val requestOriginal = chain.request()
        if (debugLog) {
            Log.d("HttpEnc", "encrypt start ${requestOriginal.k()}")
        }
        // Until init() sets initialized, requests go out untouched.
        if (!initialized) {
            if (debugLog) {
                Log.d("HttpEnc", "do not intercept before initialized")
            }
            return chain.a(requestOriginal)
        }
        // A request already carrying X-Cipher-Suite was packed once; it passes unchanged so
        // encryption is never applied twice.
        if (requestOriginal.d("X-Cipher-Suite") != null) {
            if (debugLog) {
                Log.d("HttpEnc", "filter duplicates interceptor")
            }
            return chain.a(requestOriginal)
        }
        val url = requestOriginal.k()
        val body = readBody(requestOriginal)
        val headers = extractHeaders(requestOriginal.e())
        val result = packRequest(
            requestOriginal.g(),
            url.toString(),
            body,
            headers
        )

        // A null result means the URL is not listed or a step failed; the original request is then
        // sent.
        val request = if (result != null) {
            buildEncryptedRequest(requestOriginal, result)
        } else {
            requestOriginal
        }
        return chain.a(request)
    }

    fun buildEncryptedRequest(request: b0, result: EncryptResult): b0 {
        val builder: b0.a = request.h()

        val query = result.query
        if (query != null) {
            // The encrypted query replaces the whole original query; the path is kept.
            val url = w.m(stripQuery(request.k().toString()) + "?" + query)
            val httpUrl = url?.k()?.c()
            if (httpUrl != null) {
                builder.p(httpUrl)
            }
        }

        val body = result.body
        // The body is replaced only when the original request has one.
        if (body != null) {
            request.a()?.let {
                builder.h(request.g(), c0.f(it.b(), body))
            }
        }

        result.headersParam.forEach {
            builder.f(it.key, it.value)
        }
        return builder.b()
    }
}
