/*
 * Starts an upload requested by the page. After a basic-mode check, requestParams1 parses the
 * request into UploadFileParams and hands them to UploadFileCallback. The callback checks the file
 * and extension, stops FileCacheManager tracking the file for this web view, and starts the upload
 * through ExternalUploadManager. Every outcome is reported on the same handler code, and success
 * carries the task id.
 */
package webview.protocol.upload

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.network.ExternalUploadManager
import com.renvozo.webview.protocol.network.UploadFileParams
import java.io.File

class UploadFileProtocol2(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {

    override fun execute(): Boolean {
        //PrivacyControl
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }
        requestParams1(UploadFileCallback(UploadFileParams::class.java))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }


    /**
     * Because of clazz!!, a null class throws a NullPointerException when the callback is created.
     */
    private inner class UploadFileCallback(clazz: Class<UploadFileParams>?) : ParamCallback<UploadFileParams>(clazz!!) {
        override fun onReceiveValue(model: UploadFileParams) {
            // If the web view is gone, the callback returns without replying.
            val webView: CommonWebView = webView ?: return
            val tmpFilePath: String? = model.filePath
            // A null or empty path, or a path that does not exist, is answered with 404 and the
            // parameters echoed back.
            if (tmpFilePath.isNullOrEmpty() || !File(tmpFilePath).exists()) {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(404, "file not found!"),
                        model
                    )
                )
                return
            }
            val extension: String? = model.extension
            // An empty extension stops the upload with code 422 before any tracking change or
            // upload call.
            if (extension.isNullOrEmpty()) {
                // extension不能为空。
                val msg = "extension is empty"
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(422, msg),
                        model
                    )
                )
                return
            }
            // Untracking happens before the upload starts, and stays in effect even if startUpload
            // then throws.
            FileCacheManager.untrackFile(webView, tmpFilePath)
            try {
                ExternalUploadManager.startUpload(model)
                // The reply's data holds only taskId, read from the model after startUpload
                // returns. The model itself travels in Meta.
                val json: MutableMap<String, String?> = HashMap()
                json["taskId"] = model.taskId
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(0, "", model),
                        json
                    )
                )
            } catch (e: ProtocolException) {
                // A ProtocolException supplies its own code and message. Any other exception
                // becomes code 500 with its toString() text.
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(e
                            .code, e.message, model)
                    )
                )
            } catch (t: Exception) {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(500, t.toString(), model)
                    )
                )
            }
        }
    }
}
