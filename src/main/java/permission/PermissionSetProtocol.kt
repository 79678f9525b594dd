/*
 * Lets a web page record whether a privacy permission type is accepted. execute passes a
 * SetCallback to requestParams1. Once PermissionRequestParams arrives, the callback stores the
 * type's status through appCommandScriptListener. It then replies with a WebViewResult whose Meta
 * has code 0 and echoes the model.
 */
package permission

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.permission.PermissionRequestParams

class PermissionSetProtocol(activity : Activity ,commonWebView: CommonWebView,protocol : Uri):BaseScript(activity, commonWebView, protocol){

    override fun execute(): Boolean {
        requestParams1(SetCallback(PermissionRequestParams::class.java))
        // Returns true once the callback is registered; storing and replying happen later, in
        // onReceiveValue.
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false//不需要同一时间限定
    }

    private inner class SetCallback(cls: Class<PermissionRequestParams>) :
            ParamCallback<PermissionRequestParams>(cls) {

        override fun onReceiveValue(model: PermissionRequestParams) {
            // With a null webView, nothing is stored and no reply is sent.
            webView?.let {
                // A missing status is stored as false, so the type is recorded as not accepted.
                appCommandScriptListener.setPrivacyAccepted(it.context, model.type, model.status?:false)
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, "", model)))
            }
        }

    }

}
