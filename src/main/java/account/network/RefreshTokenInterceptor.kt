/*
 * Adds OAuth token refresh to each OkHttp call: before forwarding a request it renews the stored
 * tokens whenever both an access and a refresh token are present, then inspects the JSON reply
 * and, for certain error codes, refreshes again and resends the request. A static one-permit
 * semaphore serialises both refresh phases across all instances, while the forwarded request
 * itself runs outside it. refreshToken posts a signed form through the rest of the chain and saves
 * or drops the stored tokens; isTokenExpired peeks at the body without consuming it. Both notify
 * account listeners through postTokenInvalid.
 */
package account.network

import account.event.AccountLiveEvent
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import app.account.ui.AccountOfflineChecker
import app.account.ui.AccountTokenStore
import app.account.ui.GsonUtil
import app.account.ui.UserStore
import account.api.MeltaZa
import account.signing.ApiRequests
import com.google.gson.reflect.TypeToken
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaLoginConnectBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaRefreshTokenBean
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.open.AccountLogReport.Field
import com.renvozo.library.account.open.AccountLogReport.Level
import com.renvozo.library.account.open.AccountLogReport.Sense
import com.renvozo.library.account.util.MeltaZaLog
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.Semaphore
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

open class RefreshTokenInterceptor : Interceptor {
    /**
     * URL of the last request forwarded by this instance; only used to give context in the
     * parse-failure report of isTokenExpired.
     */
    private var currentUrl: String? = null

    /**
     * The semaphore lives in the companion, so one permit is shared by every interceptor instance,
     * including those in separate clients built by createService.
     */
    companion object {
        /**
         * 同一时间只允许一个刷新 access token
         */
        private val requestSemaphore = Semaphore(1)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Tokens are stored per client id, so this key selects which saved bean is loaded.
        val tokenKey = MeltaZa.getClientId()
        // Blocks until no other thread is refreshing, so the token loaded below is never read
        // mid-refresh.
        requestSemaphore.acquire()
        var rawRequest = chain.request()
        // Any non-empty value turns the marker header on; the header is removed so it is never
        // sent to the server.
        val ignoreToken = !rawRequest.header("Ignore_Access_Token").isNullOrEmpty()
        if (ignoreToken) {
            rawRequest = chain.request().removeHeader("Ignore_Access_Token")
        }

        var response: Response
        try {
            val oauthBean = AccountTokenStore.load(tokenKey)
            // Proactive refresh before every request whenever both tokens are stored; its returned
            // token is ignored because the new bean has already been saved.
            if (AccountTokenStore.hasAccessToken(oauthBean) && AccountTokenStore.hasRefreshToken(oauthBean)) {
                MeltaZaLog.debug("RefreshTokenInterceptor1")
                refreshToken(chain, oauthBean)
            }
        } finally {
            // Released before proceeding so that ordinary requests run concurrently and only the
            // refresh steps are serialised.
            requestSemaphore.release()
        }
        response = chain.proceed(rawRequest)
        currentUrl = rawRequest.url.toString()
        // Example: a JSON reply carrying code 10110 with both tokens stored triggers a refresh; if
        // it returns a non-empty token the original request is sent once more.
        if (isTokenExpired(response)) {
            try {
                requestSemaphore.acquire()
                MeltaZaLog.debug("RefreshTokenInterceptor semaphore.acquire()")
                // Reloaded under the semaphore because another thread may have refreshed or
                // removed the tokens after the first response arrived.
                val oauthBean = AccountTokenStore.load(tokenKey)
                if (!oauthBean.access_token.isNullOrEmpty() || ignoreToken) {
                    var tokenFetchSuccess = false
                    if (AccountTokenStore.hasAccessToken(oauthBean) && AccountTokenStore.hasRefreshToken(oauthBean)) {
                        MeltaZaLog.debug("RefreshTokenInterceptor2")
                        val updatedAccessToken = refreshToken(chain, oauthBean)
                        tokenFetchSuccess = !updatedAccessToken.isNullOrEmpty()
                    }
                    if (tokenFetchSuccess) {
                        // The first response is closed before proceeding again so its connection
                        // and body are released.
                        response.close()
                        response = chain.proceed(rawRequest)
                    } else if (ignoreToken) {
                        response.close()
                        // Fallback for marked requests when no new token was obtained: resent once
                        // with an extra header instead of giving up.
                        response = chain.proceed(
                            rawRequest.addHeader(
                                "Skip-Access-Token",
                                "ignore-Access"
                            )
                        )
                    }
                }
            } finally {
                MeltaZaLog.debug("RefreshTokenInterceptor semaphore.release()")
                requestSemaphore.release()
            }
        }
        return response
    }

