/*
 * Declares the subscription and payment operations the app calls through TalneNix types: setup,
 * account sync and login state, product and rights queries, starting a payment with or without
 * progress polling, and order cancellation. Nothing in the interface enforces a call order. The
 * Long transactionId links fetchOrderUrl, both payment methods and cancelOrder.
 */
package app.subscription.bridge

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.billing.model.CommonData
import app.billing.model.EntranceProductByBizCodeReqData
import app.billing.model.GetTransactionIdReqData
import app.billing.model.PayInfoData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.RightsListData
import app.billing.model.RightsListRequest
import app.billing.model.TransactionCreateReqData
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.config.TalneNixConstants

/**
 * Apart from the synchronous checks, every result comes back through an TalneNix callback rather than
 * a return value.
 */
interface SubscriptionService {
    /**
     * Takes a Context and the TalneNix API environment to set up with.
     */
    fun init(context: Context, environment: TalneNixAppOptions.ApiEnvironment)
    fun isPackageInstalled(context: Context, packageName: String): Boolean

    /**
     * The interface offers no way to unregister this loading callback.
     */
    fun registerCallback(callback: TalneNix.LoadingCallback)
    /**
     * The token and the overseas flag go in together, and the outcome arrives as a country code
     * callback.
     */
    fun syncAccount(token: String, isOverseasAccount: Boolean, callback: TalneNix.CountryCodeCallback)
    fun isLoggedIn(): Boolean
    fun logout()
    fun sendVerifyCode(phoneNumber: String, callback: TalneNix.SkuListCallback)

    /**
     * Looks up one product list by appId as CommonData, unlike fetchProductLists, which returns
     * tabbed ProductListsData.
     */
    fun fetchProductList(appId: String, callback: TalneNix.ResultCallback<CommonData>)

    fun fetchProductLists(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>)
    fun fetchSubscribeInfo(request: GetTransactionIdReqData, callback: TalneNix.ResultCallback<CommonData>)
    /**
     * Yields the order URL as a String for the given transaction id.
     */
    fun fetchOrderUrl(transactionId: Long, callback: TalneNix.ResultCallback<String>)
    fun queryPayParams(request: RightsListRequest, callback: TalneNix.ResultCallback<RightsListData>)

    /**
     * payPlatform is nullable, so a caller may leave the platform unset, and subscriptionQuery
     * carries extra string pairs.
     */
    fun startPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        callback: TalneNix.ResultCallback<PayInfoData>,
        payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    )

    /**
     * Takes the same inputs as startPay plus timeoutSeconds, and reports ProgressCheckData instead
     * of PayInfoData.
     */
    fun startPollingPay(
        activity: FragmentActivity,
        transactionId: Long,
        request: TransactionCreateReqData,
        timeoutSeconds: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>,
        payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    )

    /**
     * Takes no callback, so the caller gets no result for the cancellation.
     */
    fun cancelOrder(transactionId: Long)
}
