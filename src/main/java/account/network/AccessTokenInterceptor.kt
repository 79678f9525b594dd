/*
 * Adds the stored access token as an Access-Token header to requests that lack one, unless a
 * non-empty Skip-Access-Token header is present, which is then removed instead.
 */
package account.network

import account.api.MeltaZa
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response

class AccessTokenInterceptor : Interceptor {
    override fun intercept(chain: Chain): Response {
        var accessToken = MeltaZa.getAccessToken()
        val skipAccessToken = chain.request().header("Skip-Access-Token")
        val request = when {
            !skipAccessToken.isNullOrEmpty() -> chain.request().removeHeader("Skip-Access-Token")
            else -> {
                if (chain.request().header("Access-Token").isNullOrEmpty() && !accessToken.isNullOrEmpty()) {
                    chain.request().addHeader("Access-Token", accessToken)
                } else {
                    null
                }
            }
        }

        // Null means nothing changed, so the original request proceeds.
        return chain.proceed(request ?: chain.request())
    }
}
