/*
 * Handles a close request from the page. The web view's command-script listener exits the page, or
 * the activity is finished when no listener is set. The page's handler is always answered with an
 * empty Meta.
 */
package webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView

class CloseProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    val currentWebView = commonWebView
    val hostWebView: CommonWebView
        get() = currentWebView

    override fun execute(): Boolean {
        val activity = activity
        // With no activity neither exit path runs, but the reply below is still sent.
        if (activity != null) {
            val listener = hostWebView.getMTCommandScriptListener()
            if (listener != null) {
                listener.exitPage(activity)
            } else {
                activity.finish()
            }
        }
        evaluateJavascript(WebViewResult(handlerCode, Meta()))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
