/*
 * Cancels a download on the page's request. The id is parsed into RequestParams and passed to
 * MTWebViewDownloadManager.cancelDownloadFile. The page gets code 0 when that returns true and 404
 * otherwise, and each reply echoes the parsed request.
 */
package com.renvozo.webview.protocol.download

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.utils.UnProguard
import app.webview.js.BaseScript

class AbortDownloadProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, commonWebView, protocolUri) {

    class RequestParams : UnProguard {
        /**
         * The JSON key is id but it fills src, the same value DownloadProtocol passes to the
         * download manager and to cancelDownloadFile.
         */
        @SerializedName("id")
        var src: String = ""
    }

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {

            override fun onReceiveValue(model: RequestParams) {
                // The boolean result alone picks which reply is sent.
                if (MTWebViewDownloadManager.cancelDownloadFile(model.src)) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(0, "success", model)))
                } else {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(404, "未找到下载任务", model)))
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval() = false
}
