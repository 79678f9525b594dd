/*
 * Moves the web view back by the number of history steps the page asks for, then replies with code
 * 0. When that many steps are not possible, it goes back to the first history entry instead.
 */
package com.renvozo.webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import app.webview.bridge.WebViewResult
import app.webview.bridge.Meta
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class NavigateToBackProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }


    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val webView = webView ?: return
                // The delta is negated because goBackOrForward treats negative steps as back. With
                // the default delta of 1, this tries one step back.
                if (webView.canGoBackOrForward(-model.delta)) {
                    webView.goBackOrForward(-model.delta)
                } else {
                    // Example: at index 2 with delta 5, a move of -5 is out of range, so it goes
                    // back 2 steps to index 0. At index 0 it does not move.
                    val webBackForwardList = webView.copyBackForwardList()
                    val currentIndex = webBackForwardList.currentIndex
                    // back to beginning.
                    if (currentIndex > 0) {
                        webView.goBackOrForward(-currentIndex)
                    }
                }
                // The reply is sent whether or not the history moved.
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, null, model)))
            }
        })
        return true
    }

    class RequestParams : UnProguard{
        /**
         * Defaults to one step back when the page sends no delta.
         */
        @SerializedName("delta")
        var delta: Int = 1
    }

}
