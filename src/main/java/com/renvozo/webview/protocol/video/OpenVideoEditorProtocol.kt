/*
 * Lets page script open a video editor. The JSON parameters are parsed and their duration bounds
 * checked. When a source is given, the code confirms the file exists and measures its length, then
 * either opens the editor or returns the file unchanged. Accepted parameters are stored in
 * requestParams, which later responses echo back in their Meta. Every reply reaches the page
 * through evaluateJavascript, either straight from these checks or from onResult.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.fragment.app.FragmentActivity
import app.io.StreamUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import app.webview.media.GsonUtil
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.fragment.ActivityResultFragment
import com.renvozo.webview.utils.UnProguard
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenVideoEditorProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol), ActivityResultFragment.ResultCallback {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    /**
     * Set only after the duration bounds pass and just before the editor opens, so responses from
     * onResult can echo the request.
     */
    private lateinit var requestParams: RequestParams


    override fun execute(): Boolean {
        val callback = OpenVideoEditorCallback(RequestParams::class.java)
        requestParams1(callback)
        return true
    }


    inner class OpenVideoEditorCallback(clazz: Class<RequestParams>) : ParamCallback<RequestParams>(clazz) {
        override fun notify(value: String) {
            // If parsing fails there is no model to echo, so the 422 reply carries the raw JSON
            // string instead.
            val requestParams: RequestParams? = GsonUtil.fromJsonSafe(value, RequestParams::class.java)
            if (requestParams == null) {
                sendResponse(422, "Invalid Parameter Value.", value)
            } else {
                onReceiveValue(requestParams)
            }
        }

        override fun onReceiveValue(model: RequestParams) {
            // Requires 0 < minDuration <= maxDuration. The defaults of 1 and Int.MAX_VALUE pass,
            // while a minDuration of 0, or 5 with a maxDuration of 3, gets 422.
            if (!(model.minDuration > 0f && model.minDuration <= model.maxDuration)) {
                sendResponse(422, "Invalid Parameter Value.", model)
                return
            }
            this@OpenVideoEditorProtocol.requestParams = model
            openVideoEditor(model)
        }
    }

    private fun openVideoEditor(arg: RequestParams) {
        // With no web view, no activity, or an activity that is not a FragmentActivity to host the
        // result fragment, nothing is sent back to the page.
        val webView = webView ?: return
        val activity = activity ?: return
        if (activity !is FragmentActivity) {
            return
        }
        webView.viewScope.launch {
            val src = arg.src
            // An absent or empty src skips every check below and goes straight to cropImage.
            if (!src.isNullOrEmpty()) {
                if (!fileExists(activity, src)) {
                    sendResponse(404, "File Not found.", arg)
                    return@launch
                }
                val duration = withContext(Dispatchers.IO) {
                    this@OpenVideoEditorProtocol.videoScriptListener.getVideoDuration(
                        webView.context,
                        src
                    )
                }
                // A clip shorter than minDuration is rejected. For example, minDuration 3 and a
                // measured duration of 2 gives 422 with the duration in the message.
                if (duration < arg.minDuration) {
                    sendResponse(422, "Invalid Parameter Value. duration : $duration", arg)
                    return@launch
                }
                // When cropping is not forced and the clip is strictly shorter than maxDuration,
                // the source is returned as is. With maxDuration 60 and a duration of 30, src
                // comes back with its size, but a duration of exactly 60 still opens the editor.
                if (!arg.forced && arg.maxDuration > duration) {
                    val handlerCode = handlerCode
                    val result = WebViewResult(handlerCode, Meta(0, "", arg), mapOf("tempFilePath" to src, "size" to getFileLength(activity, src)))
                    evaluateJavascript(result)
                    return@launch
                }
            }
            val listener = appCommandScriptListener
            // A non-null intent is launched through a fragment that reports back to onResult.
            // Otherwise failureIntent is handed to onResult as RESULT_OK, so its extras decide the
            // response, or it gets the 400 reply if it is null.
            listener.cropImage(activity, src, arg.minDuration, arg.maxDuration, arg.forced) { intent, failureIntent ->
                if (intent != null) {
                    val fragment = ActivityResultFragment(intent, this@OpenVideoEditorProtocol)
                    fragment.attachTo(activity)
                } else {
                    this@OpenVideoEditorProtocol.onResult(Activity.RESULT_OK, failureIntent)
                }
            }
        }
    }

    private fun sendResponse(code: Int, message: String?, params: Any?, extra: Map<Any?, Any?> = emptyMap()) {
        val handlerCode = handlerCode
        val result = WebViewResult(handlerCode, Meta(code, message, params), extra)
        evaluateJavascript(result)
    }

    override fun onResult(resultCode: Int, data: Intent?) {
        // Cancel answers 204. For any other result code the response is built from the intent
        // extras, with meta_code defaulting to 0.
        if (resultCode == Activity.RESULT_CANCELED) {
            sendResponse(204, "Edit Cancelled.", requestParams)
            return
        }
        if (data == null) {
            sendResponse(400, "intent is null.", requestParams)
            return
        }
        val extra = data.getIntExtra("meta_code", 0)
        val msg = data.getStringExtra("meta_message")
        val path = data.getStringExtra("video_editor_result")
        // Size is added only when there is a non-empty result path, and is read as a plain file
        // path.
        val map = if (path.isNullOrEmpty()) emptyMap<Any?, Any?>() else mapOf("tempFilePath" to path, "size" to File(path).length())
        val handlerCode = handlerCode
        val result = WebViewResult(handlerCode, Meta(extra, msg, requestParams), map)
        evaluateJavascript(result)
    }

    private fun fileExists(activity: Activity, src: String): Boolean {
        // A content URI counts as present only if its reported size is above zero, so an empty or
        // unreadable one reads as missing. A file URI is checked by its decoded path.
        return if (src.startsWith("content://")) {
            getFileLength(activity, src) > 0
        } else if (src.startsWith("file://")) {
            File(Uri.parse(src).path ?: "").exists()
        } else {
            File(src).exists()
        }
    }

    private fun getFileLength(activity: Activity, src: String): Long {
        // Both URI forms go through the content resolver. Any exception or missing descriptor
        // yields 0, and the descriptor is closed in every case.
        return if (src.startsWith("content://") || src.startsWith("file://")) {
            var fileDescriptor: ParcelFileDescriptor? = null
            try {
                fileDescriptor = activity.contentResolver.openFileDescriptor(Uri.parse(src), "r")
                fileDescriptor?.statSize ?: 0
            } catch (e: Exception) { 0 } finally {
                StreamUtils.closeQuietly(fileDescriptor)
            }
        } else {
            File(src).length()
        }
    }


    class RequestParams : UnProguard {
        @SerializedName("src")
        var src: String? = null

        // 视频最小长度
        @SerializedName("minDuration")
        var minDuration: Float = 1f

        // 视频最大长度
        @SerializedName("maxDuration")
        var maxDuration: Float = Int.MAX_VALUE.toFloat()

        // 强制裁剪
        @SerializedName("forced")
        var forced: Boolean = true
    }
}
