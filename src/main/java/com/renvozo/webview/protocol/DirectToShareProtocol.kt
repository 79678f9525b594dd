/*
 * Handles a web page's request to share straight to one channel: the channel name comes from the
 * page's parameters, the share content is taken from the web view, and both go to the app command
 * listener's share call. Each outcome that gets this far is reported to the page through
 * evaluateJavascript with the handler code. The page receives code 0 with a reached flag from the
 * share callback, 500 when the share content or channel is missing or an exception occurs, or the
 * code carried by a ProtocolException.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.constants.ShareChannel
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.utils.UnProguard

class DirectToShareProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {

    /**
     * Opts this protocol into the base script's interval handling; the other protocols in this
     * document return false.
     */
    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        requestParams(object : ParamCallback<RequestParams>(RequestParams::class.java) {
            override fun onReceiveValue(model: RequestParams) {
                val activity = activity ?: return
                // Sharing needs a FragmentActivity; any other activity ends here without a reply
                // to the page.
                if (activity !is FragmentActivity) {
                    return
                }
                val shareEntity = webView?.shareEntity
                if (shareEntity == null) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(500, "shareEntity is null", model)))
                    return
                }
                // A name that ShareChannel cannot match yields null, which is answered with a 500
                // reply.
                val channel = ShareChannel.findByChannel(model.channel)
                if (channel == null) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(500, "invalid channel", model)))
                    return
                }
                try {
                    appCommandScriptListener.share(activity, shareEntity, channel) {
                        // The value the share callback passes is sent back to the page under the
                        // key "reached".
                        evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", model), mapOf("reached" to it)))
                    }
                } catch (e: ProtocolException) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, model)))
                } catch (e: Exception) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.message, model)))
                }
            }
        })
        return true
    }

    class RequestParams : UnProguard {
        @SerializedName("channel")
        var channel: String = ""
    }
}
