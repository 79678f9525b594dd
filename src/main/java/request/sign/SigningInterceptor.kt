/*
 * An OkHttp interceptor that signs each request before it goes on. It collects the query values,
 * the body bytes and the headers, runs the same ConfigHolder encryption step as RequestSigner, and
 * then asks RequestSigner.buildSignedHeaders for the headers. Each returned header replaces any
 * header of the same name on a copy of the request, and that copy goes to chain.proceed.
 */
package request.sign

import android.content.Context
import android.util.Log
import app.config.ConfigHolder
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp 签名拦截器。
 *
 * 对经过的请求注入由 [RequestSigner] 生成的签名头。
 *
 * @param context 用于获取 appInfo（包名、版本号等）
 * @param appId   应用 ID，用于签名计算
 */
class SigningInterceptor(
    private val context: Context,
    private val appId: String
) : Interceptor {

    /**
     * The body is read by writing it to a buffer, while the original body object still goes with
     * the rebuilt request.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestUrl = original.url
        val queryMap = urlToParamMap(requestUrl)
        val bodyBytes = readRequestBody(original)
        val headerMap = toMap(original.headers)
        val algorithm = ConfigHolder.methodName
        val cipherKey = ConfigHolder.key
        val transformation = ConfigHolder.transformation
        // With "RSA" or "AES", ConfigHolder.data is encrypted here, and buildSignedHeaders
        // encrypts it again, so one request runs this step twice. Errors are only logged.
        if ("RSA" == algorithm) {
            try {
                val instance = Cipher.getInstance(transformation)
                val spec = SecretKeySpec(cipherKey!!.toByteArray(), "RSA")
                instance.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(cipherKey.toByteArray()))
                ConfigHolder.data = instance.doFinal(ConfigHolder.data as ByteArray)
            } catch (e: Exception) {
                Log.e("Encrypt", "encrypt error", e)
            }
        } else if ("AES" == algorithm) {
            try {
                val instance = Cipher.getInstance(transformation)
                val spec = SecretKeySpec(cipherKey!!.toByteArray(), "AES")
                instance.init(Cipher.ENCRYPT_MODE, spec, IvParameterSpec(cipherKey.toByteArray()))
                ConfigHolder.data = instance.doFinal(ConfigHolder.data as ByteArray)
            } catch (e: Exception) {
                Log.e("Encrypt", "encrypt error", e)
            }
        }

        val signedHeaders = RequestSigner.buildSignedHeaders(
            context = context,
            appId = appId,
            url = requestUrl.toString(),
            queryMap = queryMap,
            headerMap = headerMap,
            body = bodyBytes
        )
        val builder = original.newBuilder()
        for ((key, value) in signedHeaders) {
            // header() replaces an existing header of the same name instead of adding a second
            // one.
            builder.header(key, value)
        }
        return chain.proceed(builder.build())
    }

}
