/*
 * Lets the page take over the web view's back and close navigation. It reads two flags, copies
 * them onto the web view and echoes them back to the page's handler with code 0.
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

class NavigatorProxyProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    /**
     * The page sends these flags under the JSON names proxyBack and proxyClose. Each one stays
     * false when it is absent.
     */
    class Navigation : UnProguard {
        @SerializedName("proxyBack")
        var navigatorBack: Boolean = false
        @SerializedName("proxyClose")
        var navigatorClose: Boolean = false
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        requestParams(object : ParamCallback<Navigation>(Navigation::class.java) {
            override fun onReceiveValue(navigation: Navigation) {
                // Without a web view, the flags are not stored and no reply is sent.
                val webView = webView ?: return
                // Both flags are overwritten on every call, so a page that sends only one of them
                // resets the other to false.
                webView.navigatorBack = navigation.navigatorBack
                webView.navigatorClose = navigation.navigatorClose
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, null, navigation)))
            }
        })
        return true
    }
}
