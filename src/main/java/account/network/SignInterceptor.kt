package account.network

import android.net.Uri

import account.api.MeltaZa
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication
import com.renvozo.secret.SigEntity

import l.b0 as Request
import l.b0.a as RequestBuilder
import l.d0 as Response
import l.u as FormBody
import l.u.a as FormBodyBuilder
import l.z as MultipartBody
import l.x.a as Chain
import l.x as Interceptor

class SignInterceptor : Interceptor {
    companion object {
        fun generateSig(request: Request, valuesArr: Array<String>): SigEntity? {
            // encodedPath!! throws if the URL has no path. substring(1) drops the leading slash,
            // so "/users/logout.json" becomes "users/logout.json".
            val path = Uri.parse(request.k().toString()).encodedPath!!
            val api = path.substring(1)
            MeltaZaLog.log("signRequest $api")
            var values = valuesArr
            val accessToken = request.d("Access-Token")
            // 有 Access-Token 时，将其放在签名参数最前面
            if (!accessToken.isNullOrEmpty()) {
                val tmp = arrayOf(accessToken)
                // This builds a new array: token "t" with values ["a","b"] gives ["t","a","b"].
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

    override fun a(chain: Chain): Response {
        val request = chain.request()

        val skipSig = request.d("Skip_Sig")

        // Skip_Sig is removed and the request goes out unsigned.
        if (!skipSig.isNullOrEmpty()) {
            return chain.a(request.removeHeader("Skip_Sig"))
        }

        // Only a FormBody with fields, or a request with no body, gets signed. Multipart and other
        // bodies pass through unsigned.
        return when (val body = request.a()) {
            is MultipartBody -> chain.a(request)
            is FormBody -> if (body.n() > 0) {
                chain.a(signFormBody(request))
            } else {
                chain.a(request)
            }

            null -> chain.a(signUrlParams(chain))
            else -> chain.a(request)
        }
    }

    fun newBuilder(request: Request): RequestBuilder {
        return request.h()
    }

    fun signFormBody(request: Request): Request {
        val formBuilder = FormBodyBuilder()
        val formBody = request.a() as FormBody
        val signParams = Array(formBody.n()) { "" }

        for (i in 0 until formBody.n()) {
            formBuilder.a(formBody.m(i), formBody.o(i))
            signParams[i] = formBody.o(i)
        }
        // When generateSig returns null, the rebuilt body carries no sig fields but is still sent.
        generateSig(request, signParams)?.let {
            formBuilder.a("sig", it.sig)
            formBuilder.a("sigVersion", it.sigVersion)
            formBuilder.a("sigTime", it.sigTime)
        }

        return newBuilder(request).h(request.g(), formBuilder.c()).b()
    }

    fun signUrlParams(chain: Chain): Request {

        val keySet = chain.request().k().s()

        // With no query keys there is nothing to sign, so the original request is returned.
        if (keySet.isNullOrEmpty()) {
            return chain.request()
        }

        val signParams = Array(keySet.size) { "" }
        var i = 0
        val u = chain.request().k()
        for (key in keySet) {
            // A key without a value contributes "", which keeps the array filled to keySet.size.
            signParams[i++] = u.q(key) ?: ""
        }

        // Existing query parameters are kept, and the sig fields are appended after them.
        val builder = Uri.parse(chain.request().k().toString()).buildUpon()
        generateSig(chain.request(), signParams)?.let {
            builder.appendQueryParameter("sig", it.sig)
            builder.appendQueryParameter("sigVersion", it.sigVersion)
            builder.appendQueryParameter("sigTime", it.sigTime)
        }
        //创建新的HttpUrl
        return newBuilder(chain.request()).o(builder.build().toString()).b()
    }

}
