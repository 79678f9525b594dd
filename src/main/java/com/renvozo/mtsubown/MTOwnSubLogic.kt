/*
 * Serves the subscription service interface for the DEFAULT channel. Product and rights queries go
 * to server requests bound to that channel. Three other fetches fail at once with the error from
 * unsupported(), and several calls do nothing. Two fields carry state between calls: the context
 * kept by init, which alone decides isLoggedIn, and the loading callback kept by registerCallback,
 * which each pay flow copies when it is built. A pay builds a PayRequestFlow and starts it with a
 * SubFlowGroup of handlers, added in the order transfer data, pay and, when polling, progress
 * check.
 */
package com.renvozo.mtsubown

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.CommonData
import app.billing.model.EntranceProductByBizCodeReqData
import app.billing.model.GetTransactionIdReqData
import app.billing.model.PayInfoData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.RightsListData
import app.billing.model.RightsListRequest
import app.billing.model.TransactionCreateReqData
import app.subscribe.request.ProductsGroupRequest
import app.subscription.bridge.SubscriptionService
import app.subscription.flow.SubFlowGroup
import com.renvozo.mtsubown.flow.PayHandler
import com.renvozo.mtsubown.flow.ProgressCheckHandler
import subscribe.request.flow.PayRequestFlow
import subscribe.request.flow.TransferDataHandler
import java.lang.ref.WeakReference
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import app.subscribe.request.RightsListRequest as RightsListCall

/**
 * The own (non-Google) subscription platform, loaded by TalneNixLogic.init for the DEFAULT channel:
 * products and rights come from the subscription server, a payment runs the pay flow (transfer data,
 * the server's transaction, the pay SDK, the progress check). Google-only calls answer that the
 * platform has no such service.
 */
class MTOwnSubLogic : SubscriptionService {

    /**
     * Set by init to the application context rather than the caller's, so a passed activity is not
     * held; null until init runs.
     */
    private var context: Context? = null
    /**
     * Read only when a pay flow is built, so a callback registered after startPay does not reach
     * that flow; logout sets it back to null.
     */
    private var loadingCallback: TalneNix.LoadingCallback? = null

    override fun init(context: Context, environment: TalneNixAppOptions.ApiEnvironment) {
        this.context = context.applicationContext
    }

    /**
     * Asks the package manager for the package with flags 0; only NameNotFoundException is caught
     * and read as not installed.
     */
    override fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun registerCallback(callback: TalneNix.LoadingCallback) {
        loadingCallback = callback
    }

    /** No Google account here: the country code callback is left unanswered. */
    override fun syncAccount(token: String, isOverseasAccount: Boolean, callback: TalneNix.CountryCodeCallback) {
    }

    /**
     * True from the first init on; logout does not reset it, since logout clears only the loading
     * callback.
     */
    override fun isLoggedIn(): Boolean = context != null

    override fun logout() {
        loadingCallback = null
    }

    override fun sendVerifyCode(phoneNumber: String, callback: TalneNix.SkuListCallback) {
    }

    /**
     * Fails at once, on the caller's thread, with the 10010 error; the app id is not used.
     */
    override fun fetchProductList(appId: String, callback: TalneNix.ResultCallback<CommonData>) {
        callback.onFailure(unsupported())
    }

    override fun fetchProductLists(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>) {
        // Runs the product group request on the DEFAULT channel and has the answer parsed as
        // ProductListsData for the callback.
        ProductsGroupRequest(request, TalneNixAppOptions.Channel.DEFAULT).execute(callback, ProductListsData::class.java)
    }

    override fun fetchSubscribeInfo(request: GetTransactionIdReqData, callback: TalneNix.ResultCallback<CommonData>) {
        callback.onFailure(unsupported())
    }

    override fun fetchOrderUrl(transactionId: Long, callback: TalneNix.ResultCallback<String>) {
        callback.onFailure(unsupported())
    }

    override fun queryPayParams(request: RightsListRequest, callback: TalneNix.ResultCallback<RightsListData>) {
        RightsListCall(request, TalneNixAppOptions.Channel.DEFAULT).execute(callback, RightsListData::class.java)
    }

    /**
     * The pay flow: the request's transfer data, then the transaction and the pay SDK; the order
     * comes back to the callback once the pay SDK answers.
     */
    override fun startPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        callback: TalneNix.ResultCallback<PayInfoData>,
        payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    ) {
        // The flow holds the activity only weakly and is stamped with the current time;
        // transactionId is not passed to it.
        val flow = PayRequestFlow(WeakReference(activity), request, System.currentTimeMillis(), payPlatform, subscriptionQuery)
        flow.isSubscribe = false
        flow.loadingHandler = loadingCallback
        flow.orderCallback = callback
        // Handlers run in the order added, transfer data first and then the pay SDK; the order
        // reaches orderCallback, not payCallback.
        flow.start(SubFlowGroup<PayRequestFlow>().apply {
            addSubFlow(TransferDataHandler())
            addSubFlow(PayHandler())
        })
    }

    /** The pay flow as in [startPay], then the order's progress checked within [timeoutSeconds] (ms). */
    override fun startPollingPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        timeoutSeconds: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>,
        payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    ) {
        val flow = PayRequestFlow(WeakReference(activity), request, System.currentTimeMillis(), payPlatform, subscriptionQuery)
        flow.timeoutMillis = timeoutSeconds
        flow.loadingHandler = loadingCallback
        // Polling answers through payCallback with ProgressCheckData instead of orderCallback.
        flow.payCallback = callback
        flow.start(SubFlowGroup<PayRequestFlow>().apply {
            addSubFlow(TransferDataHandler())
            addSubFlow(PayHandler())
            // Added last, so the progress check starts only after the pay handler.
            addSubFlow(ProgressCheckHandler())
        })
    }

    override fun cancelOrder(transactionId: Long) {
    }

    /**
     * Builds a new ApiError with code 10010 on each call, for the three fetches this platform
     * lacks.
     */
    private fun unsupported() = ApiError("10010", "not supported by the own platform")
}
