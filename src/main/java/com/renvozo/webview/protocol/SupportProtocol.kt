/*
 * Tells a web page whether this web view can handle a given scheme and authority. The page sends
 * protocol and pathname, which are built into a uri. That uri is checked against script creation,
 * the script registry and the web view listener. The answer goes back as a supported flag under
 * the request's handlerCode.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.webview.js.BaseScript
import app.webview.js.ScriptRegistry
import app.webview.js.SchemeUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult

class SupportProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val uri = Uri.Builder().scheme(model.protocol).authority(model.pathname).build()
                // A missing web view or activity ends the request with no reply to the page.
                val webView = webView ?: return
                val supported = checkUriSupported(activity ?: return, webView, uri)
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", model), mapOf("supported" to supported)))
            }
        })

        return true
    }

    // Supported if a built-in script, a registered script or the web view listener handles the uri
    private fun checkUriSupported(activity: Activity, commonWebView: CommonWebView, uri: Uri): Boolean {
        // The checks short-circuit in order, so the registry and listener are consulted only when
        // the earlier checks fail. A null listener counts as unsupported.
        return (SchemeUtils.createScript(activity, commonWebView, uri) != null
                || ScriptRegistry.getScripts().any { script ->
                    script.accepts(commonWebView, uri)
                }
                || commonWebView.commonWebViewListener?.isScriptSupport(commonWebView, uri) == true)
    }

    class RequestParams : UnProguard {

        @SerializedName("protocol")
        var protocol: String = ""

        @SerializedName("pathname")
        var pathname: String = ""
    }

}
