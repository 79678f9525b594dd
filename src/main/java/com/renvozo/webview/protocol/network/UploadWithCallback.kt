/*
 * Sends an OkHttp call by suspending until ContinuationCallback resumes. It reports statusCode and
 * body text through callback(errorText, resultMap). Coroutine cancellation cancels the call and
 * returns without calling back. Every path first removes the client stored for the file path.
 */
package com.renvozo.webview.protocol.network

import webview.protocol.upload.ContinuationCallback
import webview.protocol.upload.UploadClientHolder
import app.webview.media.WebViewUtils
import com.renvozo.webview.protocol.UploadFileProtocol
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

/**
 * 回调方式
 *
 * @param newCall 请求实例
 * @param model 接口参数
 * @param callback 文件上传回调
 */
suspend fun uploadWithCallback(
    newCall: Call,
    model: UploadFileProtocol.Data,
    callback: (error: String, result: Any) -> Unit,
) {
    val resultMap = HashMap<String, Any>()
    var errorText = ""
    try {
        val response: Response = suspendCancellableCoroutine { continuation ->
            newCall.enqueue(
                ContinuationCallback(continuation)
            )
        }
        resultMap["statusCode"] = response.code
        // A null body is stored as an empty string.
        resultMap["data"] = response.body?.string() ?: ""
    } catch (cancelException: CancellationException) {
        // The callback is never invoked on this path.
        WebViewUtils.logDebug("CommonWebView", "文件上传任务取消 : $cancelException ")
        newCall.cancel()
        return
    } catch (e: FileNotFoundException) {
        resultMap["statusCode"] = HttpURLConnection.HTTP_NOT_FOUND
        errorText = "file not found!"
        newCall.cancel()
    } catch (e: Exception) {
        WebViewUtils.logDebug("CommonWebView", "$e, newCall is ${newCall.isCanceled()}")
        errorText = e.toString()
        // A call that was already cancelled, such as by cancelAfterTimeout, is reported as 408;
        // any other failure gives -1.
        if (newCall.isCanceled()) {
            resultMap["statusCode"] = HttpURLConnection.HTTP_CLIENT_TIMEOUT
        } else {
            resultMap["statusCode"] = -1
        }
    } finally {
        // Runs on every path, including the cancellation return.
        UploadClientHolder.clients.remove(model.filePath)
    }

    // errorText stays empty on success.
    callback(errorText, resultMap)
}
