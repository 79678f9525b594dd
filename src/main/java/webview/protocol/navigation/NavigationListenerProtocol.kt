/*
 * Registers a navigation listener on the web view so that later back and close events reach the
 * page. Each event is a result on this request's handler code, tagged with type "back" or "close".
 */
package webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView

class NavigationListenerProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        // If webView is null nothing is registered, yet execute still returns true. The handler
        // code is reused for every later event rather than answered now.
        webView?.setNavigationListener(object : CommonWebView.NavigationListener {
            override fun onBack() {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(),
                        mapOf("type" to "back")
                    )
                )
            }
            override fun onClose() {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(),
                        mapOf("type" to "close")
                    )
                )
            }
        })
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
