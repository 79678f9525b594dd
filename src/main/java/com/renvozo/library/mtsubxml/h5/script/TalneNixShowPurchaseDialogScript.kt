/*
 * Opens a subscription purchase dialog when a web page asks for one. execute asks the base script
 * for the page's parameters, parsed into Model, and passes them to showPurchaseDialog. That method
 * builds a serve config from the model, fills tracking and order data into it, and shows
 * VipSubDialogFragment with a FlowListener. Each listener callback replies to the page through
 * evaluateJavascript under the same handlerCode and echoes the model as Meta params, so every
 * reply can be matched to its request.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.subscription.bridge.config.AppConfig
import app.subscription.listener.FlowListener
import app.web.protocol.H5ArgsUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

class TalneNixShowPurchaseDialogScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri
) : BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean = true

    /**
     * Returns true at once; the dialog only opens later, when requestParams delivers the parsed
     * Model to onReceiveValue.
     */
    override fun execute(): Boolean {
        requestParams(true, object : ParamCallback<Model>(
            Model::class.java
        ) {
            override fun onReceiveValue(model: Model) {
               showPurchaseDialog(model)
            }
        })
        return true
    }

    /**
     * If buildServeConfig returns null, the method returns before showing anything and sends no
     * reply, so the page's handler gets no answer at all.
     */
    fun showPurchaseDialog(model: Model){
        val serveConfig = WindowConfigHelper.buildServeConfig(
            bizSource = model.scene,
            lang = model.appId,
            callerType = "1"
        ) ?: return

        H5ArgsUtils.fillBigData(
            serveConfig,
            model.trackParams,
            model.orderBigData,
            model.orderBusinessData,
            model.orderMiddlegroundData,
            model.trackParams,
            model.shouldMergeData
        )

        // An empty group from the page leaves whatever buildServeConfig put there; only a
        // non-empty value overrides it.
        if (model.entranceBizCodeGroup.isNotEmpty()) {
            serveConfig.entranceBizCodeGroup = model.entranceBizCodeGroup
        }
        serveConfig.appScene = "1"

        // Callbacks not overridden here keep the listener's default behaviour
        VipSubDialogFragment(
            activity as FragmentActivity,
            serveConfig,
            object : FlowListener {
                // Showing the dialog is reported as a plain reply with no error code and
                // loginStateChanged set to true.
                override fun onShow() {
                    val extraMap: MutableMap<String, Any?> = HashMap(4)
                    extraMap["loginStateChanged"] = true
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model),
                            extraMap
                        )
                    )
                }

                // Sends the transaction fields to the page, with transactionId turned into a
                // string. tabActiveType is 2 when the chosen item has a non-empty
                // meidouRights.assistDesc and 1 otherwise; for example, a null data gives null,
                // isNullOrEmpty is true, not() makes it false, so the value is 1.
                override fun onResult(progressCheckData: ProgressCheckData, data: ProductListData.ListData?) {
                    val extraMap: MutableMap<String, Any?> = HashMap(8)
                    extraMap["transaction_type"] = progressCheckData.transactionType
                    extraMap["transaction_id"] = progressCheckData.transactionId.toString()
                    extraMap["transaction_status"] = progressCheckData.transactionStatus
                    extraMap["delivery_status"] = progressCheckData.deliveryStatus
                    extraMap["pay_status"] = progressCheckData.payStatus
                    if (data?.meidouRights?.assistDesc.isNullOrEmpty().not()){
                        extraMap["tabActiveType"] = 2
                    }else{
                        extraMap["tabActiveType"] = 1
                    }
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model),
                            response = extraMap
                        )
                    )
                }

                // Closing the dialog is reported as a normal reply carrying closed = true, not as
                // an error code.
                override fun onCancel() {
                    val extraMap: MutableMap<String, Any?> = HashMap(4)
                    extraMap["closed"] = true
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model),
                            extraMap
                        )
                    )
                }

                // Unlike onCancel, this ends in an error reply: the page gets code 403 and no
                // response map.
                override fun onComplete() {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(code = 403, message = "Pay Cancelled", params = model)
                        )
                    )
                }

                // Nothing about the failure itself is passed on; the page only sees code 400 and
                // the model.
                override fun onFail() {
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(params = model, code = 400, message = "Pay Failed")
                        )
                    )
                }
            },
            model.tabActiveType
        ).showDialog()
    }

    /**
     * Does nothing with the handler; all replies come from the dialog callbacks above.
     */
    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    /**
     * Parameters sent by the page. appId starts as AppConfig.getAppId() when a Model is created.
     * tabActiveType is handed unchanged to VipSubDialogFragment as its last argument.
     */
    class Model : UnProguard {
        var scene: String = ""
        var tabActiveType: Int = 0
        var appId: String = AppConfig.getAppId()
        var trackParams: HashMap<String, String> = HashMap()
        var orderBigData: String = ""
        var orderBusinessData: String = ""
        var orderMiddlegroundData: String = ""
        var shouldMergeData = true
        var entranceBizCodeGroup: String = ""
    }
}
