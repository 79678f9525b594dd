/*
 * Builds and runs one form or query request on the calling thread, leaving parameter sources,
 * signing, headers and result delivery to subclasses. Both request paths merge base, common and
 * signature parameters, resolve the URL from the current API environment, check connectivity,
 * execute through OkHttp, feed the hit_ab_code header into AB testing and close the response in
 * finally. agencyRequest hands the parsed body to a CommandCallback, while request unwraps a typed
 * payload and routes it to onSuccess or onError. Failures are also reported through PointReporter
 * with the path, a caller flag and the elapsed time.
 */
package com.renvozo.library.talnenix.core.api

import android.util.SparseBooleanArray
import androidx.annotation.WorkerThread
import ab.testing.ABTesting
import app.subscription.bridge.config.AppConfig
import log.core.Logger2
import log.core.PointReporter
import net.garrobex.HttpClients
import app.sdk.lib.subscription.core.util.NetworkUtil
import app.billing.model.AgentData
import app.billing.model.GetConfigAllData
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions.ApiEnvironment
import com.renvozo.library.talnenix.ac.ACValue
import com.renvozo.library.talnenix.core.gson.GsonUtils.safeParse
import com.renvozo.library.talnenix.core.net.MTSubscriptionServerException
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.io.IOException
import java.lang.ref.WeakReference

