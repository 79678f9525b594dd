/*
 * Answers a JavaScript bridge call with storage information for a scope. The scope arrives in a
 * RequestParams callback. It is passed to LocalStorageManager.getStorageInfo without any check, so
 * a null or empty scope is not rejected here. The lookup runs in a coroutine on the web view's
 * viewScope, and the result list is sent back under the same handlerCode. execute itself returns
 * true at once, before that reply exists.
 */
package com.renvozo.webview.protocol.localstorage

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.LocalStorageManager
import com.renvozo.webview.utils.UnProguard
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import kotlinx.coroutines.launch

class GetStorageInfoProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, commonWebView, protocolUri) {

    class RequestParams : UnProguard {
        @SerializedName("scope")
        var scope: String? = null
    }

    override fun execute(): Boolean {
        requestParams1(object : BaseScript.ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                // If the web view is already gone, nothing is looked up and no reply is sent.
                val commonWebView = webView ?: return
                commonWebView.viewScope.launch {
                    val list = LocalStorageManager
                        .getStorageInfo(commonWebView.context, model.scope)
                    // Meta echoes the received params, so the page can match the reply to its
                    // request.
                    evaluateJavascript(
                        WebViewResult(handlerCode, meta = Meta(params = model), response = list)
                    )
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval() = false
}
