/*
 * Returns the stored share data to the page, or a fresh ShareEntity when none is stored, after
 * filling in the channels the app listener reports as supported.
 */
package app.webview.bridge

import android.app.Activity
import android.net.Uri
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.ShareEntity
import app.webview.js.BaseScript

class ShareCommand2(activity: Activity, val commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {
    override fun execute(): Boolean {
        val shareEntity = commonWebView.shareEntity ?: ShareEntity()
        shareEntity.supportedChannels = appCommandScriptListener.getShareChannels()
        val result = WebViewResult(handlerCode, Meta(), shareEntity)
        evaluateJavascript(result)
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
