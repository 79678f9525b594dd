/*
 * Opens the bind screen in UNBIND_PHONE mode for a web page and builds the bridge script that
 * reports the unbinding back to it. handle passes the request's handler code to the screen.
 * buildUnbindScript later reads it from the handle_code extra of a returned intent and posts
 * is_unbind true to that handler.
 */
package account.webjs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.account.ui.GsonUtil
import com.renvozo.library.account.activity.bind.MeltaZaBindActivity
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.webview.core.CommonWebView

/**
 * WebView 解绑手机号
 */
class UnbindPhoneJsHandler : UriHandler() {
    override fun onStart(uri: Uri) {
    }

    override fun onFinish(uri: Uri) {
    }

    override fun handle(uri: Uri, activity: Activity?, webView: CommonWebView): Boolean {
        // Without an activity no screen can be opened, so the URI is reported as not handled.
        if (activity == null) {
            return false
        }
        val requestHandler = WebRequestHandler(activity, webView, uri)
        // If getPageListener() returns null nothing is launched, yet true is still returned.
        getPageListener()?.startIntentForResult(MeltaZaBindActivity.createIntent(activity, BindUIMode.UNBIND_PHONE, requestHandler.handlerCode))
        return true
    }

    companion object UnbindScriptBuilder {
        fun buildUnbindScript(handleIntent: Intent): String {
            val paramsMap = HashMap<String, Boolean>()
            paramsMap["is_unbind"] = true
            return "javascript:WebviewJsBridge.postMessage({handler: ${handleIntent.getStringExtra("handle_code")}, data:${GsonUtil.toJson(paramsMap)}});"
        }
    }
}
