/*
 * Forwards A/B testing codes sent by a web page to abTestingListener.reportABTestingCodes and
 * replies to the page. The request is read as RequestParams. A null or empty codes array is
 * rejected at once with code 500 and no message, before any coroutine starts. Otherwise the report
 * runs on webView's viewScope with the main dispatcher. The page then gets an empty default Meta
 * on success, the exception's code and message for a ProtocolException, or code 500 with the
 * message for any other exception.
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
 * (通过JS协议上报AB化版本codes)
 **/
class ReportABTestingProtocol(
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
            object : ParamCallback<RequestParams>(RequestParams::class.java) {
                override fun onReceiveValue(model: RequestParams) {
                    // This check comes before the empty-codes check, so with no webView the
                    // request is dropped with no reply, even when codes is empty.
                    val webView = webView ?: return

                    // Copying the field into a local val keeps the smart cast to non-null valid
                    // inside the coroutine, since the field itself is a mutable var.
                    val codes = model.codes

                    if (codes == null || codes.isEmpty()) {
                        evaluateJavascript(
                            WebViewResult(
                                handlerCode, Meta(
                                    code = 500
                                )
                            )
                        )
                        return
                    }

                    webView.viewScope.launch(Dispatchers.Main) {
                        try {
                            abTestingListener.reportABTestingCodes(
                                webView.context,
                                codes
                            )

                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode, Meta()
                                )
                            )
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
        return true
    }

    class RequestParams : UnProguard {
        /**
         * Gson fills this from a JSON number array under "codes". A missing key leaves it null,
         * which execute rejects with code 500.
         */
        @SerializedName("codes")
        var codes: IntArray? = null
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
