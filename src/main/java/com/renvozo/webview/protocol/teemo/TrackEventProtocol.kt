/*
 * Passes a custom event from a web page to eventListener.onScriptEvent and echoes the request
 * back. The page's JSON is read into RequestParam, and its fields go to the listener in the order
 * type, eventSource, eventId, params. Unlike the A/B testing protocols, the work runs directly in
 * the callback, with no coroutine and no webView check. Every reply, success or failure, puts the
 * whole model in Meta.params so the page sees what was tracked. A ProtocolException supplies its
 * own code and message, and any other exception yields 500.
 */
package com.renvozo.webview.protocol.teemo

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.utils.UnProguard
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript

/**
 * (通过JS协议上报自定义事件)
 **/
class TrackEventProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocolUri: Uri
) : BaseScript(
    activity,
    commonWebView,
    protocolUri
) {
    override fun execute(): Boolean {
        requestParams1(
            object : ParamCallback<RequestParam>(RequestParam::class.java) {
                override fun onReceiveValue(model: RequestParam) {
                    try {
                        // params is null when the page leaves out "data"; the null-safe call then
                        // passes null to the listener rather than an empty map.
                        eventListener.onScriptEvent(
                            model.type, model.eventSource, model.eventId, model.params?.toMap<String?, String?>()
                        )
                        val result = WebViewResult(
                            handlerCode,
                            Meta(
                                params = model
                            )
                        )
                        evaluateJavascript(result)
                    } catch (e: ProtocolException) {
                        val result = WebViewResult(
                            handlerCode, Meta(
                                code = e.code,
                                message = e.message,
                                params = model
                            )
                        )
                        evaluateJavascript(result)
                    } catch (e: Exception) {
                        val result = WebViewResult(
                            handlerCode, Meta(
                                code = 500,
                                message = e.message,
                                params = model
                            )
                        )
                        evaluateJavascript(result)
                    }
                }
            }
        )
        return true
    }

    /**
     * Fields keep their defaults of 1, an empty string and 0 when the page leaves out type,
     * eventId or source. The JSON key "source" fills eventSource, and "data" fills params.
     */
    class RequestParam : UnProguard {
        @SerializedName("type")
        var type = 1

        /**
         * 业务方自定义事件唯一id
         */
        @SerializedName("eventId")
        var eventId = ""

        /**
         * 事件所在的来源标签/所在页面路由等
         */
        @SerializedName("source")
        var eventSource = 0

        /**
         * 自定义事件参数
         */
        @SerializedName("data")
        var params: Map<String, String>? = null
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
