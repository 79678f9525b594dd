/*
 * Returns metadata for a local video file to the page, tagged with handlerCode. In basic mode it
 * refuses at once with code 401001. Otherwise it parses src, then runs on the IO dispatcher in the
 * web view's scope, checks that the file exists and asks the video script listener for its info.
 * It sends a 404 if the file is missing, a 500 if the listener returns null or throws, and
 * otherwise the info itself.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

internal class VideoInfoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    BaseScript(activity, commonWebView, protocol) {
    override fun execute(): Boolean {
        // This check comes before the params are parsed, so no file is touched in basic mode.
        if (CommonWebView.isBasicMode()) {
            val data = Meta(401001, "Disagree Privacy Policy")
            evaluateJavascript(WebViewResult(handlerCode, data))
            return true
        }
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(param: RequestParams) {
                // If the web view is gone, nothing is launched and the page gets no reply.
                val commonWebView: CommonWebView = getWebView() ?: return
                // The video file is read off the main thread
                commonWebView.getViewScope().launch(Dispatchers.IO) {
                    var videoFile = File(param.src)
                    // src is taken as a plain file path, so a URL string is checked as a path
                    // rather than fetched.
                    if (!videoFile.exists()) {
                        val data = Meta(404, "not found", param)
                        evaluateJavascript(WebViewResult(handlerCode, data))
                        return@launch
                    }
                    try {
                        // The listener runs on the IO thread, and its returned object is sent as
                        // the payload next to a Meta that echoes the params.
                        var videoInfo = getVideoScriptListener().getVideoInfo(commonWebView, param.src)
                        if (videoInfo != null) {
                            val data = Meta(params = param)
                            evaluateJavascript(WebViewResult(handlerCode, data, videoInfo))
                        } else {
                            val data = Meta(500, "failed", param)
                            evaluateJavascript(WebViewResult(handlerCode, data))
                        }
                    } catch (ex: Exception) {
                        val data = Meta(500, ex.toString(), param)
                        evaluateJavascript(WebViewResult(handlerCode, data))
                    }
                }
            }
        })
        // True is returned before the coroutine finishes; the reply comes later.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    internal class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String = ""
    }
}
