/*
 * Handles the page's image-preview command by parsing src, width and height and answering with a
 * preview URL built on the current page's origin. In basic mode, execute replies at once with code
 * 401001 and "Disagree Privacy Policy". Otherwise it hands a PreviewImageCallback to
 * requestParams, and that callback's onReceiveValue builds the URL and returns it under the same
 * handlerCode. isNeedProcessInterval returns false for this command.
 */
package com.renvozo.webview.protocol

import android.app.Activity
import android.net.Uri
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.google.gson.annotations.SerializedName
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * 查看图
 */
class PreviewImageProtocol(
    activity: Activity, webView: CommonWebView, protocol: Uri
) : BaseScript(activity, webView, protocol) {

    class Data : UnProguard {
        @SerializedName("src") var path = ""

        @SerializedName("width") var width = 0

        @SerializedName("height") var height = 0
    }

    override fun execute(): Boolean {
        if (CommonWebView.isBasicMode()) {
            val meta = Meta(401001, "Disagree Privacy Policy")
            evaluateJavascript(WebViewResult(handlerCode, meta))
            return true
        }
        requestParams(PreviewImageCallback(Data::class.java))
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }

    internal inner class PreviewImageCallback(
        c: Class<Data>
    ) : BaseScript.ParamCallback<Data>(c) {
        override fun onReceiveValue(model: Data) {
            val webView = webView ?: return
            val ret: MutableMap<String, String> = HashMap()
            val currentUri = Uri.parse(webView.url)
            val displayMetrics = webView.screenDisplayMetrics
            // The screen size is used only when both sizes are 0, e.g. a 1080x2400 screen gives
            // 1080 and 2400. A single zero, such as width 300 with height 0, is kept as sent.
            if (model.width == 0 && model.height == 0) {
                model.width = displayMetrics.widthPixels
                model.height = displayMetrics.heightPixels
            }
            var scheme = currentUri.scheme
            var authority = currentUri.authority
            // Pages loaded from file: get scheme https and a fixed authority, so the built URL
            // still has a network origin.
            if (scheme == "file") {
                scheme = "https"
                authority = "preview.image.example"
            }
            val image_address = Uri.Builder().scheme(scheme).encodedAuthority(authority)
                .appendQueryParameter("local_image_path", model.path)
                .appendQueryParameter("width", model.width.toString())
                .appendQueryParameter("height", model.height.toString()).build().toString()
            ret["path"] = image_address
            val meta = Meta(params = model)
            evaluateJavascript(WebViewResult(handlerCode, meta, ret))
        }

    }
}
