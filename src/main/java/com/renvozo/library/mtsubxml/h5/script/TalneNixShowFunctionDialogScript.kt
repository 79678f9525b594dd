/*
 * Lets a web page open the subscription dialog for a paid function and hears about each step of
 * that flow. execute asks for a Model through ModelReceiver, which passes it to
 * showFunctionDialog. showFunctionDialog looks up a window config for the scene and app id, fills
 * it with the tracking and order data, and opens the dialog. Each FlowListener callback then sends
 * a WebViewResult under handlerCode, echoing the Model as params. One call can therefore produce
 * several replies to the page.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.PayMethod
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.subscription.bridge.config.AppConfig
import log.core.Logger2
import app.subscription.listener.FlowListener
import app.web.protocol.H5ArgsUtils
import app.talnenix.ui.util.CopyUtils
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import java.util.HashMap

class TalneNixShowFunctionDialogScript(activity: Activity, webView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    override fun execute(): Boolean {
        requestParams(true, ModelReceiver(Model::class.java))
        return true
    }

    inner class ModelReceiver(clazz: Class<Model>) : ParamCallback<Model>(clazz) {
        override fun onReceiveValue(model: Model) {
            showFunctionDialog(model)
        }
    }

    /**
     * Fields the page sends as strings, such as functionCount, are converted only when the dialog
     * is opened.
     */
    class Model : UnProguard {
        var appId: String = AppConfig.getAppId()
        var scene = ""
        var orderBigData = ""
        var orderBusinessData = ""
        var orderMiddlegroundData = ""
        var shouldMergeData = true
        var isOnlyShowProductForVip = false
        var isPayAndConsume = false
        var trackParams: HashMap<String, String> = hashMapOf()
        var functionCode = ""
        var functionCount = "1"
        var messageId = ""
    }

    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    fun showFunctionDialog(model: Model) {
        // With no config for this scene and app id, the method returns and the page gets no reply
        // at all.
        val config = WindowConfigHelper.getServeConfig(model.scene, model.appId, callerType = "1")
            ?: return
        // trackParams is passed twice, in both the source and the target position, so the merged
        // tracking data ends up on the config.
        H5ArgsUtils.fillBigData(
            config,
            model.trackParams,
            model.orderBigData,
            model.orderBusinessData,
            model.orderMiddlegroundData,
            model.trackParams,
            model.shouldMergeData
        )
        // A count that is not a number falls back to 1 and is logged; "3" gives 3, while "" or
        // "two" gives 1.
        val requestParams: Int = try {
            model.functionCount.toInt()
        } catch (e: Throwable) {
            Logger2.errorWithThrowable("MTScript", e, e.message)
            1
        }
        config.callerType = "1"
        // The activity is cast to FragmentActivity, so this script can only open the dialog from a
        // FragmentActivity.
        TalneNixXml.showMDSubDialog(
            activity as FragmentActivity,
            config,
            model.messageId,
            model.functionCode,
            requestParams,
            model.isPayAndConsume,
            model.isOnlyShowProductForVip,
            object : FlowListener {
                override fun onHide() {
                    super.onHide()
                    // Closing the dialog is reported with an empty result map.
                    val resultJson = HashMap<String, Any>(4)
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultJson))
                }

                override fun onShow() {
                    val resultJson: HashMap<String, Any> = HashMap(4)
                    resultJson["loginStateChanged"] = true
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultJson))
                }

                override fun onRetry() {
                    val resultJson: HashMap<String, Any> = HashMap(4)
                    resultJson["closed"] = true
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode, Meta(
                                code = 500,
                                message = ResourceHelper.getString(R.string.talnenix_md_data_error),
                                params = model
                            ),
                            resultJson
                        )
                    )
                }

                // A cancel is reported as a normal reply with "closed" set to true, not as an
                // error code.
                override fun onCancel() {
                    val resultJson: HashMap<String, Any> = HashMap(4)
                    resultJson["closed"] = true
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultJson))
                }

                override fun onComplete() {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode, Meta(
                                code = 403,
                                message = "Pay Cancelled",
                                params = model
                            )
                        )
                    )
                }

                // A failed payment goes back as code 400 with no result map.
                override fun onFail() {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode, Meta(
                                code = 400,
                                message = "Pay Failed",
                                params = model
                            )
                        )
                    )
                }

                // The order id is sent as a string, so the page gets text whatever its numeric
                // type.
                override fun onRequest(requestBody: PayMethod) {
                    super.onRequest(requestBody)
                    val resultJson: HashMap<String, Any> = HashMap()
                    resultJson["bean_order_id"] = requestBody.beanOrderId.toString()
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), resultJson))
                }

                // The selected product data is not used; only the progress check data is converted
                // for the page.
                override fun onResult(progressCheckData: ProgressCheckData, data: ProductListData.ListData?) {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model),
                            CopyUtils.toProgressResult(progressCheckData)
                        )
                    )
                }

            }
        )
    }
}
