/*
 * Cancels an upload task, described by the page's parameters, through ExternalUploadManager, and
 * reports success or "Abort Not Exist Upload Task". The work starts in isNeedProcessInterval
 * rather than execute. That method checks basic mode, then has requestParams1 parse the parameters
 * into UploadFileParams and deliver them to AbortUploadCallback. execute itself only returns true.
 */
package webview.protocol.upload

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.network.ExternalUploadManager
import com.renvozo.webview.protocol.network.UploadFileParams

class AbortUploadProtocol(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {
    override fun isNeedProcessInterval(): Boolean {
        //PrivacyControl
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        // The reply is sent from the callback once the parameters arrive, not here.
        requestParams1(AbortUploadCallback(UploadFileParams::class.java))
        return true
    }

    override fun execute(): Boolean {
        return true
    }

    /**
     * Because of clazz!!, a null class fails at construction with a NullPointerException.
     */
    private inner class AbortUploadCallback(clazz: Class<UploadFileParams>?) : ParamCallback<UploadFileParams>(clazz!!) {
        override fun onReceiveValue(model: UploadFileParams) {
            // A false result from cancelTask is answered with code 404.
            val result: Boolean = ExternalUploadManager.cancelTask(model)
            if (result) {
                evaluateJavascript(WebViewResult(handlerCode, Meta(0, "success")))
            } else evaluateJavascript(WebViewResult(
                handlerCode,
                Meta(404, "Abort Not Exist Upload Task")
            ))
        }
    }
}
