/*
 * Turns a JSON request from the web page into a native OkHttp call and sends the outcome back to
 * the page. execute registers a RequestCallback, which parses the JSON into RequestParams and
 * hands it to request. request builds a fresh client and request, runs the call on an IO
 * coroutine, wraps the response or the error together with its timings in ResponseData, and
 * evaluates a WebViewResult that carries a Meta status. The companion's cookie jar is a single
 * in-memory store shared by every instance in the process.
 */
package com.renvozo.webview.protocol.proxy

import android.app.Activity
import android.net.Uri
import request.sign.SigningInterceptor
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import webview.protocol.upload.ContinuationCallback
import proxy.RequestRewriteInterceptor
import proxy.TimingEventListener
import app.webview.js.BaseScript
import app.webview.media.GsonUtil
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.util.HashMap
import java.util.concurrent.TimeUnit

internal class RequestProxyProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocolUri: Uri,
) : BaseScript(activity, commonWebView, protocolUri) {

    companion object {
        // memory cache cookie
        private val cookieJar: CookieJar = object : CookieJar {
            // Lives only in memory and is lost with the process; the @Synchronized methods
            // serialize access to it.
            private val cookiesCache = ArrayList<Cookie>()

            @Synchronized
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // A cookie replaces a stored one when name, path, domain and hostOnly all match;
                // if several stored entries match, only the last is removed.
                for (cookie in cookies) {
                    var oldCookie: Cookie? = null
                    for (i in 0 until cookiesCache.size) {
                        val cache = cookiesCache[i]
                        if (cookie.name == cache.name
                            && cookie.path == cache.path
                            && cookie.domain == cache.domain
                            && cookie.hostOnly == cache.hostOnly
                        ) {
                            oldCookie = cache
                        }
                    }
                    if (oldCookie != null) {
                        cookiesCache.remove(oldCookie)
                    }
                    // An already-expired cookie is never stored, so a response that sends one with
                    // a past expiry deletes the stored copy and adds nothing.
                    if (cookie.expiresAt > System.currentTimeMillis()) {
                        cookiesCache.add(cookie)
                    }
                }
            }

            @Synchronized
            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                val result = ArrayList<Cookie>()
                // Matching is delegated to Cookie.matches; expired entries are not pruned here.
                for (cookie in cookiesCache) {
                    if (cookie.matches(url)) {
                        result.add(cookie)
                    }
                }
                return result
            }
        }
    }

    override fun isNeedProcessInterval(): Boolean = false

    /**
     * Filled by Gson from the page's JSON; absent keys keep these defaults, so a bare {"url": ...}
     * becomes a GET with a 10000 ms timeout.
     */
    class RequestParams : UnProguard {

        @SerializedName("url")
        var url = ""

        @SerializedName("header")
        var headers: Map<String, String>? = null

        @SerializedName("data")
        var data: Map<String, JsonElement>? = null

        @SerializedName("timeout")
        var timeout: Long = 10000

        @SerializedName("method")
        var method = "GET"

        @SerializedName("responseType")
        var responseType: String? = null

        @SerializedName("verifyFields")
        var verifyFields: Array<String>? = null

        /**
         * True unless some header value is exactly "application/x-www-form-urlencoded"; a value
         * with a charset suffix, or null headers, still yields true.
         */
        val json: Boolean
            get() = headers?.containsValue("application/x-www-form-urlencoded") != true

    }

    /**
     * Serialized by Gson for the page; every field tolerates a null response, which is what the
     * failure paths pass.
     */
    private class ResponseData(response: Response?, responseType: String?, profile: TimingEventListener.TimingRecord) {

        @SerializedName("profile")
        private val timingRecord: TimingEventListener.TimingRecord = profile

        @SerializedName("data")
        private var dataShadow: Any? = if ("arrayBuffer" == responseType) response?.body?.bytes() else response?.body?.string()

        @SerializedName("statusCode")
        private var codeShadow = response?.code

        @SerializedName("header")
        private var headers: Map<String, String>? = null

        @SerializedName("cookies")
        private var cookies: List<String>? = null

        /**
         * The header name is compared exactly, so only "Set-Cookie" goes into cookies, in order;
         * other repeated header names keep only their last value in the map.
         */
        init {
            val headers2 = response?.headers
            if (null != headers2) {
                val headerSize = headers2.size
                val headers = HashMap<String, String>()
                val cookies = ArrayList<String>()
                for (i in 0 until headerSize) {
                    if ("Set-Cookie" == headers2.name(i)) {
                        cookies.add(headers2.value(i))
                    } else {
                        headers[headers2.name(i)] = headers2.value(i)
                    }
                }
                this.headers = headers
                this.cookies = cookies
            } else {
                this.cookies = null
                this.headers = null
            }
        }
    }

    /**
     * The Gnum-Token header is added only when the listener returns a non-empty token; otherwise
     * the request passes through unchanged.
     */
    private fun tokenInterceptor(chain: Interceptor.Chain): Response {
        val gnumToken = appCommandScriptListener.getGnumToken()
        return if (gnumToken.isNullOrEmpty()) {
            chain.proceed(chain.request())
        } else {
            val request = chain.request().newBuilder().header("Gnum-Token", gnumToken).build()
            chain.proceed(request)
        }
    }

    /**
     * A new client is built per request, and the one timeout value is applied to connect, call,
     * write and read. Interceptors run in the order they are added: token, listener-supplied,
     * rewrite, then signing.
     */
    fun buildClient(source: RequestParams, commonWebView: CommonWebView): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.eventListener(TimingEventListener)
        builder.cookieJar(cookieJar)

        builder.connectTimeout(source.timeout, TimeUnit.MILLISECONDS)
        builder.callTimeout(source.timeout, TimeUnit.MILLISECONDS)
        builder.writeTimeout(source.timeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(source.timeout, TimeUnit.MILLISECONDS)

        // Requires the exact string "Gnum-Token" among verifyFields.
        if (source.verifyFields?.contains("Gnum-Token") == true) {
            builder.addInterceptor { chain -> tokenInterceptor(chain) }
        }

        for (interceptor in appCommandScriptListener.getInterceptors(source.verifyFields)) {
            builder.addInterceptor(interceptor)
        }

        val userAgentString = commonWebView.settings.userAgentString
        builder.addInterceptor(RequestRewriteInterceptor(source, userAgentString))

        builder.addInterceptor(SigningInterceptor(activity, appCommandScriptListener.getSigningKey()))

        return builder.build()
    }

    /**
     * The method comparison is case-sensitive; "get", "HEAD" or any other value matches no branch
     * and keeps OkHttp's default GET. An invalid url throws IllegalArgumentException here, outside
     * the coroutine, so RequestCallback reports it as 400.
     */
    fun buildRequest(source: RequestParams): Request {
        val builder = Request.Builder()
            .url(source.url)
        if ("GET" == source.method) {
            builder.get()
        } else if ("POST" == source.method) {
            builder.post(buildRequestBody(source))
        } else if ("PUT" == source.method) {
            builder.put(buildRequestBody(source))
        } else if ("DELETE" == source.method) {
            builder.delete(buildRequestBody(source))
        } else if ("PATCH" == source.method) {
            builder.patch(buildRequestBody(source))
        }
        return builder.build()
    }

    /**
     * The body is either the JSON text {} with no media type or an empty form; data is not written
     * into it here.
     */
    fun buildRequestBody(source: RequestParams): RequestBody {
        val emptyBody = FormBody.Builder().build()
        return if (source.json) {
            RequestBody.create(null, GsonUtil.gson.toJson(emptyMap<String, String>()))
        } else {
            emptyBody
        }
    }

    /**
     * With no WebView the call returns without any reply to the page.
     */
    private fun request(model: RequestParams) {
        val commonWebView = webView ?: return

        val client = buildClient(model, commonWebView)
        val request: Request = buildRequest(model)
        val newCall: Call = client.newCall(request)
        // The blocking work runs on Dispatchers.IO inside the view's scope, so cancelling that
        // scope cancels the suspended call.
        commonWebView.viewScope.launch(Dispatchers.IO) {
            val responseType = model.responseType
            // The catch order maps errors to statuses: 422 for IllegalArgumentException, 503 for
            // unknown host or refused connection, 408 for InterruptedIOException (socket timeouts
            // included), and 400 otherwise. Timings are attached in every case.
            val (meta, result) = try {
                val response = suspendCancellableCoroutine<Response> { continuation ->
                    newCall.enqueue(ContinuationCallback(continuation))
                }
                // The body is read here on the IO thread, before anything is handed to the page.
                val result = ResponseData(response, responseType, TimingEventListener.getTimings(newCall))
                Meta(params = model) to result
            } catch (ex: IllegalArgumentException) {
                val result = ResponseData(null, responseType, TimingEventListener.getTimings(newCall))
                Meta(422, ex.toString(), model) to result
            } catch (exception: java.net.UnknownHostException) {
                val result = ResponseData(null, responseType, TimingEventListener.getTimings(newCall))
                Meta(503, exception.toString(), model) to result
            } catch (connect: java.net.ConnectException) {
                val result = ResponseData(null, responseType, TimingEventListener.getTimings(newCall))
                Meta(503, connect.toString(), model) to result
            } catch (io: java.io.InterruptedIOException) {
                val result = ResponseData(null, responseType, TimingEventListener.getTimings(newCall))
                Meta(408, io.toString(), model) to result
            } catch (e: Exception) {
                val result = ResponseData(null, responseType, TimingEventListener.getTimings(newCall))
                Meta(400, e.toString(), model) to result
            }
            // Each path that reaches this point sends exactly one result, tagged with the handler
            // code so the page can match it to its request.
            evaluateJavascript(WebViewResult(getHandlerCode(), meta, result))
        }
    }

    /**
     * Errors thrown while building the client or request come back to the page as 400.
     */
    inner class RequestCallback(c: Class<RequestParams>) : BaseScript.ParamCallback<RequestParams>(c) {
        override fun onReceiveValue(model: RequestParams) {
            try {
                request(model)
            } catch (exception: Exception) {
                evaluateJavascript(WebViewResult(getHandlerCode(), Meta(400, exception.toString(), model)))
            }
        }

        /**
         * A parse failure returns 422 with the raw JSON in Meta, because no RequestParams exists
         * to echo back.
         */
        override fun notify(json: String) {
            try {
                val t = GsonUtil.fromJson3(json, RequestParams::class.java)
                onReceiveValue(t)
            } catch (exception: Exception) {
                evaluateJavascript(WebViewResult(getHandlerCode(), Meta(422, exception.toString(), json)))
            }
        }
    }

    /**
     * Registers the callback and reports the protocol as handled; the reply itself arrives later
     * and asynchronously.
     */
    override fun execute(): Boolean {
        requestParams1(RequestCallback(RequestParams::class.java))
        return true
    }
}
