// The Google Play billing platform of the subscription SDK (com.renvozo.mtgplaysub), which
// TalneNixLogic.init loads by name for the GOOGLE and ALL channels. It asks Google Play billing
// (com.android.billingclient) for every product and purchase; the billing client's stand-in in
// stubs/ never connects, so each call fails with the billing client's answer and nothing is paid.
package com.renvozo.mtgplaysub

import android.content.Context
import android.content.pm.PackageManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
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

/**
 * Implements the subscription service over Google Play billing. init builds one BillingClient that
 * the other calls share. Every product, order and payment call funnels into connect, which only
 * answers through the callback's onFailure, so no success result leaves this class. Calls with no
 * billing route, such as syncAccount or cancelOrder, return without doing anything.
 */
class MTGPlaySubLogic : SubscriptionService {

    private var billingClient: BillingClient? = null

    /**
     * Builds the client from the application context so that it keeps no activity alive. The
     * purchase listener ignores every update, and environment is not read.
     */
    override fun init(context: Context, environment: TalneNixAppOptions.ApiEnvironment) {
        billingClient = BillingClient.newBuilder(context.applicationContext).setListener { _, _ -> }
            .enablePendingPurchases().build()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; any other exception propagates.
     */
    override fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    override fun registerCallback(callback: TalneNix.LoadingCallback) {}

    override fun syncAccount(token: String, isOverseasAccount: Boolean, callback: TalneNix.CountryCodeCallback) {}

    /**
     * False before init and until a connection to the billing service is ready.
     */
    override fun isLoggedIn(): Boolean = billingClient?.isReady == true

    /**
     * Ends the billing connection but keeps the client, so a later fetch or pay call starts a new
     * connection on it.
     */
    override fun logout() {
        billingClient?.endConnection()
    }

    override fun sendVerifyCode(phoneNumber: String, callback: TalneNix.SkuListCallback) {}

    /**
     * onFailure runs at once when init has not built a client, and otherwise runs later from the
     * connection listener; appId is not read.
     */
    override fun fetchProductList(appId: String, callback: TalneNix.ResultCallback<CommonData>) = connect { callback.onFailure(it) }

    override fun fetchProductLists(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>) =
        connect { callback.onFailure(it) }

    override fun fetchSubscribeInfo(request: GetTransactionIdReqData, callback: TalneNix.ResultCallback<CommonData>) =
        connect { callback.onFailure(it) }

    override fun fetchOrderUrl(transactionId: Long, callback: TalneNix.ResultCallback<String>) = connect { callback.onFailure(it) }

    override fun queryPayParams(request: RightsListRequest, callback: TalneNix.ResultCallback<RightsListData>) =
        connect { callback.onFailure(it) }

    /**
     * Only callback is used; the activity, transaction and payment arguments are ignored and no
     * purchase flow is launched.
     */
    override fun startPay(
        activity: FragmentActivity, transactionId: Long, request: TransactionCreateReqData,
        callback: TalneNix.ResultCallback<PayInfoData>, payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    ) = connect { callback.onFailure(it) }

    /**
     * No polling happens: timeoutSeconds is unused and the callback gets a single onFailure from
     * connect.
     */
    override fun startPollingPay(
        activity: FragmentActivity, transactionId: Long, request: TransactionCreateReqData, timeoutSeconds: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>, payPlatform: TalneNixConstants.OwnPayPlatform?,
        subscriptionQuery: Map<String, String>,
    ) = connect { callback.onFailure(it) }

    override fun cancelOrder(transactionId: Long) {}

    /** Connects to Google Play billing; [fail] gets the error when it is not ready. */
    private fun connect(fail: (ApiError) -> Unit) {
        // Without a client, fail runs synchronously with error code 30010 and no connection is
        // attempted.
        val client = billingClient ?: return fail(ApiError("30010", "Google Play billing not initialised"))
        client.startConnection(object : BillingClientStateListener {
            // Whatever the response code is, it becomes the error code string and fail is called,
            // so the only result produced is a failure.
            override fun onBillingSetupFinished(billingResult: BillingResult) =
                fail(ApiError(billingResult.responseCode.toString(), "Google Play billing unavailable"))

            // A dropped connection reports code -1.
            override fun onBillingServiceDisconnected() = fail(ApiError("-1", "Google Play billing disconnected"))
        })
    }
}
