/*
 * Saves an image named by the page into device storage and reports the saved path back to the
 * page. SaveRequestCallback rejects an empty src. It then either dispatches at once when
 * write-storage permission is held or asks for that permission with a PermissionResultCallback,
 * which later calls dispatchSaveRequest. dispatchSaveRequest chooses a route from the form of src:
 * a data: URL is decoded on an IO coroutine, a network URL goes to the download manager, and an
 * existing local image file is copied. Any other src gets a 500 reply. Successful saves answer
 * under handlerCode with a "path" entry.
 */
package com.renvozo.webview.protocol

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import androidx.fragment.app.FragmentActivity
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.Base64Util
import app.webview.media.saveStream
import app.webview.media.WebViewUtils
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.download.MTWebViewDownloadManager
import com.renvozo.webview.utils.UnProguard
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SaveImageProtocol(
    activity: Activity,
    webView: CommonWebView,
    protocol: Uri
) : BaseScript(
    activity,
    webView,
    protocol
) {

    /**
     * src holds a data: URL, a network URL or a local file path, and dispatchSaveRequest routes on
     * which of these it is.
     */
    class RequestParams : UnProguard {
        @SerializedName("src")
        var src = ""
    }

    override fun execute(): Boolean {
        requestParams(
            SaveRequestCallback(
                RequestParams::class.java
            )
        )
        return true
    }

    /**
     * The code, message and path sent to the page come unchanged from the download manager's
     * callback. Nothing is sent if the web view is already gone.
     */
    fun downloadFromNetwork(requestParams: RequestParams) {
        val webView = webView ?: return
        MTWebViewDownloadManager
            .downloadFromNetwork(
                webView.context, requestParams.src, false
            ) { code: Int, message: String, filePath: String ->
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(code, message),
                        mapOf("path" to filePath)
                    )
                )
            }
    }

    /**
     * The checks run in order: the data: prefix is tested before the network check. The disk
     * checks only run for strings that are neither, so "/x/a.png" reaches the local branch only if
     * it is a regular file and decodes as an image.
     */
    fun dispatchSaveRequest(requestParams: RequestParams) {
        if (requestParams.src
                .startsWith("data:")
        ) {
            saveFromBase64(requestParams)
        } else if (requestParams.let {
                URLUtil.isNetworkUrl(it.src)
            }) {
            downloadFromNetwork(requestParams)
        } else if (File(
                requestParams.src
            ).isFile && isImageFile(requestParams.src)
        ) {
            saveLocalFile(
                webView?.context!!, requestParams.src
            )
        } else {
            // 非法url
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(
                        500,
                        "invalid url ",
                        requestParams
                    )
                )
            )
        }
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the header, so no pixels are allocated. A
     * file it cannot recognise leaves outMimeType null, which yields false.
     */
    private fun isImageFile(path: String): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType != null
    }

    fun saveLocalFile(
        context: Context,
        url: String
    ) {
        // The MIME type comes from the file extension, e.g. "a.webp" gives image/webp. A file with
        // an unknown or missing extension is saved as image/jpeg.
        val extension = File(url).extension
        var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            extension
        )
        if (mimeType == null) {
            mimeType = "image/jpeg"
        }
        // The listener chooses the target path from the source path and MIME type. saveStream
        // returns null when writing fails, and that null selects the 500 reply.
        val imagePath = appCommandScriptListener.getImageFilePath(
            context, url, mimeType
        )
        val result = (FileInputStream(url)).saveStream(context, imagePath, mimeType
        )
        if (result == null) {
            // 保存失败
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(500, "保存失败")
                )
            )
        } else {
            // 保存成功
            evaluateJavascript(
                WebViewResult(
                    handlerCode, Meta(), mapOf("path" to result)
                )
            )
        }
    }

    fun saveFromBase64(
        requestParams: RequestParams
    ) {
        val webView = webView ?: return
        val data = requestParams.src
        // Parses data:<mime>;<encoding>,<payload>. The MIME type is the text between "data:" and
        // the first semicolon, and the payload is everything after the first comma. For example,
        // data:image/png;base64,xyz gives image/png and payload xyz.
        val base64Flag = ";"
        val start = data.indexOf(base64Flag)
        if (start == -1) {
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(
                        500,
                        "invalid parameter",
                        requestParams
                    )
                )
            )
            return
        }
        val mime = data.substring("data:".length, start)
        // Without a comma there is no payload, so the request is rejected before any coroutine
        // starts.
        val end = data.indexOf(",")
        if (end == -1) {
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(
                        500,
                        "invalid parameter",
                        requestParams
                    )
                )
            )
            return
        }
        // Decoding and writing run on Dispatchers.IO in the web view's scope, and the reply is
        // sent from inside that coroutine once the write finishes.
        val viewScope = webView.viewScope
        viewScope.launch(Dispatchers.IO) {
            val imagePath = appCommandScriptListener.getImageFilePath(
                webView.context,
                null,
                mime
            )
            val base64 = data.substring(end + 1)
            val bytes = Base64Util.decodeBase64(
                base64
            )
            val inputStream = ByteArrayInputStream(bytes)
            val result = inputStream.saveStream(webView.context, imagePath, mime
            )
            if (result != null) {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode, Meta(), mapOf(
                            "path" to result
                        )
                    )
                )
            } else {
                // Failure is reported with code 500 and an empty message.
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(500, "")
                    )
                )
            }
        }
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    internal inner class SaveRequestCallback(
        c: Class<RequestParams>
    ) : BaseScript.ParamCallback<RequestParams>(
        c
    ) {
        /**
         * An empty src is answered with a 500 reply. A missing activity, an activity that is not a
         * FragmentActivity, or a released web view ends here without any reply.
         */
        override fun onReceiveValue(model: RequestParams) {

            if (model.src.isEmpty()) {
                evaluateJavascript(
                    WebViewResult(
                        handlerCode,
                        Meta(
                            500,
                            "invalid parameter",
                            model
                        )
                    )
                )
                return
            }
            val activity = activity ?: return
            if (activity !is FragmentActivity) {
                return
            }
            val webView = webView ?: return

            // 检查是否有存储写入权限
            val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // If WRITE_EXTERNAL_STORAGE is already granted, the save starts immediately. Otherwise
            // the model is kept inside PermissionResultCallback, and the listener's report of the
            // user's choice either resumes the save or sends 403.
            val granted: Boolean = WebViewUtils.checkPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (granted) {
                dispatchSaveRequest(model)
            } else {
                val permissions = webView.buildPermissionRequests(*permission)
                val result = PermissionResultCallback(
                    this@SaveImageProtocol, model, activity
                )
                val listener = mCommandScriptListener
                listener.requestPermissions(activity, permissions, result)
            }
        }
    }

}
