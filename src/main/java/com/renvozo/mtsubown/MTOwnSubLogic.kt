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
import app.billing.model.ProgressCheckReqData
import app.billing.model.RightsListData
import app.billing.model.RightsListRequest
import app.billing.model.TransactionCreateReqData
import app.subscribe.request.CheckStatusRequest
import app.subscribe.request.CreateTransactionRequest
import app.subscribe.request.ProductsGroupRequest
import app.subscription.bridge.SubscriptionService
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import app.subscribe.request.RightsListRequest as RightsListCall

/**
 * The own (non-Google) subscription platform, loaded by TalneNixLogic.init for the DEFAULT channel:
 * products and rights come from the subscription server, a payment creates the server's transaction
 * and then reads its progress. Google-only calls answer that the platform has no such service.
 */
class MTOwnSubLogic : SubscriptionService {

    private var context: Context? = null
    private var loadingCallback: TalneNix.LoadingCallback? = null

    override fun init(context: Context, environment: TalneNixAppOptions.ApiEnvironment) {
        this.context = context.applicationContext
    }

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

    override fun isLoggedIn(): Boolean = context != null

    override fun logout() {
        loadingCallback = null
    }

    override fun sendVerifyCode(phoneNumber: String, callback: TalneNix.SkuListCallback) {
    }

    override fun fetchProductList(appId: String, callback: TalneNix.ResultCallback<CommonData>) {
        callback.onFailure(unsupported())
    }

    override fun fetchProductLists(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>) {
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

    /** Creates the transaction on the server; the order comes back to the callback. */
    override fun startPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        callback: TalneNix.ResultCallback<PayInfoData>,
        payPlatform: TalneNixConstants.OwnPayPlatform,
        subscriptionQuery: Map<String, String>,
    ) {
        CreateTransactionRequest(request).submit(callback, PayInfoData::class.java)
    }

    /** Creates the transaction, then reads its pay progress from the server. */
    override fun startPollingPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        timeoutSeconds: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>,
        payPlatform: TalneNixConstants.OwnPayPlatform,
        subscriptionQuery: Map<String, String>,
    ) {
        loadingCallback?.onShow(activity)
        CreateTransactionRequest(request).submit(object : TalneNix.ResultCallback<PayInfoData> {
            override fun onSuccess(data: PayInfoData) {
                CheckStatusRequest(ProgressCheckReqData(request.product_type, data.transactionId))
                    .execute(object : TalneNix.ResultCallback<ProgressCheckData> {
                        override fun onSuccess(data: ProgressCheckData) {
                            loadingCallback?.onDismiss(activity)
                            callback.onSuccess(data)
                        }

                        override fun onFailure(error: ApiError) {
                            loadingCallback?.onDismiss(activity)
                            callback.onFailure(error)
                        }
                    }, ProgressCheckData::class.java)
            }

            override fun onFailure(error: ApiError) {
                loadingCallback?.onDismiss(activity)
                callback.onFailure(error)
            }
        }, PayInfoData::class.java)
    }

    override fun cancelOrder(transactionId: Long) {
    }

    private fun unsupported() = ApiError("10010", "not supported by the own platform")
}
