/*
 * Bridge script that parses UploadFileParams from the page request and subscribes to
 * ExternalUploadManager.observeFileUpload. Each report is sent back to the page as a WebViewResult
 * carrying handlerCode.
 */
package com.renvozo.webview.protocol.network

import android.app.Activity
import android.net.Uri
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class FileUploadObserverProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    BaseScript(activity, commonWebView, protocol) {

    class RequestParams : UnProguard {
        @SerializedName("filePath")
        var filePath: String = ""
    }

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<UploadFileParams>(UploadFileParams::class.java) {
            override fun onReceiveValue(model: UploadFileParams) {
                ExternalUploadManager.observeFileUpload(model) { meta, response ->
                    evaluateJavascript(WebViewResult(handlerCode, meta, response))
                    // The listener's Boolean result is whether this WebView is gone.
                    webView == null
                }
            }
        })
        // Returns once the listener is registered; results reach the page later.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
