/*
 * Opens a subscription dialog when a web page asks for one, and reports the outcome back to that
 * page. execute registers SubscribeModelReceiver, which is built with Model::class.java. Its
 * onReceiveValue passes the received Model to showSubscribeDialog. That method builds a window
 * config from the model's scene and appId, merges in the tracking and order data, and then shows
 * either the full-screen or the normal dialog. A FlowListener closes over the model, and each of
 * its callbacks sends a WebViewResult carrying handlerCode and the model back through
 * evaluateJavascript.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.talnenix.ui.util.CopyUtils
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.subscription.bridge.config.AppConfig
import app.subscription.listener.FlowListener
import app.web.protocol.H5ArgsUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

public class TalneNixShowSubscribeDialogScript(activity: Activity, webView: CommonWebView, protocolUri: Uri) : BaseScript(
    activity,
    webView,
    protocolUri
) {

    override fun execute(): Boolean {
        // execute returns true at once; the dialog opens later, when the receiver gets its Model.
        requestParams(true, SubscribeModelReceiver())
        return true
    }

    fun showSubscribeDialog(
        model: Model
    ) {
        // When buildServeConfig yields null the method returns here, so no dialog opens and no
        // callback ever reaches the page.
        val serveWindowConfigForServe = WindowConfigHelper.buildServeConfig(model.scene, model.appId, callerType = "1")
            ?: return
        H5ArgsUtils.fillBigData(
            serveWindowConfigForServe,
            model.trackParams,
            model.orderBigData,
            model.orderBusinessData,
            model.orderMiddlegroundData,
            model.trackParams,
            model.shouldMergeData
        )

        // An empty entranceBizCode leaves whatever value buildServeConfig or fillBigData put there
        // untouched.
        if (model.entranceBizCode.isNotEmpty()) {
            serveWindowConfigForServe.entranceBizCode = model.entranceBizCode
        }
        // This assignment comes after fillBigData, so callerType ends up as "1" whatever the
        // earlier steps left there.
        serveWindowConfigForServe.callerType = "1"
        val activity = activity as FragmentActivity
        val flowListener: FlowListener = object : FlowListener {
            override fun onShow() {
                val resultParams: HashMap<String, Boolean> = HashMap(4)
                resultParams["loginStateChanged"] = true
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultParams))
            }

            override fun onResult(progressCheckData: ProgressCheckData, data: ProductListData.ListData?) {
                // Progress results are converted by CopyUtils.toProgressResult; the product list
                // data argument is not sent to the page.
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), CopyUtils.toProgressResult(progressCheckData)))
            }

            override fun onCancel() {
                // 返回取消的data
                val resultParams: HashMap<String, Boolean> = HashMap(4)
                resultParams["closed"] = true
                evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultParams))
            }

            // 支付取消
            override fun onComplete() {
                // onComplete and onFail send status codes (403 and 400) with a message in the
                // Meta, while onShow and onCancel send a default Meta plus a one-entry flag map.
                evaluateJavascript(WebViewResult(handlerCode, Meta(403, "Pay Cancelled", model)))
            }

            override fun onFail() {
                evaluateJavascript(WebViewResult(handlerCode, Meta(400, "Pay Failed", model)))
            }
        }
        // Only the exact string "fullscreen" picks the full-screen dialog; the default "normal"
        // and any other value go to showSubDialog, which also receives the scene.
        if (model.displayMode == "fullscreen") {
            TalneNixXml.showFullScreenSubDialog(activity, serveWindowConfigForServe, flowListener = flowListener)
        } else {
            TalneNixXml.showSubDialog(activity, serveWindowConfigForServe, scene = model.scene, flowListener = flowListener)
        }
    }

    // 接收 H5 传过来的参数
    class Model : UnProguard {
        var entranceBizCode: String = ""
        var trackParams: HashMap<String, String> = HashMap(0)
        var shouldMergeData: Boolean = true // 是否合并发送，默认合并

        var appId: String = AppConfig.getAppId()

        var scene: String = ""

        //大数据字段
        var orderBigData: String = ""

        //业务侧自定义字段
        var orderBusinessData: String = ""

        //中台控制
        var orderMiddlegroundData: String = ""

        var displayMode: String = "normal"
    }

    inner class SubscribeModelReceiver : ParamCallback<Model>(Model::class.java) {
        override fun onReceiveValue(model: Model) {
            showSubscribeDialog(model)
        }
    }

    override fun handleEvent(miniProgramHandler: MiniProgramHandler?) {}

    override fun isNeedProcessInterval(): Boolean {
        return true
    }
}