abstract class BaseFormUrlEncodedRequest(
    val apiPath: String
) {

    companion object {
        private val MEDIA_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded".toMediaType()
    }

    /**
     * An empty map from this makes both request methods stop before any network work.
     */
    @Throws(IOException::class, JSONException::class)
    abstract fun getCommonParams(): Map<String, String>
    abstract fun createBaseParams(): HashMap<String, String>
    /**
     * Receives the merged base and common parameters; its entries are then added over them, so a
     * signature key replaces any same-named parameter.
     */
    abstract fun signParams(mapParam: Map<String, String>): HashMap<String, String>
    abstract fun addHeaders(requestBuilder: Request.Builder)

    /**
     * Adds every entry as a form field and switches the builder to POST, with FormBody encoding
     * names and values as application/x-www-form-urlencoded. Fields follow the map's iteration
     * order, which for a HashMap is unspecified.
     */
    @Throws(IOException::class)
    open fun attachFormBody(
        requestBuilder: Request.Builder,
        map: Map<String, String>
    ) {
        val formBodyBuilder = FormBody.Builder()
        for (entry in map.entries) {
            formBodyBuilder.add(entry.key, entry.value)
        }
        requestBuilder.post(formBodyBuilder.build())
    }

    /**
     * Any throwable from ACValue yields an empty base, so buildUrl then returns the bare apiPath.
     */
    fun getBaseUrl2(envType: Int): String {
        return try {
            ACValue.getBaseUrl(envType)
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * An apiPath containing "http" anywhere is treated as a full URL and used as it is. Otherwise
     * the base for the current environment is prepended; under ONLINE, for example, the base comes
     * from getBaseUrl2(0), and the two strings are joined as they are, with no slash added or
     * removed.
     */
    fun buildUrl(): String {
        if (apiPath.contains("http")) {
            return apiPath
        }
        val apiEnvironment: ApiEnvironment = AppConfig.currentApiEnvironment()
        return when (apiEnvironment) {
            ApiEnvironment.PRE -> getBaseUrl2(1).toString() + apiPath
            ApiEnvironment.BETA -> getBaseUrl2(2).toString() + apiPath
            ApiEnvironment.ONLINE -> getBaseUrl2(0).toString() + apiPath
            ApiEnvironment.DEV -> getBaseUrl2(3).toString() + apiPath
        }
    }

    /**
     * Hands the parsed body to a CommandCallback as AgentData. Failure paths report an empty
     * string, code 0 and null headers. A non-200 status reports its real code and headers, then
     * throws into the catch, which reports the failure without calling the callback again.
     */
    @WorkerThread
    fun agencyRequest(callback: TalneNix.CommandCallback, isPost: Boolean) {
        // response lives outside the try so finally can close it, and timeCallStart times the
        // whole method for the catch report.
        var response: Response? = null
        val requestBuilder = Request.Builder()
        val timeCallStart = System.currentTimeMillis()
        var params: HashMap<String, String>
        try {
            val commonParams: Map<String, String> = getCommonParams()
            // An empty common map reports an empty AgentData without reaching the network or
            // PointReporter.
            if (commonParams.isEmpty()) {
                callback.onResult(AgentData("", 0, null))
                return
            }
            // The order matters: common parameters override base ones on equal keys, and signing
            // sees that merged map before its own entries are added.
            params = createBaseParams()
            params.putAll(commonParams)
            val paramsSigned: HashMap<String, String> = signParams(params)
            params.putAll(paramsSigned)
            //POST请求
            if (isPost) {
                requestBuilder.url(buildUrl())
                requestBuilder.build()
                attachFormBody(requestBuilder, params)
            } else {
                //GET请求
                val httpUrl: HttpUrl? = buildUrl().toHttpUrlOrNull()
                // Every merged parameter, signature entries included, becomes a query parameter
                // that addQueryParameter percent-encodes.
                val httpUrlBuilder: HttpUrl.Builder? = httpUrl?.newBuilder()
                // 添加查询参数
                for (entry in params.entries) {
                    httpUrlBuilder?.addQueryParameter(entry.key, entry.value)
                }
                requestBuilder.url(httpUrlBuilder.toString())
                requestBuilder.get()
                requestBuilder.build()
            }
            //添加头部
            addHeaders(requestBuilder)
            // Connectivity is checked only after the request is fully built, so an offline device
            // still runs parameter creation, signing and headers.
            val networkAvailable: Boolean =
                NetworkUtil.isNetworkAvailable(
                    AppConfig.currentContext()
                )
            if (!networkAvailable) {
                callback.onResult(AgentData("", 0, null))
                return
            }
            val startTime: Long = System.currentTimeMillis()
            response = HttpClients.getDefaultClient()
                .newCall(requestBuilder.build()).execute()

            // The AB header is applied before the status check, so even a non-200 response can
            // update AB switches, and a malformed code throws into the catch.
            setIsInABTesting(response.header("hit_ab_code"))
            val timeCostMs: Long = System.currentTimeMillis() - startTime
            val httpCode: Int = response.code
            // sub_data joins every parameter as key=value separated by a comma and a space, for
            // example a=1, b=2.
            if (httpCode != 200) {
                val tResultData: HashMap<String, String> = HashMap()
                tResultData["path"] = apiPath
                tResultData["caller"] = "1"
                tResultData["duration_time"] = timeCostMs.toString()
                tResultData["msg"] = response.toString()
                tResultData["sub_data"] = params.entries.joinToString(", ") {
                    it.key + "=" + it.value
                }
                PointReporter.report(tResultData, "4")
                callback.onResult(AgentData("", httpCode, response.headers))
                throw MTSubscriptionServerException(httpCode, response)
            }
            val responseBody: ResponseBody? = response.body
            // The body text is parsed to a generic object; if safeParse returns null, the !!
            // throws and the catch delivers an empty AgentData instead.
            if (responseBody != null) {
                val agentData = AgentData(
                    safeParse(
                        responseBody.string(),
                        Any::class.java
                    )!!, httpCode, response.headers
                )
                callback.onResult(agentData)
            }
        } catch (e1: Exception) {
            val tResultData: HashMap<String, String> = HashMap()
            tResultData["path"] = apiPath
            tResultData["caller"] = "1"
            tResultData["duration_time"] = (System.currentTimeMillis() - timeCallStart).toString()
            tResultData["msg"] = e1.message.toString()
            PointReporter.report(tResultData, "4")
            if (e1 !is MTSubscriptionServerException) {
                callback.onResult(AgentData("", 0, null))
            }
        } finally {
            // Closing in finally releases the connection on every path; after an early return the
            // response is still null and is skipped.
            closeQuietly(response)
        }
    }

    /**
     * Null entries are skipped, and an IOException from one close is printed without stopping the
     * rest; other exception types still propagate.
     */
    fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Typed request whose results go to onSuccess or onError with both the weak and the direct
     * callback. Codes used here are 10003 for empty parameters or any exception, 30404 for no
     * network and 10005 for a null body or a payload that parses to null. A server-side error
     * passes its own error_code.
     */
    @WorkerThread
    fun <T : Any?> request(
        callbackReferences: WeakReference<TalneNix.ResultCallback<T>>?,
        callback: TalneNix.ResultCallback<T>?,
        dataType: Class<T>,
        isPost: Boolean,
        isNeedSign: Boolean
    ) {
        // timeCostMs stays 0 for errors raised before the call executes, and the catch always
        // passes 0.
        var response: Response? = null
        val requestBuilder = Request.Builder()
        var timeCostMs = 0L
        val timeCallStart = System.currentTimeMillis()
        var params: HashMap<String, String>
        var listData: T
        try {
            val commonParams: Map<String, String> = getCommonParams()
            if (commonParams.isEmpty()) {
                onError(
                    HashMap(),
                    "10003",
                    "参数不合法",
                    callbackReferences,
                    callback,
                    timeCostMs
                )
                return
            }
            //存储基本参数
            params = createBaseParams()
            // 添加公共参数
            params.putAll(commonParams)
            val paramsSigned: HashMap<String, String> = signParams(params)
            // 添加签名参数
            params.putAll(paramsSigned)
            //POST请求
            if (isPost) {
                requestBuilder.url(buildUrl())
                requestBuilder.build()
                attachFormBody(requestBuilder, params)
            } else {
                //GET请求
                // 1.获取 HttpUrl.Builder
                val httpUrl: HttpUrl? = buildUrl().toHttpUrlOrNull()
                val httpUrlBuilder: HttpUrl.Builder? = httpUrl?.newBuilder()
                // 添加查询参数
                for (entry in params.entries) {
                    httpUrlBuilder?.addQueryParameter(entry.key, entry.value)
                }
                // 设置完整的 URL
                requestBuilder.url(httpUrlBuilder.toString())
                requestBuilder.get()
                requestBuilder.build()
            }
            //添加头部
            addHeaders(requestBuilder)
            // 发起请求
            if (!NetworkUtil.isNetworkAvailable(AppConfig.currentContext())) {
                onError(
                    HashMap(),
                    "30404",
                    "network_not_work",
                    callbackReferences,
                    callback,
                    timeCostMs
                )
                return
            }
            val startTime: Long = System.currentTimeMillis()
            //验证客户端签名
            var call = HttpClients.getDefaultClient()
                .newCall(requestBuilder.build())
            // Only one call is executed: with isNeedSign, the signed client's call replaces the
            // default one before execute.
            if (isNeedSign) {
                call = HttpClients.getSignedClient().newCall(requestBuilder.build())
            }
            response = call.execute()
            // This duration covers only the network round trip, while the catch report measures
            // from the start of the method.
            timeCostMs = System.currentTimeMillis() - startTime
            setIsInABTesting(response.header("hit_ab_code"))
            val httpCode: Int = response.code
            // caller is "0" here but "1" in the catch, so a non-200 status is reported twice with
            // different flags, and the thrown exception then reaches onError as 10003 with empty
            // params.
            if (httpCode != 200) {
                val tResultData: HashMap<String, String> = HashMap()
                tResultData["path"] = apiPath
                tResultData["caller"] = "0"
                tResultData["duration_time"] = timeCostMs.toString()
                tResultData["msg"] = response.toString()
                tResultData["sub_data"] = params.entries.joinToString(", ") {
                    it.key + "=" + it.value
                }
                PointReporter.report(tResultData, "4")
                throw MTSubscriptionServerException(httpCode, response)
            }
            val responseBody: ResponseBody? = response.body
            // The body is read once into result, which consumes the stream, so everything below
            // works only with this string.
            val result = responseBody?.string()
            if (responseBody == null) {
                onError(
                    params,
                    "10005",
                    "responseBody is null",
                    callbackReferences,
                    callback,
                    timeCostMs
                )
            } else {
                Logger2.debug("response", "url:" + apiPath + " \n params:" + params + " \n response:" + result)
                // A body that is not JSON, or that lacks an integer code, throws JSONException and
                // ends as 10003 in the catch.
                val responseJSONObject = JSONObject(result)
                //判断error
                val errorCode = responseJSONObject.getInt("code")
                // Any nonzero code is treated as a business error; error_code and message must
                // both be present, otherwise the lookup throws into the catch.
                if (errorCode != 0) {
                    val error_code: String =
                        responseJSONObject.getString("error_code")
                    val message: String =
                        responseJSONObject.getString("message")
                    onError(
                        params,
                        error_code,
                        message,
                        callbackReferences,
                        callback,
                        timeCostMs
                    )
                } else {
                    // 请求成功时，解析数据类型，判断是是否包含Data
                    listData = if (result != null && responseJSONObject.has("data") &&
                        !GetConfigAllData::class.java.isAssignableFrom(dataType)
                    ) {
                        //判断是是否包含Data 是的话就解析Data 返回
                        val data: String = responseJSONObject.getString("data")
                        // Chosen whenever the body has a top-level "data" key, unless
                        // dataType is a GetConfigAllData, which always parses the whole body.
                        safeParse(data, dataType) as T
                    } else {
                        //否则解析整个 Body 返回
                        safeParse(result, dataType) as T
                    }
                    // The check rejects only null, since every non-null value is an Any; on
                    // success the raw body text goes to onSuccess alongside the parsed value.
                    if (listData is Any) {
                        onSuccess(
                            params,
                            listData,
                            callbackReferences,
                            callback,
                            timeCostMs,
                            result
                        )
                    } else {
                        onError(
                            params,
                            "10005",
                            "data is null",
                            callbackReferences,
                            callback,
                            timeCostMs
                        )
                    }
                }
            }
        } catch (e1: Exception) {
            // Catches everything thrown above, including the server exception, JSON errors and
            // malformed AB codes; the message uses toString, so it includes the exception class
            // name.
            val tResultData: HashMap<String, String> = HashMap()
            tResultData["path"] = apiPath
            tResultData["caller"] = "1"
            tResultData["duration_time"] = (System.currentTimeMillis() - timeCallStart).toString()
            tResultData["msg"] = e1.message.toString()
            PointReporter.report(tResultData, "4")
            onError(
                HashMap<String, String>(),
                "10003",
                e1.toString(),
                callbackReferences,
                callback,
                0L
            )
        } finally {
            closeQuietly(response)
        }
    }

    /**
     * Receives both the weak and the direct callback plus the raw body text, and the
     * implementation decides which of them to invoke.
     */
    abstract fun <T : Any?> onSuccess(
        params: HashMap<String, String>,
        listData: T,
        callback: WeakReference<TalneNix.ResultCallback<T>>?,
        callbackN: TalneNix.ResultCallback<T>?,
        timeCostMs: Long,
        body: String?
    )

    /**
     * error_code arrives as a string, whether it is a fixed code such as 10003 or the server's own
     * value.
     */
    abstract fun <T : Any?> onError(
        params: HashMap<String, String>,
        error_code: String,
        message: String,
        callback: WeakReference<TalneNix.ResultCallback<T>>?,
        callbackN: TalneNix.ResultCallback<T>?,
        timeCostMs: Long
    )

    /**
     * 如果 abCode 是 null 那么不会更新任何配置
     * 解析 abCode
     */
    fun setIsInABTesting(abCode: String?) {
        if (abCode == null) {
            return
        }
        // Splits on commas and marks each code as on, so "12,40" sets keys 12 and 40 to true.
        // Codes must be plain integers without spaces, since toInt throws on " 40" and on an empty
        // header, and the caller's catch turns that into an error.
        val abCodeArray = abCode.split(",")
        val codeArray = SparseBooleanArray()
        for (code in abCodeArray) {
            codeArray.append(code.toInt(), true)
        }
        // The array passed on holds only the codes from this response.
        ABTesting.setSwitchers(
            AppConfig.currentContext(),
            codeArray
        )
        Logger2.debug("abCode", "setIsInABTesting:$abCode")
    }
}
