package app.webview.callback

import android.webkit.WebView
import app.webview.js.JavaScriptFactory
import app.webview.media.WebViewUtils
import com.renvozo.webview.core.CommonWebView

/**
 * Sends a loaded page its `_init_` event (app version, device, soft id, the web view's extra data),
 * for protocols whose pages wait for it; they call this from onPageFinished. A web view that is no
 * CommonWebView gets nothing.
 */
fun handleInitJs(protocol: WebViewProtocol, view: WebView?, url: String?) {
    val webView = view as? CommonWebView ?: return
    WebViewUtils.logDebug("WebViewProtocol", "init js for $url (${protocol.javaClass.name})")
    webView.evaluateJavascript(JavaScriptFactory.createInitJs(webView), null)
}
