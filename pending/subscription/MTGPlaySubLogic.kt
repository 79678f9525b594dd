// Stand-in for the Google Play billing platform of the subscription SDK (com.renvozo.mtgplaysub),
// which TalneNixLogic.init loads by name for the GOOGLE and ALL channels. Google Play billing can't
// be had here: the billing client is never ready and every purchase answers unpaid.
package com.renvozo.mtgplaysub

import android.content.Context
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
import app.subscription.bridge.SubscriptionService
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.config.TalneNixConstants

class MTGPlaySubLogic : SubscriptionService {

    override fun init(context: Context, environment: TalneNixAppOptions.ApiEnvironment) {}

    override fun isPackageInstalled(context: Context, packageName: String): Boolean = false

    override fun registerCallback(callback: TalneNix.LoadingCallback) {}

    override fun syncAccount(token: String, isOverseasAccount: Boolean, callback: TalneNix.CountryCodeCallback) {}

    override fun isLoggedIn(): Boolean = false

    override fun logout() {}

    override fun sendVerifyCode(phoneNumber: String, callback: TalneNix.SkuListCallback) {}

    override fun fetchProductList(appId: String, callback: TalneNix.ResultCallback<CommonData>) = callback.onFailure(unpaid())

    override fun fetchProductLists(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>) =
        callback.onFailure(unpaid())

    override fun fetchSubscribeInfo(request: GetTransactionIdReqData, callback: TalneNix.ResultCallback<CommonData>) =
        callback.onFailure(unpaid())

    override fun fetchOrderUrl(transactionId: Long, callback: TalneNix.ResultCallback<String>) = callback.onFailure(unpaid())

    override fun queryPayParams(request: RightsListRequest, callback: TalneNix.ResultCallback<RightsListData>) =
        callback.onFailure(unpaid())

    override fun startPay(
        activity: FragmentActivity, transactionId: Long, request: TransactionCreateReqData,
        callback: TalneNix.ResultCallback<PayInfoData>, payPlatform: TalneNixConstants.OwnPayPlatform,
        subscriptionQuery: Map<String, String>,
    ) = callback.onFailure(unpaid())

    override fun startPollingPay(
        activity: FragmentActivity, transactionId: Long, request: TransactionCreateReqData, timeoutSeconds: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>, payPlatform: TalneNixConstants.OwnPayPlatform,
        subscriptionQuery: Map<String, String>,
    ) = callback.onFailure(unpaid())

    override fun cancelOrder(transactionId: Long) {}

    private fun unpaid() = ApiError("30010", "Google Play billing: unpaid")
}
