/*
 * Fetches the list of URLs to encrypt, asynchronously, and reports the result through a callback.
 * getWhiteListUrl picks the endpoint from a system property or the encryptEnabled flag.
 * requestEncryptList adds the query parameters and enqueues the call on the shared HttpClient.
 * UrlListCallback turns every outcome into exactly one callback call. Failures all give the
 * 60-second default, an empty array and an empty source string.
 */
package url.encrypt

import android.util.Log
import com.renvozo.library.httpencrypt.HttpClient
import com.renvozo.library.httpencrypt.list.UrlEncryptEntity
import com.renvozo.library.httpencrypt.list.UrlEncryptResponse
import http.encrypt.debugLog
import http.encrypt.encryptEnabled
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object UrlWhiteListFetcher {

    fun getWhiteListUrl(): String {
        // The app's server setting (system property dalvovia.server) replaces both hosts.
        System.getProperty("dalvovia.server")?.let { return "$it/encrypt/url_white.json" }
        // With no override, encryptEnabled picks the pre-release host, and otherwise the
        // production host is used.
        return if (encryptEnabled)
            "https://preapi.account.service.example/encrypt/url_white.json"
        else "https://api.account.service.example/encrypt/url_white.json"
    }

    /**
     * The callback runs on an OkHttp worker thread, not on the caller's thread. Null arguments
     * leave out their query parameters, and os_type is always sent.
     */
    fun requestEncryptList(
        bundleId: String?,
        version: String?,
        gnum: String?,
        callback: (updateSecond: Int, urlList: Array<UrlEncryptEntity>, src: String) -> Unit
    ) {
        val httpClient = HttpClient.getOrCreateClient()
        // The !! throws at once if the chosen URL, such as a bad system property value, does not
        // parse.
        val urlBuilder = getWhiteListUrl().toHttpUrlOrNull()!!.newBuilder()
        bundleId?.let {
            urlBuilder.addQueryParameter("bundle_id", it)
        }
        version?.let {
            urlBuilder.addQueryParameter("version", it)
        }
        gnum?.let {
            urlBuilder.addQueryParameter("gnum", it)
        }
        urlBuilder.addQueryParameter("os_type", "android")

        val request = Request.Builder().url(urlBuilder.build()).build()
        // 60 is the update interval in seconds reported whenever the server gives no usable
        // answer.
        httpClient.newCall(request).enqueue(UrlListCallback(callback, 60))
    }

    private class UrlListCallback(
        private val callback: (updateSecond: Int, urlList: Array<UrlEncryptEntity>, src: String) -> Unit,
        private val defaultSeconds: Int
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (debugLog) {
                Log.w("HttpEnc", "requestEncryptList onFailure", e)
            }
            callback(defaultSeconds, emptyArray(), "")
        }

        override fun onResponse(call: Call, response: Response) {
            // Any status other than 200, including other 2xx codes, counts as failure. The
            // response is closed before returning.
            if (response.code != 200) {
                response.close()
                if (debugLog) {
                    Log.w("HttpEnc", "requestEncryptList onResponse error $response")
                }
                callback(defaultSeconds, emptyArray(), "")
                return
            }
            // string() reads the whole body into memory. A missing body is reported like an HTTP
            // error.
            val content = response.body?.string() ?: run {
                if (debugLog) {
                    Log.w("HttpEnc", "requestEncryptList onResponse error $response")
                }
                callback(defaultSeconds, emptyArray(), "")
                return
            }
            try {
                val bean = HttpClient.gson.fromJson(content, UrlEncryptResponse::class.java)
                val whiteList = bean.getEncryptUrls()
                if (debugLog) {
                    Log.w(
                        "HttpEnc",
                        "requestEncryptList onResponse size ${whiteList?.size ?: 0}"
                    )
                }
                // The server's update interval is kept even when the list is empty. The raw JSON
                // is passed as src only when there is at least one entry.
                if (whiteList.isNullOrEmpty()) {
                    callback(bean.getUpdateSeconds(), emptyArray(), "")
                } else {
                    callback(bean.getUpdateSeconds(), whiteList, content)
                }
            } catch (e: Exception) {
                if (debugLog) {
                    Log.w("HttpEnc", "requestEncryptList parse error", e)
                }
                callback(defaultSeconds, emptyArray(), "")
            }
        }

    }
}
