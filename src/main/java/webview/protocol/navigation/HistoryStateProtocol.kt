/*
 * Reports the web view's back and forward history counts to the page, together with the
 * isNavigatorBack and isNavigatorClose flags, as one map on the handler code.
 */
package webview.protocol.navigation

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView

class HistoryStateProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    val currentWebView = commonWebView
    override fun execute(): Boolean {
        val backMoveIndex: Int = currentWebView.copyBackForwardList().currentIndex
        val historySize: Int = currentWebView.copyBackForwardList().size
        // Counts come from the back-forward list. With currentIndex 2 and size 5,
        // backHistoryLength is 2 and forwardHistoryLength is 5 - 2 - 1 = 2. The list is copied
        // once for each value.
        evaluateJavascript(
            WebViewResult(
                handlerCode, Meta(), mapOf(
                    "backHistoryLength" to backMoveIndex,
                    "forwardHistoryLength" to historySize - backMoveIndex - 1,
                    "proxyBack" to currentWebView.isNavigatorBack,
                    "proxyClose" to currentWebView.isNavigatorClose
                )
            )
        )
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
