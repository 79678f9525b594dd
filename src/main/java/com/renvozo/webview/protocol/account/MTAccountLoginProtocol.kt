/*
 * Handles the page's login-bridge call. In basic mode it replies at once with code 401001.
 * Otherwise it parses the request and passes the string given to notify to the dispatcher in
 * HandlerRegistry.listener, then returns that dispatcher's callback result under the same
 * handlerCode.
 */
package com.renvozo.webview.protocol.account

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import g.p.x.registry.HandlerRegistry
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import kotlin.collections.emptyMap

class MTAccountLoginProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) :
    BaseScript(activity, commonWebView, protocol) {

    class Data : UnProguard

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        // onReceiveValue does nothing here; only the notify callback starts any work.
        requestParams1(object : ParamCallback<Data>(Data::class.java) {

            override fun onReceiveValue(model: Data) {
            }

            override fun notify(value: String) {
                openScheme(value)
            }
        })
        return true
    }

    private fun openScheme(scheme: String) {
        // A null activity ends the call with no reply to the page.
        val localActivity: Activity? = activity ?: return
        val dispatcher = HandlerRegistry.listener
        if (dispatcher == null) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Scheme Not Support", scheme)))
            return
        }

        // The callback's code and message become the Meta, and a null model is replaced by an
        // empty map, so the reply always has a payload.
        dispatcher.openScheme(localActivity!!, scheme, object : HandlerRegistry.Callback {
            override fun onCallback(code: Int, message: String, model: Any?) {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(code, message, scheme),
                        model ?: emptyMap<String, Any>()
                    )
                )
            }
        })
    }

    override fun isNeedProcessInterval() = true

}
