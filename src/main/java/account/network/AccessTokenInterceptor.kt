package account.network

import account.api.MeltaZa
import l.d0 as Response
import l.x.a as Chain
import l.x as Interceptor

class AccessTokenInterceptor : Interceptor {
    override fun a(chain: Chain): Response {
        var accessToken = MeltaZa.getAccessToken()
        val skipAccessToken = chain.request().d("Skip-Access-Token")
        // Skip-Access-Token wins: the marker is removed and no token is added. Otherwise the SDK
        // token is added only when the request has no Access-Token of its own.
        val request = when {
            !skipAccessToken.isNullOrEmpty() -> chain.request().removeHeader("Skip-Access-Token")
            else -> {
                if (chain.request().d("Access-Token").isNullOrEmpty() && !accessToken.isNullOrEmpty()) {
                    chain.request().addHeader2("Access-Token", accessToken)
                } else {
                    null
                }
            }
        }

        // A null here means nothing changed, so the original request proceeds.
        return chain.a(request ?: chain.request())
    }
}