    @CallSuper
    @Synchronized
    @Throws(IOException::class)
    open fun refreshToken(
        chain: Interceptor.Chain,
        oldOauthBean: MeltaZaLoginSuccessBean
    ): String? {
        // Stays null unless the server reports success, so callers read null or empty as a failed
        // refresh.
        var accessToken: String? = null
        val url: String = MeltaZa.getServerUrl() + ApiRequests.refreshTokenPath
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        // The refresh request also passes through the interceptors after this one in the chain,
        // which is why it carries these marker headers.
        requestBuilder.addHeader("Skip_Sig", "skip")
        requestBuilder.addHeader("Access-Token", oldOauthBean.access_token)
        //基础参数表单添加
        val paramsMap = ApiRequests.getCommonParams()
        paramsMap["refresh_token"] = oldOauthBean.refresh_token
        paramsMap["from_sdk"] = "1"
        val bodyBuilder = FormBody.Builder()
        for ((key, value) in paramsMap) {
            bodyBuilder.add(key, value)
        }
        requestBuilder.post(bodyBuilder.build())

        //生成SIG，生成签名前的FORM表单不包含签名，所以需要在生成后，补到表单里
        val req = requestBuilder.build()
        val values = paramsMap.values
        val entity = SignInterceptor.generateSig(req, values.toTypedArray())
        if (entity != null) {
            bodyBuilder.add("sig", entity.sig)
            bodyBuilder.add("sigVersion", entity.sigVersion)
            bodyBuilder.add("sigTime", entity.sigTime)
        }
        requestBuilder.post(bodyBuilder.build())
        val newResponse = chain.proceed(requestBuilder.build())
        val resultStr = newResponse.body?.string()

        MeltaZaLog.debug("refreshToken")

        // A missing body or unparsable JSON falls back to an empty result with a new MetaBean
        // instead of throwing.
        val accountApi = try {
            GsonUtil.fromJsonType<AccountApiResult<MeltaZaRefreshTokenBean.ResponseBean>>(resultStr, RefreshResultToken().type)
        } catch (e: java.lang.Exception) {
            AccountApiResult<MeltaZaRefreshTokenBean.ResponseBean>(AccountApiResult.MetaBean())
        }

        if (accountApi.isSuccess) {
            // On success, data must be non-null or the !! throws; the new bean is built only from
            // the response, replacing every stored field.
            val newOauth = MeltaZaLoginSuccessBean().also {
                accountApi.data!!.let { data ->
                    it.access_token = data.access_token
                    it.expires_at = data.expires_at
                    it.refresh_token = data.refresh_token
                    it.refresh_expires_at = data.refresh_expires_at
                    it.refresh_time = data.refresh_time
                    it.webview_token = data.webviewToken
                }
            }
            AccountTokenStore.save(newOauth, MeltaZa.getClientId())
            accountApi.data?.let { accessToken = it.access_token }
            // Called even on success, because listeners still hold the previous token.
            postTokenInvalid()

        } else {
            val meta = accountApi.meta
            // Codes 10109 and 10111 delete the stored tokens and notify listeners; 10112 is only
            // reported with the old bean and last error; any other code changes nothing.
            when (meta.code) {
                10109 -> {
                    AccountTokenStore.remove(MeltaZa.getClientId()); postTokenInvalid() }

                10111 -> { AccountTokenStore.remove(MeltaZa.getClientId()); postTokenInvalid() }

                10112 -> AccountLogReport.report(
                    Level.E, Sense.REFRESH_TOKEN, Field.ERROR_INFO,
                    "refresh_token", "$oldOauthBean, ${AccountLogReport.convert2String(MeltaZa.lastError)}"
                )
            }
        }
        // Closed after the body string has been read, since the response is not returned to
        // anyone.
        newResponse.close()

        MeltaZaLog.debug("RefreshTokenInterceptor refreshToken ")
        return accessToken
    }


