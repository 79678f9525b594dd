/*
 * Handles a page command that switches the web view's evaluate-javascript flag on or off. execute
 * hands an EvaluateJavascriptEnableCallback to requestParams1, and the callback receives the
 * parsed Data, applies its flag to the web view and then posts defaultCmdJsPost back to the page.
 */
package com.renvozo.webview.mtscript

import android.app.Activity
import android.net.Uri
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class MTCommandSetEvaluateJavascriptEnable(
    activity: Activity,
    commonWebView: CommonWebView,
    protocol: Uri
) : BaseScript(activity, commonWebView, protocol) {
    override fun isNeedProcessInterval() = false

    override fun execute(): Boolean {
        requestParams1(EvaluateJavascriptEnableCallback(Data::class.java))
        return true
    }

    /**
     * The page sends the flag under the JSON key "value".
     */
    data class Data(
        @com.google.gson.annotations.SerializedName("value")
        val evaluateJavascriptEnable: Boolean = false
    ) : UnProguard

    inner class EvaluateJavascriptEnableCallback(clazz: Class<Data>) :
        ParamCallback<Data>(clazz) {
        override fun onReceiveValue(model: Data) {
            // If the web view is already gone, nothing is applied and no reply reaches the page.
            val webView = webView ?: return
            webView.setEvaluateJavascriptEnable(model.evaluateJavascriptEnable)
            evaluateJavascript(defaultCmdJsPost)
        }
    }
}
