/*
 * Handles a web page's request to cut a local video between a start time and an end time. The
 * parsed parameters are checked for an existing source file and a non-negative start. Trimming
 * then runs in the web view's coroutine scope and writes to a cache path. Each failed check and
 * the trim outcome is reported back under the request's handlerCode.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.utils.UnProguard
import kotlinx.coroutines.launch
import java.io.File

internal class ClipVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                // If the web view is gone, the request ends without any reply to the page.
                val commonWebView = webView ?: return
                // An empty src or a path with no file on disk yields 404. For example, an empty
                // src fails on the first test and no File is built.
                if (model.src.isEmpty() || !File(model.src).exists()) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(404, "file not found!", model)))
                    return
                }
                // Only startTime is range-checked; endTime goes to trimVideo unchanged. For
                // example, a startTime of -0.5 gets 422, while an endTime of -1 passes.
                if (model.startTime < 0) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(422,
                            "Invalid Parameter Value. startTime(${model.startTime}) < 0", model)))
                    return
                }
                commonWebView.viewScope.launch {
                    // The cache path for the result is obtained from FileCacheManager inside the
                    // coroutine, before trimming starts.
                    val cutVideoPath = FileCacheManager.createVideoPath(commonWebView)

                    try {
                        // trimVideo reports success as a Boolean. On true the page receives the
                        // output path and its byte size from File.length(), which is 0 when no
                        // file exists there.
                        if (videoScriptListener.trimVideo(commonWebView.context, model.src, model.startTime, model.endTime, cutVideoPath)) {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), mapOf("tempFilePath" to cutVideoPath, "size" to File(cutVideoPath).length())))
                        } else {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(500, "clip fail", model)))
                        }
                    } catch (e: ProtocolException) {
                        // A ProtocolException forwards its own code instead of the generic 500.
                        // This catch must stay before the Exception catch, or it would never be
                        // reached.
                        evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
                    } catch (e: Exception) {
                        evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, model)))
                    }
                }
            }
        })

        return true
    }

    /**
     * Gson fills these fields from the page's JSON by their SerializedName keys, and any missing
     * key keeps the default shown.
     */
    internal class RequestParams : UnProguard {
        /**
         * 剪辑的路径
         */
        @SerializedName("src")
        var src = ""

        /**
         * 剪辑起点
         */
        @SerializedName("startTime")
        var startTime = 0.0

        /**
         * 剪辑终点，默认-1
         */
        @SerializedName("endTime")
        var endTime = -1.0
    }
}
