/*
 * Downloads a network URL, or decodes a base64 data URI, into a temp file for the page and reports
 * progress and results back. The work starts in isNeedProcessInterval, not in execute. The parsed
 * request is stored in model, which every later step and listener callback reads, so nothing may
 * run before that assignment. Network sources run on an IO coroutine in the web view's scope, with
 * this object as the StatsListener: reportCount sends throttled progress, and reportEvent or
 * reportDetailedEvent send a coded reply and remove the detach listener. That detach listener
 * cancels the download if the web view leaves its window.
 */
package com.renvozo.webview.protocol.download

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import app.download.StatsListener
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.Base64Util
import app.webview.media.FileHelper
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.utils.UnProguard
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, commonWebView, protocolUri), StatsListener {

    class RequestParams : UnProguard {
        @SerializedName("contentType")
        var contentType: String? = null

        @SerializedName("persisted")
        var persisted: Boolean = false

        @SerializedName("src")
        var src: String = ""

        /**
         * Timeout in milliseconds, default 60000, passed unchanged to the download manager.
         */
        @SerializedName("timeout")
        var timeout: Long = 60_000

        /**
         * Minimum gap in milliseconds between two progress messages sent from reportCount.
         */
        @SerializedName("timeInterval")
        var timeInterval: Int = 1000

        @SerializedName("useCached")
        var useCached: Boolean = true
    }

    private lateinit var model: RequestParams
    /**
     * Starts at 0, so the first reportCount call passes the interval check.
     */
    private var lastProgressTime = 0L
    private var detachListener: View.OnAttachStateChangeListener? = null

    /**
     * The field is cleared at once, but removal from the view is posted to the view's thread. A
     * listener that already removed itself on detach has nulled the field and is skipped here.
     */
    private fun removeDetachListener() {
        val listener = detachListener ?: return
        detachListener = null
        webView?.let { wv -> wv.post { wv.removeOnAttachStateChangeListener(listener) } }
    }

    /**
     * Returns true without doing any work; the request is handled in isNeedProcessInterval.
     */
    override fun execute(): Boolean {
        return true
    }

    override fun reportEvent(statusCode: Int, bytesReceived: Long, totalBytes: Long, path: String) {
        val extras = HashMap<String, Any>()
        // Progress is an integer percent: 512 of 2048 bytes gives 25. coerceAtLeast(1) keeps a
        // zero total from dividing by zero, so 0 of 0 gives 0.
        extras["progress"] = 100 * bytesReceived / totalBytes.coerceAtLeast(1L)
        extras["totalBytesReceived"] = bytesReceived
        extras["totalBytesExpectedToReceive"] = totalBytes
        extras["statusCode"] = statusCode
        extras["tempFilePath"] = path
        removeDetachListener()
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), extras))
    }

    override fun reportDetailedEvent(
        code: Int,
        statusCode: Int,
        bytesReceived: Long,
        totalBytes: Long,
        message: String
    ) {
        val extras = HashMap<String, Any>()
        extras["progress"] = 100 * bytesReceived / totalBytes.coerceAtLeast(1L)
        extras["totalBytesReceived"] = bytesReceived
        extras["totalBytesExpectedToReceive"] = totalBytes
        extras["statusCode"] = statusCode
        removeDetachListener()
        evaluateJavascript(WebViewResult(handlerCode, Meta(code, message, model), extras))
    }

    override fun reportCount(
        statusCode: Int,
        bytesReceived: Long,
        totalBytes: Long
    ) {
        val interval = System.currentTimeMillis() - lastProgressTime
        // Reports only when more than timeInterval ms have passed, the total is known and the
        // transfer is not yet complete. With the default 1000 ms, a call 600 ms after the last
        // report is dropped.
        if (interval > model.timeInterval && bytesReceived != totalBytes && totalBytes > 0) {
            val extras = HashMap<String, Any>()
            extras["progress"] = 100 * bytesReceived / totalBytes
            extras["totalBytesReceived"] = bytesReceived
            extras["totalBytesExpectedToReceive"] = totalBytes
            extras["statusCode"] = statusCode
            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), extras))
            // The timestamp is taken after sending, so the next interval counts from this message.
            lastProgressTime = System.currentTimeMillis()
        }
    }

    override fun isNeedProcessInterval(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {

            override fun onReceiveValue(model: RequestParams) {
                // Must be set before either branch, since both branches and all three listener
                // callbacks read model.
                this@DownloadProtocol.model = model
                // Only http and https sources are downloaded; any other src is parsed as a data
                // URI.
                if (URLUtil.isNetworkUrl(model.src)) {
                    downloadFile()
                } else {
                    saveFromBase64()
                }
            }
        })
        // Returns false whichever branch is taken.
        return false
    }

    fun downloadFile() {
        val wv = webView ?: return
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                // The identity check keeps a newer listener, stored by a later downloadFile call,
                // from being cleared.
                if (detachListener === this) detachListener = null
                // Detaching the view cancels the download by the same src it was started with.
                MTWebViewDownloadManager.cancelDownloadFile(model.src)
            }
        }
        detachListener = listener
        wv.addOnAttachStateChangeListener(listener)
        // The download call runs on the IO dispatcher in the view's coroutine scope and reports
        // through this object's StatsListener methods.
        wv.viewScope.launch(Dispatchers.IO) {
            MTWebViewDownloadManager.downloadFile(
                model.src,
                model.contentType,
                model.persisted,
                model.timeout,
                model.useCached,
                this@DownloadProtocol
            )
        }
    }

    fun saveFromBase64() {
        val wv = webView ?: return
        // src is a data URI: "data:<mimeType>;...,<base64 payload>"
        val src = model.src

        val startIndex = src.indexOf(";", 0, false)
        if (startIndex == -1) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid parameter", model)))
            return
        }
        // Takes the text between the fixed five-character prefix and the first semicolon. For
        // data:image/png;base64,AAAA the semicolon is at 14, giving image/png, and the comma is at
        // 21.
        val mimeType = src.substring(5, startIndex)
        val endIndex = src.indexOf(",", 0, false)
        if (endIndex == -1) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid parameter", model)))
            return
        }
        wv.viewScope.launch(Dispatchers.IO) {
            try {
                val persisted = model.persisted
                // The file name comes from a hash of the whole src, so the same data URI maps to
                // the same temp path.
                val md5 = FileHelper.md5Base36(model.src)
                var path = FileCacheManager.getTempPath(persisted, md5)
                val mimiTypeSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                // An unknown MIME type leaves the path without an extension; image/png adds .png.
                if (!mimiTypeSuffix.isNullOrEmpty()) path += ".$mimiTypeSuffix"
                // Decodes everything after the first comma, which is AAAA in the example above.
                val bytes = Base64Util.decodeBase64(src.substring(endIndex + 1))
                FileOutputStream(path).use { it.write(bytes) }
                val extras = HashMap<String, Any>()
                // The whole file is written in one step, so a single reply reports 100 percent and
                // status 200, with both byte counts equal.
                extras["progress"] = 100
                extras["totalBytesReceived"] = bytes.size
                extras["totalBytesExpectedToReceive"] = bytes.size
                extras["statusCode"] = 200
                extras["tempFilePath"] = path
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), extras))
            } catch (e: Exception) {
                // Any failure in hashing, decoding or writing is answered with code 500 and the
                // exception text.
                evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString(), model)))
            }
        }
    }

}
