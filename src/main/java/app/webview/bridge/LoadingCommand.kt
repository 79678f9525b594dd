/*
 * Handles the showLoading bridge call and its counterpart, using the URI host to pick which
 * listener method runs, then sends an empty result back to the page.
 */
package app.webview.bridge

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import app.webview.js.BaseScript

class LoadingCommand(activity: Activity, val commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {
    override fun execute(): Boolean {
        val action = protocolUri.host
        val scriptListener = commonWebView.mtCommandScriptListener
        // Any other host, including a missing one, takes the dismiss branch, and the reply is
        // still sent when no listener is set.
        if ("showLoading" == action) {
            scriptListener?.releaseResources()
        } else {
            scriptListener?.dismissAllDialogs()
        }
        val result = WebViewResult(handlerCode, Meta())
        evaluateJavascript(result)
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
