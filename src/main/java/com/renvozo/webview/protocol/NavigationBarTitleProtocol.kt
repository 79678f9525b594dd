/*
 * Lets the web page set the navigation bar title: the title parameter is passed with the web view
 * to the command listener's onPageFinished, then the page gets a reply echoing its parameters.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class NavigationBarTitleProtocol constructor(activity: Activity, commonWebView: CommonWebView, protocol: Uri)
    : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        requestParams(NavigationBarTitleCallback(NavigationBarTitleData::class.java))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    inner class NavigationBarTitleCallback(
            c: Class<NavigationBarTitleData>
    ) : ParamCallback<NavigationBarTitleData>(c) {

        override fun onReceiveValue(model: NavigationBarTitleData) {
            // Without a web view the callback returns without replying; without a listener the
            // title is not applied, but the reply is still sent.
            val webView = webView ?: return
            webView.mtCommandScriptListener?.onPageFinished(webView, model.title)
            evaluateJavascript(WebViewResult(
                    handlerCode,
                    Meta(params = model)
            ))
        }
    }

    class NavigationBarTitleData : UnProguard {
        @SerializedName("title")
        var title: String = ""
    }
}
