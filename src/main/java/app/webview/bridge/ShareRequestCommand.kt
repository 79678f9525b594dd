/*
 * Lets the page register what should be shared. execute hands a ShareReceiver to requestParams1,
 * and once the parameters arrive as a ShareEntity, the receiver stores or clears the web view's
 * share entity and echoes the model back.
 */
package app.webview.bridge

import android.app.Activity
import android.net.Uri
import app.webview.js.BaseScript
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.protocol.ShareEntity

class ShareRequestCommand(activity: Activity, commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {
    override fun execute(): Boolean {
        requestParams1(ShareReceiver(ShareEntity::class.java))
        return true
    }

    /**
     * 分享数据的实时解析类
     */
    inner class ShareReceiver
    /**
     * 实例化一个分享数据解析类，需要传入该类的 Class 对象
     *
     * @param clazz 分享数据封装类的 Class 对象
     */
    (clazz: Class<ShareEntity>) : ParamCallback<ShareEntity>(clazz) {
        override fun onReceiveValue(model: ShareEntity) {
            val shareRequestCommand = this@ShareRequestCommand
            // If the web view is already gone, it returns without storing anything or replying to
            // the page.
            val engine = shareRequestCommand.webView ?: return
            // The entity is kept only when usable: an image share needs at least one image and an
            // H5 share a non-empty link, and anything else clears the stored one.
            if (model.isShareImage) {
                if (model.images.isEmpty()) {
                    engine.shareEntity = null
                } else {
                    engine.shareEntity = model
                }
            } else if (model.isShareH5) {
                if (model.link.isEmpty()) {
                    engine.shareEntity = null
                } else {
                    engine.shareEntity = model
                }
            } else {
                engine.shareEntity = null
            }
            val result = WebViewResult(handlerCode, Meta(message = "", params = model))
            evaluateJavascript(result)
        }
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
