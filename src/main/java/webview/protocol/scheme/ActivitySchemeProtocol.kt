/*
 * Asks the dispatcher registered in HandlerRegistry to request permission for the current
 * activity, and relays its callback code, message and payload to the page's handler. Basic mode
 * and a missing dispatcher are answered at once with fixed error results. Unlike the other two
 * scheme protocols here, execute returns false after dispatching and isNeedProcessInterval returns
 * true.
 */
package webview.protocol.scheme

import android.app.Activity
import android.net.Uri
import g.p.x.registry.HandlerRegistry.Callback
import g.p.x.registry.HandlerRegistry
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView

class ActivitySchemeProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        // With no activity the request ends silently and no result is sent.
        val activity: Activity = this.activity
            ?: return true

        val scheme: HandlerRegistry.Dispatcher? = HandlerRegistry.listener
        if (scheme == null) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Scheme Not Support")))
        } else {
            scheme.requestPermission(activity, object : Callback {
                override fun onCallback(code: Int, message: String, e: Any?) {
                    // The callback may arrive after execute has returned. A null payload is
                    // replaced by an empty map.
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode, Meta(code, message), e
                                ?: mapOf<String,Any>()
                        )
                    )
                }
            })
        }
        return false
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }
}
