/*
 * Answers a web page's request for A/B testing codes. The page's parameters arrive through
 * requestParams1 as a RequestParam, and abTestingListener is asked for the codes inside a
 * coroutine on webView's viewScope with the main dispatcher. The outcome goes back through
 * evaluateJavascript, tagged with handlerCode. On success the reply holds the codes under the
 * "codes" key with a default Meta. A ProtocolException passes on its own code and message, and any
 * other exception is reported as code 500 with its message.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * (通过JS协议获取AB化版本codes)
 **/
class ABTestingCodesProtocol(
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
                    // If webView is null, the callback returns here and the page never gets a
                    // reply.
                    val webView = webView ?: return

                    webView.viewScope.launch(Dispatchers.Main) {
                        try {
                            val codes = abTestingListener.getABTestingCodes(
                                webView.context,
                                model.excludePublishedCodes
                            )

                            val result = WebViewResult(
                                handlerCode,
                                Meta(),
                                mapOf("codes" to codes)
                            )
                            evaluateJavascript(result)
                        } catch (e: ProtocolException) {
                            val result = WebViewResult(
                                handlerCode, Meta(
                                    code = e.code,
                                    message = e.message
                                )
                            )
                            evaluateJavascript(result)
                        } catch (e: Exception) {
                            val result = WebViewResult(
                                handlerCode, Meta(
                                    code = 500,
                                    message = e.message
                                )
                            )
                            evaluateJavascript(result)
                        }
                    }
                }
            }
        )
        // Returns true whatever the outcome, because errors reach the page through the
        // WebViewResult and not through this return value.
        return true
    }

    class RequestParam : UnProguard {
        /**
         * 排除server已上报的codes 默认false
         */
        @SerializedName("excludePublishedCodes")
        var excludePublishedCodes = false
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
