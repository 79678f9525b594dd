/*
 * Switches debug mode on or off when a web page asks. One enableDebug flag drives three settings:
 * the command listener's full-screen setting, WebView content debugging, and CommonWebView log
 * writing. The page is then sent the resulting log-writing state.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import app.webview.js.BaseScript
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult

class SwitchDebugProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {
    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {

        requestParams1(object : ParamCallback<SwitchDebugData>(SwitchDebugData::class.java) {
            override fun onReceiveValue(bean: SwitchDebugData) {
                val commonWebView = webView ?: return
                val commandScriptListener = commonWebView.mtCommandScriptListener
                // When the listener is null, only the full-screen step is skipped; the other
                // switches still apply.
                commandScriptListener?.setFullScreen(bean.enableDebug)
                // This static setting applies to every WebView in the process, not just this one.
                WebView.setWebContentsDebuggingEnabled(bean.enableDebug)
                CommonWebView.setWriteLog(bean.enableDebug)
                val value = HashMap<String, Any>()
                // The reply reads isWriteLog back instead of echoing the request, so it shows the
                // state CommonWebView actually holds.
                value["enableDebug"] = CommonWebView.isWriteLog()
                val result = WebViewResult(handlerCode, Meta(params = bean), value)
                evaluateJavascript(result)

            }
        })

        return true
    }

    class SwitchDebugData : UnProguard {

        /**
         * The flag stays false when the page's JSON omits it, which turns debugging off.
         */
        @SerializedName("enableDebug")
        var enableDebug = false
    }
}
