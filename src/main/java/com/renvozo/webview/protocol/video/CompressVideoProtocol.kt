/*
 * Handles a web page's request to compress a local video. While CommonWebView is in basic mode,
 * the request is refused with code 401001. Otherwise the parameters are parsed into
 * CompressVideoParams and the source file is checked. Compression then runs on the main dispatcher
 * of the web view's scope and writes to a cache path, and the outcome is reported under the
 * request's handlerCode.
 */
package com.renvozo.webview.protocol.video

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.protocol.exception.ProtocolException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * 压缩视频
 */
internal class CompressVideoProtocol(activity: Activity, commonWebView: CommonWebView, protocol: Uri) : BaseScript(activity, commonWebView, protocol) {

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    override fun execute(): Boolean {
        // This check runs before any parameters are parsed, so no file is read while basic mode is
        // on.
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(401001, "Disagree Privacy Policy")))
            return true
        }

        requestParams1(object : ParamCallback<CompressVideoParams>(CompressVideoParams::class.java) {
            override fun onReceiveValue(model: CompressVideoParams) {
                // A missing web view or activity ends the request silently; compressVideo needs
                // the activity.
                val webView = webView ?: return
                val activity = activity ?: return
                if (model.src.isEmpty() || !File(model.src).exists()) {
                    evaluateJavascript(WebViewResult(handlerCode, Meta(404, "file not found.", model)))
                    return
                }

                webView.viewScope.launch(Dispatchers.Main) {
                    val outputPath = FileCacheManager.createVideoPath(webView)
                    try {
                        if (videoScriptListener.compressVideo(activity, model, outputPath)) {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(), mapOf("tempFilePath" to outputPath, "size" to File(outputPath).length())))
                        } else {
                            evaluateJavascript(WebViewResult(handlerCode, Meta(500, "compressVideo fail")))
                        }
                    } catch (e: ProtocolException) {
                        evaluateJavascript(WebViewResult(handlerCode, Meta(e.code, e.message)))
                    } catch (e: Exception) {
                        // Any other failure reports 500 with the exception text. It still sends
                        // the output path and its current size, which is 0 if nothing was written.
                        evaluateJavascript(WebViewResult(handlerCode, Meta(500, e.toString()), mapOf("tempFilePath" to outputPath, "size" to File(outputPath).length())))
                    }
                }
            }
        })

        return false
    }
}
