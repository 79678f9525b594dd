/*
 * Stores a value sent by the page into local storage and tells the page's handler how it went. The
 * parameters arrive as a LocalStorage model. A missing scope or key is rejected at once. Otherwise
 * the write runs on the web view's coroutine scope, and the reply is sent when it finishes.
 */
package com.renvozo.webview.protocol.localstorage

import android.app.Activity
import android.net.Uri
import app.webview.bridge.WebViewResult
import app.webview.bridge.Meta
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.LocalStorage
import com.renvozo.webview.core.LocalStorageManager
import com.renvozo.webview.protocol.exception.ProtocolException
import kotlinx.coroutines.launch

class SetValueProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<LocalStorage>(LocalStorage::class.java) {
            override fun onReceiveValue(model: LocalStorage) {
                // If the web view is gone, nothing is saved and no reply is sent.
                val webView = webView ?: return

                val scope = model.scope
                val key = model.key
                // Null and empty strings both count as missing. The model is echoed back with code
                // 422 so the page can see what it sent.
                if (scope.isNullOrEmpty() || key.isNullOrEmpty()) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(422, "Invalid Parameter Value", model)))
                    return
                }

                webView.viewScope.launch {
                    try {
                        // Marks the write as coming from the page before it is handed to the
                        // manager.
                        model.updateBy = "web"
                        LocalStorageManager.setValueInternal(webView.context, model)
                        evaluateJavascript(WebViewResult(handlerCode, Meta(0, null, model)))
                    } catch (e: ProtocolException) {
                        // Only ProtocolException is turned into a reply here, and its code and
                        // message go back with the model.
                        evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
                    }
                }

            }
        })
        return true
    }


    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
