/*
 * Reads one stored value by scope and key for a JavaScript bridge call. Invalid input is answered
 * with a 422 before any storage access. Valid input leads to a getValue lookup in a coroutine on
 * the web view's viewScope. The reply is one of two results under the same handlerCode: a found
 * entry comes back as a map of its value and dates, and a missing one as 404. Every reply echoes
 * the request params in Meta.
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

class GetValueProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) :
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
                // With no web view left, the call ends silently, without even a 422.
                val commonWebView = webView ?: return
                val scope = model.scope
                val key = model.key
                // Both fields must be non-empty. For example, scope "user" with key "" fails here,
                // and so does a missing scope.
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
                    // Returning here keeps the coroutine below from ever being launched for bad
                    // input.
                    return
                }

                // scope and key are smart-cast to non-null here because of the guard above.
                commonWebView.viewScope.launch {
                    val storage = LocalStorageManager
                        .getValue(commonWebView.context, scope, key)

                    // The entry's fields are flattened into a plain map, so the page receives
                    // exactly these five keys.
                    if (storage != null) {
                        evaluateJavascript(
                            WebViewResult(
                                handlerCode, meta = Meta(params = model), response = mapOf(
                                    "value" to storage.value,
                                    "createdDate" to storage.createdDate,
                                    "updatedDate" to storage.updatedDate,
                                    "expiredDate" to storage.expiredDate,
                                    "updateBy" to storage.updateBy
                                )
                            )
                        )
                    } else {
                        // A null result from getValue is reported as 404 rather than as an empty
                        // value.
                        evaluateJavascript(
                            WebViewResult(
                                handlerCode,
                                meta = Meta(
                                    code = 404,
                                    message = "Storage Not found",
                                    params = model
                                )
                            )
                        )
                    }
                }
            }
        })
        return true
    }

    override fun isNeedProcessInterval() = false
}
