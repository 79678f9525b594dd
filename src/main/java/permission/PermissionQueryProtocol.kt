/*
 * Answers a web page's question of whether a privacy permission type is accepted. execute hands a
 * QueryCallback to requestParams1. Once the parsed PermissionRequestParams arrives, the callback
 * reads that type's status from appCommandScriptListener and returns it as a status entry. The
 * reply is a WebViewResult with code 0 that echoes the model.
 */
package permission

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.permission.PermissionRequestParams

class PermissionQueryProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        requestParams1(QueryCallback(PermissionRequestParams::class.java))
        // Returns true as soon as the callback is registered; the answer reaches the page later,
        // from onReceiveValue.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false//不需要同一时间限定
    }

    internal inner class QueryCallback(clazz: Class<PermissionRequestParams>) : ParamCallback<PermissionRequestParams>(clazz) {
        override fun onReceiveValue(model: PermissionRequestParams) {
            // If webView is null, no status is read and the page gets no reply.
            webView?.let {
                val status = appCommandScriptListener.isPrivacyAccepted(it.context, model.type)
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", model), mapOf("status" to status)))
            }
        }

    }

}
