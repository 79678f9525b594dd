/*
 * Signs each outgoing request by adding sig, sigVersion and sigTime, as returned by
 * SigEntity.generatorSig for the API path and the request's parameter values. Non-empty form
 * bodies are rebuilt with the three fields appended, and bodiless requests get them as query
 * parameters. Multipart, empty-form or other bodies pass unchanged, and a non-empty Skip_Sig
 * header is stripped and skips signing. Any Access-Token header is signed too, so the result
 * depends on whether AccessTokenInterceptor has already run.
 */
package account.network

import android.net.Uri

import account.api.MeltaZa
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication
import com.renvozo.secret.SigEntity

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response

class SignInterceptor : Interceptor {
    companion object {
        fun generateSig(request: Request, valuesArr: Array<String>): SigEntity? {
            val path = Uri.parse(request.url.toString()).encodedPath!!
            val api = path.substring(1)
            MeltaZaLog.log("signRequest $api")
            var values = valuesArr
            val accessToken = request.header("Access-Token")
            // 有 Access-Token 时，将其放在签名参数最前面
            if (!accessToken.isNullOrEmpty()) {
                // Token t with values [a, b] gives [t, a, b].
                val tmp = arrayOf(accessToken)
                values = tmp + values
            }

            return if (MeltaZa.isSigWithApplication()) {
                SigEntity.generatorSig(
                    api,
                    values,
                    "YOUR_SIG_APP_ID",
                    BaseApplication.getApplication()
                )
            } else {
                SigEntity.generatorSig(api, values, "YOUR_SIG_APP_ID")
            }
        }
    }

    override fun intercept(chain: Chain): Response {
        val request = chain.request()

        val skipSig = request.header("Skip_Sig")

        if (!skipSig.isNullOrEmpty()) {
            return chain.proceed(request.removeHeader("Skip_Sig"))
        }

        return when (val body = request.body) {
            is MultipartBody -> chain.proceed(request)
            is FormBody -> if (body.size > 0) {
                chain.proceed(signFormBody(request))
            } else {
                chain.proceed(request)
            }

            null -> chain.proceed(signUrlParams(chain))
            else -> chain.proceed(request)
        }
    }

    fun newBuilder(request: Request): Request.Builder {
        return request.newBuilder()
    }

    fun signFormBody(request: Request): Request {
        val formBuilder = FormBody.Builder()
        val formBody = request.body as FormBody
        // Only values are signed, in body order; names are copied into the new form but not
        // signed.
        val signParams = Array(formBody.size) { "" }

        for (i in 0 until formBody.size) {
            formBuilder.add(formBody.name(i), formBody.value(i))
            signParams[i] = formBody.value(i)
        }
        // A null result sends the rebuilt form without signature fields.
        generateSig(request, signParams)?.let {
            formBuilder.add("sig", it.sig)
            formBuilder.add("sigVersion", it.sigVersion)
            formBuilder.add("sigTime", it.sigTime)
        }

        return newBuilder(request).method(request.method, formBuilder.build()).build()
    }

    fun signUrlParams(chain: Chain): Request {

        val keySet = chain.request().url.queryParameterNames

        if (keySet.isNullOrEmpty()) {
            return chain.request()
        }

        val signParams = Array(keySet.size) { "" }
        var i = 0
        val u = chain.request().url
        // Repeated names collapse and queryParameter returns the first value, so ?a=1&a=2&b=3
        // signs [1, 3]; a bare ?flag signs an empty string.
        for (key in keySet) {
            signParams[i++] = u.queryParameter(key) ?: ""
        }

        // The signature fields go after the existing query, which is kept as it is.
        val builder = Uri.parse(chain.request().url.toString()).buildUpon()
        generateSig(chain.request(), signParams)?.let {
            builder.appendQueryParameter("sig", it.sig)
            builder.appendQueryParameter("sigVersion", it.sigVersion)
            builder.appendQueryParameter("sigTime", it.sigTime)
        }
        //创建新的HttpUrl
        return newBuilder(chain.request()).url(builder.build().toString()).build()
    }

}
