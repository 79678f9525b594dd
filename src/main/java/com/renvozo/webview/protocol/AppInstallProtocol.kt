/*
 * Answers a page's question of whether an app package is installed on the device. In basic mode it
 * replies at once with an error and never reads the parameters. Otherwise it parses the "package"
 * parameter into Model, and the callback checks three things in turn: an empty name, the
 * listener's allow rule, and a PackageManager lookup. Whichever case applies, the result goes back
 * as a WebViewResult that pairs handlerCode with a Meta and a status map.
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

class AppInstallProtocol(
    activity: Activity,
    commonWebView: CommonWebView,
    protocol: Uri
) : BaseScript(activity, commonWebView, protocol) {
    override fun isNeedProcessInterval() = false

    override fun execute(): Boolean {

        // This check runs before the parameters are requested, so a page in basic mode always gets
        // code 401001, even when no package name is given.
        if (CommonWebView.isBasicMode()) {
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(
                        401001,
                        "Disagree Privacy Policy"
                    )
                )
            )
            return true
        }

        requestParams1(AppInstallProtocolCallback(Model::class.java))
        return true
    }

    class Model : UnProguard {
        @SerializedName("package")
        var packageName: String? = null
    }

    inner class AppInstallProtocolCallback(clazz: Class<Model>) :
        ParamCallback<Model>(clazz) {
        override fun onReceiveValue(model: Model) {
            // Without a web view or a context the callback returns early, and the page gets no
            // reply at all.
            val packageManager = webView?.context?.packageManager ?: return
            val packageName = model.packageName

            var meta: Meta
            var value: HashMap<String, Boolean>
            if (packageName.isNullOrEmpty()) {
                meta = Meta(0, "包名为空", model)
                value = hashMapOf("status" to false)
            } else if (!appCommandScriptListener.isPackageAllowed(packageName)) {
                meta = Meta(
                    405,
                    "不允许使用协议（如隐私风险的限制）",
                    model
                )
                value = hashMapOf()
            } else {
                // getPackageInfo throws when the package is not found, and any exception here is
                // treated as not installed.
                val packageInfo = try {
                    packageManager.getPackageInfo(packageName, 0)
                } catch (e: Exception) {
                    null
                }
                if (packageInfo == null) {
                    meta = Meta(0, "应用未安装", model)
                    value = hashMapOf("status" to false)
                } else {
                    value = hashMapOf("status" to true)
                    meta = Meta(0, "应用已安装", model)
                }
            }

            evaluateJavascript(
                WebViewResult(handlerCode, meta, value)
            )
        }
    }
}
