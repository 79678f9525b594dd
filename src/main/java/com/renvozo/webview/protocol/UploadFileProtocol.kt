/*
 * Uploads a local file or a content URI to a URL on behalf of a page script, then reports the HTTP
 * outcome back to that page. The script's parameters arrive as a Data object, which decides
 * between two forms: a multipart POST that carries extra form fields, or a raw PUT.
 * ContentUriRequestBody streams content-provider data into the request. The network call runs on
 * the IO dispatcher in the web view's scope, and any failure is mapped to a numeric code before
 * the result is passed to evaluateJavascript.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.bridge.awaitResponse
import app.webview.js.BaseScript
import app.webview.media.WebViewUtils
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.io.File
import java.io.FileNotFoundException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import okio.Source

class UploadFileProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocol: Uri,
) : BaseScript(activity, commonWebView, protocol) {

    override fun execute(): Boolean {
        // The callback receives the script's parameters already parsed into Data, and all request
        // building happens inside it.
        val aSyncCallback = object : ParamCallback<UploadFileProtocol.Data>(UploadFileProtocol.Data::class.java) {
            override fun onReceiveValue(model: Data) {
                // A new client is built for each call, and its connect, read and write timeouts
                // are each 10 seconds.
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .build()
                val requestBuilder: Request.Builder = Request.Builder()

                //添加请求头
                model.header?.let {
                    for ((key, value) in it) {
                        requestBuilder.addHeader(key, value)
                    }
                }
                // Only the exact string "POST" selects a multipart upload; any other value,
                // including the default "PUT", sends the file as a raw PUT body.
                if ("POST" == model.method) {
                    val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM);
                    model.formData?.let {
                        for ((key, value) in it) {
                            requestBody.addFormDataPart(key, value)
                        }
                    }
                    requestBuilder.url(model.url)
                    val filename: String
                    val bodyPart: RequestBody
                    if (model.filePath.startsWith("content")) {
                        val uri = Uri.parse(model.filePath)
                        // With no web view or resolver, the callback returns before any request is
                        // made, so nothing is ever reported to the page.
                        val contentResolver = webView?.context?.contentResolver ?: return
                        val mimeType = contentResolver.getType(uri)
                        val extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                        // A content URI carries no usable file name, so a name is built from the
                        // current time in milliseconds and the extension that matches the
                        // resolver's MIME type, for example "<millis>.png" for image/png.
                        filename = "${System.currentTimeMillis()}.$extensionFromMimeType"
                        bodyPart = ContentUriRequestBody(contentResolver, uri, null)
                    } else {
                        filename = File(model.filePath).name
                        bodyPart = RequestBody.create(null, File(model.filePath))

                    }
                    // The file name is URL-encoded, so "my file.png" is sent as "my+file.png". The
                    // null media type leaves the part without a content type.
                    requestBody.addFormDataPart(model.name, URLEncoder.encode(filename), bodyPart)
                    requestBuilder.post(requestBody.build())
                } else {
                    requestBuilder.url(model.url)
                    if (model.filePath.startsWith("content")) {
                        val uri = Uri.parse(model.filePath)
                        val contentResolver = webView?.context?.contentResolver ?: return
                        requestBuilder.put(ContentUriRequestBody(contentResolver, uri, null))
                    } else {
                        requestBuilder.put(RequestBody.create(null, File(model.filePath)))
                    }
                }
                val request: Request = requestBuilder.build()
                val call: Call = okHttpClient.newCall(request)
                // Nothing runs on the network until this coroutine starts. If viewScope is null,
                // the call is never executed.
                webView?.viewScope?.launch(Dispatchers.IO) {
                    val resultData = HashMap<String, Any>()
                    // On success, code stays 0 and message stays empty, while statusCode and the
                    // response text are placed in resultData.
                    var code = 0
                    var message = ""
                    try {
                        // timeout is in milliseconds. When it is zero or negative, no overall
                        // limit applies, and only the client's 10-second per-phase timeouts can
                        // end the call.
                        if (model.timeout > 0L) {
                            withTimeout(model.timeout) {
                                val response = call.awaitResponse()
                                resultData["statusCode"] = response.code
                                resultData["data"] = response.body?.string().orEmpty()
                            }
                        } else {
                            val response = call.awaitResponse()
                            resultData["statusCode"] = response.code
                            resultData["data"] = response.body?.string().orEmpty()
                        }
                    } catch (e: TimeoutCancellationException) {
                        code = 408
                        message = "timeout : ${model.timeout}"
                        call.cancel()
                    } catch (e: CancellationException) {
                        WebViewUtils.logDebug("CommonWebView", "文件上传任务取消 : $e")
                        call.cancel()
                        return@launch
                    } catch (fileException: FileNotFoundException) {
                        call.cancel()
                        code = 404
                        message = fileException.toString()
                    } catch (e: Exception) {
                        code = 400
                        message = e.toString()
                        WebViewUtils.logDebug("CommonWebView", e.toString())
                    }
                    // handlerCode links this result to the script call that started the upload.
                    val webViewResult = WebViewResult(handlerCode, Meta(code = code, message = message), resultData)
                    evaluateJavascript(webViewResult)
                }
            }
        }
        requestParams1(aSyncCallback)
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    class ContentUriRequestBody(val contentResolver: ContentResolver, val uri: Uri, val mediaType: MediaType?) : RequestBody() {
        /**
         * The size comes from the descriptor's statSize. If no descriptor is returned, the length
         * is 0, and any error while closing it is ignored.
         */
        override fun contentLength(): Long {
            val openFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
            val fileSize = openFileDescriptor?.statSize ?: 0
            try {
                openFileDescriptor?.close()
            } catch (ignore: Exception) {
            }
            return fileSize
        }

        override fun contentType(): MediaType? {
            return mediaType
        }

        override fun writeTo(sink: BufferedSink) {
            var source: Source? = null
            try {
                // A new stream is opened for each write, so OkHttp can call writeTo again, for
                // example on a retry.
                source = contentResolver.openInputStream(uri)!!.source()
                sink.writeAll(source)
            } finally {
                // The stream is closed even when writeAll throws, and a failure during close is
                // discarded so that it does not hide the original error.
                runCatching { source?.close() }
            }
        }
    }

    /**
     * Gson fills these fields from the script's JSON parameters, and the defaults apply to any key
     * that is absent.
     */
    class Data : UnProguard {
        @SerializedName("header")
        var header: Map<String, String>? = null

        @SerializedName("formData")
        var formData: Map<String, String>? = null

        @SerializedName("url")
        var url: String = ""

        @SerializedName("filePath")
        var filePath: String = ""

        @SerializedName("timeout")
        var timeout: Long = 0

        @SerializedName("method")
        var method: String = "PUT"

        /**
         * The multipart field name under which the file part is sent, used only for POST.
         */
        @SerializedName("name")
        var name: String = ""

        var detached: Boolean = true
    }

}
