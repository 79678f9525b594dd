/*
 * Deletes one stored value by scope and key for a JavaScript bridge call. A null or empty scope or
 * key is answered with 422 and touches no storage. Otherwise LocalStorageManager.remove runs in a
 * coroutine on the web view's viewScope. A reply with code 0 and an empty message follows once
 * that call returns.
 */
package com.renvozo.webview.protocol.localstorage

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.LocalStorageManager
import com.renvozo.webview.utils.UnProguard
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import kotlinx.coroutines.launch

class RemoveValueProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, commonWebView, protocolUri) {

    class RequestParams : UnProguard {
        @SerializedName("key")
        var key: String? = null

        @SerializedName("scope")
        var scope: String? = null
    }

    override fun execute(): Boolean {
        requestParams1(object : BaseScript.ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                // No reply of any kind is sent when the web view is null.
                val commonWebView = webView ?: return
                val scope = model.scope
                val key = model.key
                // Same check as GetValueProtocol: either field being null or "" gives 422.
                if (scope.isNullOrEmpty() || key.isNullOrEmpty()) {
                    evaluateJavascript(

                        WebViewResult(
                            handlerCode,
                            meta = Meta(
                                code = 422,
                                message = "Invalid Parameter Value",
                                params = model
                            )
                        )
                    )
                    return
                }

                // remove's result is not inspected, so a key that did not exist gets the same
                // reply as a real deletion.
                commonWebView.viewScope.launch {
                    LocalStorageManager
                        .remove(commonWebView.context, scope, key)

                    // Sent only after remove returns, because both calls are in the same
                    // coroutine.
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode, meta = Meta(
                                code = 0,
                                message = "",
                                params = model
                            )
                        )
                    )
                }
            }
        })
        // Returns before the coroutine's reply is delivered.
        return true
    }

    override fun isNeedProcessInterval() = false
}
