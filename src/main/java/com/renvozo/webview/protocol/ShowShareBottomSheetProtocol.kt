/*
 * Shows a share sheet when a web page asks for one and reports the outcome back to that page. The
 * request JSON is parsed into RequestParams. The web view's current shareEntity is then handed to
 * the app command listener together with the parsed channels. The listener's callback turns the
 * chosen channel, or a close, into a result map sent under the same handlerCode. A missing share
 * entity or an exception thrown by the share call is sent back as an error Meta instead.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.constants.ShareChannel
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.utils.UnProguard
import app.webview.js.BaseScript
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import java.util.ArrayList

class ShowShareBottomSheetProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        requestParams1(object : ParamCallback<RequestParams>(RequestParams::class.java) {

            override fun onReceiveValue(bean: RequestParams) {
                // If the host activity is not a FragmentActivity, the request ends here and the
                // page gets no reply.
                val fragmentActivity = activity as? FragmentActivity ?: return

                val shareEntity = webView?.shareEntity

                // Without a share entity there is nothing to share, so the page gets code 500 and
                // no result map.
                if (shareEntity == null) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(500, "shareEntity is null", bean)))
                    return
                }
                // The page's raw channel strings go through ShareChannel.parseChannels before
                // being passed to the listener.
                val platformTypes = ShareChannel.parseChannels(bean.channels)
                try {
                    appCommandScriptListener.shareToChannels(
                        activity = fragmentActivity,
                        shareEntity = shareEntity,
                        showPanel = bean.forwardEntry,
                        channels = platformTypes
                    ) { name ->
                        // A null channel means the sheet was closed without sharing
                        val result = if (name == null) {
                            mapOf("name" to "close", "reached" to false)
                        } else {
                            mapOf("name" to name, "reached" to true)
                        }
                        evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", bean), result))
                    }
                } catch (e: ProtocolException) {
                    // A ProtocolException keeps its own code and message in the reply.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message, bean)))
                } catch (e: Exception) {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(500, e.message, bean)
                        )
                    )
                }
            }
        })
        return true
    }

    /**
     * Gson fills these fields from the page's JSON. A missing channels key leaves the empty list,
     * and a missing forwardEntry stays false; that flag is passed on as showPanel.
     */
    class RequestParams : UnProguard {

        @SerializedName("channels")
        var channels = ArrayList<String>()

        @SerializedName("forwardEntry")
        var forwardEntry: Boolean = false
    }
}
