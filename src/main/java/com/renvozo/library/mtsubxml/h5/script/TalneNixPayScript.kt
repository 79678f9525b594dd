/*
 * Handles one page request. The page's parameters are parsed into a Model and reach pay through
 * ModelReceiver. pay builds a transaction for the current buyer and passes it to
 * TalneNix.payAndCheckProgress. Each outcome goes back to the page as a WebViewResult under the
 * request's handlerCode: a 400 for a missing product, the converted progress on success, or the
 * SDK's error.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.ProgressCheckData
import app.billing.model.TransactionCreateReqData
import app.subscription.bridge.config.AppConfig
import app.talnenix.ui.util.CopyUtils
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard

/**
 * The page's "pay" command: orders the product the page names for the current buyer, pays it
 * through the pay SDK, polls its progress and answers the page with the progress or the error.
 */
class TalneNixPayScript(activity: Activity, webView: CommonWebView, protocolUri: Uri) :
    BaseScript(activity, webView, protocolUri) {

    override fun isNeedProcessInterval(): Boolean = true

    override fun execute(): Boolean {
        // Parses the page's parameters into a Model and delivers it to ModelReceiver, which calls
        // pay.
        requestParams(true, ModelReceiver(Model::class.java))
        return true
    }

    inner class ModelReceiver(clazz: Class<Model>) : ParamCallback<Model>(clazz) {
        override fun onReceiveValue(model: Model) {
            pay(model)
        }
    }

    class Model : UnProguard {
        /**
         * These defaults stay when the page omits a field: appId falls back to AppConfig's, and
         * checkInterval to 1.
         */
        var appId: String = AppConfig.getAppId()
        var productId = ""
        var productType = 0
        var productGroupId = ""
        var thirdProductId = ""
        var checkInterval = 1
    }

    fun pay(model: Model) {
        // A host that is not a FragmentActivity ends the call here with no answer to the page.
        val activity = activity as? FragmentActivity ?: return
        // Without a product there is nothing to order: the page hears so.
        if (model.productId.isEmpty()) {
            evaluateJavascript(WebViewResult(handlerCode, Meta(400, "no product", model)))
            return
        }
        // The buyer type and id come from SubscriptionStateManager, not from the page.
        val buyer = SubscriptionStateManager.createBuyerParams()
        val request = TransactionCreateReqData(model.productId, buyer.buyerType, buyer.buyerId, model.productType).apply {
            productGroupId = model.productGroupId
            thirdProductId = model.thirdProductId
        }
        // An appId that is not a number, such as "abc", is sent as -1.
        TalneNix.payAndCheckProgress(
            activity,
            request,
            model.checkInterval,
            object : TalneNix.ResultCallback<ProgressCheckData> {
                override fun onSuccess(requestBody: ProgressCheckData) {
                    // CopyUtils converts the progress before it reaches the page, and the Meta
                    // carries the request's model as params.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), CopyUtils.toProgressResult(requestBody)))
                }

                override fun onFailure(error: ApiError) {
                    // A non-numeric error code such as "E05" becomes 400, while "402" stays 402.
                    evaluateJavascript(WebViewResult(handlerCode, Meta(error.code.toIntOrNull() ?: 400, error.message, model)))
                }
            },
            model.appId.toLongOrNull() ?: -1L
        )
    }
}
