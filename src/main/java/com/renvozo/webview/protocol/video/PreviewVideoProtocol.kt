/*
 * Turns a local video reference from page script into a preview URL on the current page's origin,
 * and returns it in the path field.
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

class PreviewVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        val callback = PreviewVideoCallback(RequestParams::class.java)
        requestParams1(callback)
        return true
    }


    inner class PreviewVideoCallback constructor(clazz: Class<RequestParams>) : ParamCallback<RequestParams>(clazz) {
        override fun onReceiveValue(model: RequestParams) {
            val url = Uri.parse(webView.url)
            var scheme = url.scheme
            var authority = url.authority

            if (scheme == "file") {
                scheme = "https"
                authority = "preview.video.example"
            }

            // 拼接本地视频的预览地址
            val data = Uri.Builder()
                    .scheme(scheme)
                    .encodedAuthority(authority)
                    .path("local_media")
                    .appendQueryParameter("video", model.src)
                    .build()
                    .toString()
            // Replies with Meta code 0 and an empty message, echoing the request, and puts the URL
            // under path.
            val result = WebViewResult(handlerCode, Meta(0, "", model), mapOf("path" to data))
            evaluateJavascript(result)
        }
    }


    class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String = ""
    }
}