    /**
     * Returns true for codes 10109, 10111 and 10110 in a JSON reply, and false for non-JSON
     * replies, bodyless replies or any other code.
     */
    @Throws(IOException::class)
    open fun isTokenExpired(response: Response): Boolean {
        //判断响应的类型
        val contentType = response.header("Content-Type")
        //只有json类型的数据才需要进行Token过期判断处理
        if (contentType != null && contentType.contains("application/json")) {
            val responseBody = response.body?.source() ?: return false
            //这里是判断是否有压缩
            responseBody.request(Long.MAX_VALUE)
            var buffer: Buffer = responseBody.buffer
            val encoding = response.headers["Content-Encoding"]
            if ("gzip".equals(encoding, ignoreCase = true)) {
                // Gzip replies are inflated from a clone into a fresh buffer; other encodings are
                // read as-is with the platform default charset.
                val gzippedResponseBody = GzipSource(buffer.clone())
                gzippedResponseBody.use {
                    buffer = Buffer().apply { writeAll(it) }
                }
            }
            val content = buffer.clone().readString(Charset.defaultCharset())
            val resultToken = try {
                GsonUtil.fromJsonType<AccountApiResult<*>>(content, ObjectResultToken().type)
            } catch (e: Exception) {
                AccountLogReport.report(Level.E, Sense.REFRESH_TOKEN, Field.ERROR_INFO, "isTokenExpired",
                    "content : $content, currentUrl : $currentUrl")
                null
            }

            val code: Int? = resultToken?.meta?.code
            // A parse failure leaves code null, so the reply counts as neither expired nor needing
            // logout.
            val needLogout = code == 10109 || code == 10111

            if (needLogout) {
                //需要重新登录的情况下，记录当前用户并移除token
                val currentUid = MeltaZa.getUid()
                // Without a current uid nothing is removed or posted, but the method still returns
                // true for these codes.
                if (!currentUid.isNullOrEmpty()) {
                    UserStore.loadUser()?.let { AccountOfflineChecker.setPendingUid(it.id.toString()) }
                    AccountTokenStore.remove(MeltaZa.getClientId())
                    postTokenInvalid()
                }
            }
            return needLogout || code == 10110 // 10110表示access token过期
        }
        return false
    }

    /**
     * The token that the account listeners were handed is no longer the stored one (renewed or
     * dropped): event 11 (AccountEventListener.onTokenInvalid), set on the main thread so that a
     * login event posted meanwhile is not overwritten.
     */
    private fun postTokenInvalid() {
        // LiveData.setValue must run on the main thread, so the update is posted to the main
        // looper.
        Handler(Looper.getMainLooper()).post { MeltaZa.getEventLiveData().setValue(AccountLiveEvent(11, Any())) }
    }

    /**
     * Gson needs these subclasses to capture the full generic result type at runtime.
     */
    class RefreshResultToken : TypeToken<AccountApiResult<MeltaZaRefreshTokenBean.ResponseBean>>()
    class ObjectResultToken : TypeToken<AccountApiResult<Any>>()
}
