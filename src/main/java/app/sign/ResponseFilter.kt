package app.sign

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets through only the content API's JSON answers: a successful answer of another type (a captive
 * portal's page, say) becomes an IOException, which the repository reports as a failed request.
 */
class ResponseFilter : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val type = response.body?.contentType()
        if (response.isSuccessful && type != null && type.subtype != "json") {
            response.close()
            throw IOException("unexpected response type $type from ${chain.request().url}")
        }
        return response
    }
}
