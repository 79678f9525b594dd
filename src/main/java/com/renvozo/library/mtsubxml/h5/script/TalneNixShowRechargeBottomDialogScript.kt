package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.subscription.bridge.config.AppConfig
import app.web.protocol.H5ArgsUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.ui.MYRechargeFragment
import com.renvozo.library.mtsubxml.ui.MYRechargeFragment
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * Bridge script that opens a recharge sheet and reports close, failure and progress results to the
 * page under one handlerCode.
 */
class TalneNixShowRechargeBottomDialogScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri
) : BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean = true

    /**
     * Returns true right after requesting parameters. The sheet opens only after onReceiveValue
     * runs.
     */
    override fun execute(): Boolean {
        requestParams(true, object : ParamCallback<Model>(
            Model::class.java
        ) {
            override fun onReceiveValue(model: Model) {
                showRechargeDialog(model)
            }
        })
        return true
    }

    fun showRechargeDialog(model: Model) {
        // The login check comes first. A logged-out user gets code 401002 with closed=true, and no
        // config is built.
        if (!AccountsBaseUtil.isLoggedIn()) {
            evaluateJavascript(
                WebViewResult(
                    handlerCode,
                    Meta(code = 401002, message = "Not Login", params = model),
                    response = hashMapOf<String, Any?>(
                        "closed" to true
                    )
                )
            )
            return
        }
        // A null config ends the call with no reply to the page, unlike the logged-out case.
        val buyConfig = WindowConfigHelper.buildServeConfig(
            bizSource = model.scene,
            lang = model.appId,
            callerType = "1"
        ) ?: return

        H5ArgsUtils.fillBigData(
            buyConfig,
            model.trackParams,
            model.orderBigData,
            model.orderBusinessData,
            model.orderMiddlegroundData,
            model.trackParams,
            model.shouldMergeData
        )
        // Must be set before show(), which reads buyConfig.entranceBizCode as a separate argument.
        // An empty value keeps the config's own.
        if (model.entranceBizCode.isNotEmpty()) {
            buyConfig.entranceBizCode = model.entranceBizCode
        }

        // Set after fillBigData, so the caller type is "1" whatever that call wrote.
        buyConfig.callerType = "1"
        // Only "leaf" selects MYRechargeFragment, which also takes title and count. Any other
        // value, including the default "bean", opens MYRechargeFragment.
        if (model.type == "leaf") {
            MYRechargeFragment()
                .show(
                    activity as FragmentActivity,
                    buyConfig,
                    // Uses the callback's default behaviour
                    object : MYRechargeFragment.RechargeCallback {},
                    buyConfig.entranceBizCode,
                    buyConfig.appId,
                    model.title,
                    model.count,
                    object : MYRechargeFragment.PayListener {

                        override fun onClosed() {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model),
                                    response = hashMapOf<String, Any?>(
                                        "closed" to true
                                    )
                                )
                            )
                        }

                        // errorData is not forwarded. The page only sees code 400.
                        override fun onPayFailed(errorData: ApiError) {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model, code = 400, message = "Pay Failed")
                                )
                            )
                        }

                        // transaction_id is sent as a string. The other fields pass through as
                        // they are.
                        override fun onProgressChecked(progressCheckData: ProgressCheckData) {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model),
                                    response = hashMapOf<String, Any?>(
                                        "transaction_type" to progressCheckData.transactionType,
                                        "transaction_id" to progressCheckData.transactionId.toString(),
                                        "transaction_status" to progressCheckData.transactionStatus,
                                        "delivery_status" to progressCheckData.deliveryStatus,
                                        "pay_status" to progressCheckData.payStatus
                                    )
                                )
                            )
                        }
                    }
                )
        } else {
            MYRechargeFragment()
                .show(
                    activity as FragmentActivity,
                    buyConfig,
                    // Uses the callback's default behaviour
                    object : MYRechargeFragment.RechargeCallback {},
                    buyConfig.entranceBizCode,
                    buyConfig.appId,
                    object : MYRechargeFragment.PayListener {

                        override fun onClosed() {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model),
                                    response = hashMapOf<String, Any?>(
                                        "closed" to true
                                    )
                                )
                            )
                        }

                        override fun onPayFailed(errorData: ApiError) {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model, code = 400, message = "Pay Failed")
                                )
                            )
                        }

                        // The result shape matches the "leaf" branch, so the page parses both
                        // sheets the same way.
                        override fun onProgressChecked(progressCheckData: ProgressCheckData) {
                            evaluateJavascript(
                                WebViewResult(
                                    handlerCode,
                                    Meta(params = model),
                                    response = hashMapOf<String, Any?>(
                                        "transaction_type" to progressCheckData.transactionType,
                                        "transaction_id" to progressCheckData.transactionId.toString(),
                                        "transaction_status" to progressCheckData.transactionStatus,
                                        "delivery_status" to progressCheckData.deliveryStatus,
                                        "pay_status" to progressCheckData.payStatus
                                    )
                                )
                            )
                        }
                    }
                )

        }
    }

    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    /**
     * Parsed from the page's parameters. Missing fields keep these defaults.
     */
    class Model : UnProguard {
        var title: String = ""
        var scene: String = ""
        var appId: String = AppConfig.getAppId()
        var type: String = "bean"
        /**
         * Used only when type is "leaf". Otherwise the 0 default is never read.
         */
        var count = 0
        var trackParams: HashMap<String, String> = HashMap()
        var orderBigData: String = ""
        var orderBusinessData: String = ""
        var orderMiddlegroundData: String = ""
        var shouldMergeData = true
        var entranceBizCode: String = ""
    }

}
