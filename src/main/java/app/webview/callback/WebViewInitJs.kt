@file:JvmName("WebViewInitJs")

package app.webview.callback

import android.webkit.WebView
import app.webview.js.JavaScriptFactory
import com.renvozo.webview.core.CommonWebView

/**
 * Hands a page that has finished loading the bridge's init data (JavaScriptFactory.createInitJs:
 * app version, device, language and the web view's extra init params). Pages that are not
 * CommonWebViews, and empty urls, get nothing. [protocol] is the page's command listener.
 */
fun handleInitJs(protocol: WebViewProtocol, view: WebView?, url: String?) {
    val webView = view as? CommonWebView ?: return
    if (url.isNullOrEmpty()) return
    webView.evaluateJavascript(JavaScriptFactory.createInitJs(webView), null)
}
