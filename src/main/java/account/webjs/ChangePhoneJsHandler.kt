/*
 * Answers a web page's change-phone URI by creating a ChangePhoneRequest, and always reports the
 * URI as handled.
 */
package account.webjs

import android.app.Activity
import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView

/**
 * Web 改绑手机号
 */
class ChangePhoneJsHandler : UriHandler() {
    override fun onStart(uri: Uri) {
    }

    override fun onFinish(uri: Uri) {
    }

    override fun handle(uri: Uri, activity: Activity?, webView: CommonWebView): Boolean {
        ChangePhoneRequest(activity, webView, uri)
        return true
    }

    /**
     * Shape of the JSON the page sends back: a type string plus string-to-string params, parsed in
     * ChangePhoneRequest for analytics.
     */
    data class ChangePhoneParams(
            @SerializedName("type") val type: String,
            @SerializedName("params") val params: MutableMap<String, String>) {
        override fun toString(): String {
            return "WebH5Statics(type=$type, params=$params)"
        }
    }
}
