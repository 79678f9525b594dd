/*
 * Answers a page's request for app and device details by filling a key-value map and sending it
 * back through evaluateJavascript, wrapped in a WebViewResult with a default Meta. In basic mode
 * the hardware string is left out and dataProtected is forced to true. Otherwise dataProtected
 * follows the GDPR region check.
 */
package app.webview.bridge

import android.app.Activity
import android.net.Uri
import android.os.Build
import app.webview.callback.MTCommandScriptListener
import app.webview.js.BaseScript
import app.webview.media.WebViewUtils
import com.renvozo.library.gdprsdk.GDPRManager
import com.renvozo.webview.core.CommonWebView

class DeviceInfoCommand2(activity: Activity, val commonWebView: CommonWebView, protocolUri: Uri) : BaseScript(activity, commonWebView, protocolUri) {
    override fun execute(): Boolean {
        val map = HashMap<String, Any>()
        map["build"] = -1
        map["version"] = SystemInfoCommand.appVersion
        val channel = CommonWebView.getChannel()
        // A null or empty channel leaves the key out entirely, so the page sees no channel rather
        // than a blank one.
        if (!channel.isNullOrEmpty()) {
            map["channel"] = channel
        }
        map["language"] = WebViewUtils.getLanguageCode()


        val metrics = commonWebView.screenDisplayMetrics
        if (CommonWebView.isBasicMode()) {
            //基础模式下，不返回设备信息
            map["dataProtected"] = true
        } else {
            // Integer division turns bytes into whole megabytes, for example 536870912 bytes gives
            // 512.
            val maxMemoryMB = java.lang.Runtime.getRuntime().maxMemory() / 1024 / 1024
            // The value reads like Maker_Model,33,1080X2400,512: maker and model, SDK level,
            // screen pixels, then heap limit in MB.
            map["equipment"] = "${Build.MANUFACTURER}_${Build.MODEL}" +
                    ",${Build.VERSION.SDK_INT}" +
                    ",${metrics.widthPixels}X${metrics.heightPixels}" +
                    ",${maxMemoryMB}"
            map["dataProtected"] = GDPRManager.isInGdprRegion(commonWebView.context)
        }
        //添加自定义信息
        MTCommandScriptListener.deviceInfoCommandCustomParamsCallback.customParams?.let { parameter ->
            map.putAll(parameter)
        }

        // Custom headers are merged last, so on a duplicate key they replace both built-in values
        // and custom params.
        commonWebView.mtCommandScriptListener?.let {
            val customHeaders = it.customHeaders
            if (customHeaders != null) {
                map.putAll(customHeaders)
            }
        }
        val meta = Meta()

        val result = WebViewResult(handlerCode, meta, map)
        evaluateJavascript(result)
        return true
    }

    override fun isNeedProcessInterval(): Boolean {
        return false
    }
}
