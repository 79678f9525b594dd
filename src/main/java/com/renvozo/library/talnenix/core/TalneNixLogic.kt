/*
 * Internal singleton that routes calls either to typed backend request objects or to a payment
 * platform chosen at init. init fills AppConfig and SubRequest, creates one or two
 * SubscriptionService implementations by reflection according to the channel, starts a delayed
 * background refresh of the cached redeem prefix and registers a GidReceiver. Most other methods
 * build one request, call execute or submit on it with the expected result class and pass on the
 * caller's callback. Platform-bound calls go through currentPlatform, which
 * selectPlatformByChannel swaps under the ALL channel, and product-listing calls must first pass
 * the isGooglePaymentProcessing gate.
 */
package com.renvozo.library.talnenix.core

import android.content.Context
import android.content.IntentFilter
import android.widget.Toast
import androidx.annotation.RestrictTo
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.subscription.bridge.SubscriptionService
import app.subscription.bridge.config.AppConfig
import app.subscription.base.coroutine.CoroutineDispatchers
import log.core.Logger2
import log.core.PointReporter
import app.subscribe.request.AppConfigAllRequest
import app.subscribe.request.BannerByBizCodeRequest
import app.subscribe.request.CertifiedStudentRequest
import app.subscribe.request.CheckProductRequest
import app.subscribe.request.CheckStatusRequest
import app.subscribe.request.CheckStudentRequest
import app.subscribe.request.GetValidContractRequest
import app.subscribe.request.CommandRequest
import app.subscription.base.request.CreateOrderRequest
import app.subscribe.request.EntranceBannerListByGroupRequest
import app.subscribe.request.EntranceByBizCodeRequest
import app.subscribe.request.EntranceCategoryListByGroupRequest
import app.subscribe.request.EntranceListRequest
import app.subscribe.request.EntrancePopupConfigRequest
import app.subscribe.request.EntranceProductsByBizCodeRequest
import app.subscribe.request.EntranceProductsRequest
import app.subscribe.request.FunctionStrategyFreeRequest
import app.subscribe.request.FunctionUserCheckRequest
import app.subscribe.request.FunctionUserConsumeRequest
import app.subscribe.request.GoogleRenewLevelRequest
import app.subscribe.request.ListByIdsRequest
import app.subscribe.request.ListProductsRequest
import app.subscribe.request.MarketingModuleRequest
import app.subscribe.request.MaterialPriceRequest
import app.subscribe.request.MdPayByScartRequest
import app.subscribe.request.MeidouBalanceRequest
import app.subscribe.request.MeidouConsumeLogRequest
import app.subscribe.request.MeidouRechargeLogRequest
import app.subscribe.request.MeiyeConsumeLogRequest
import app.subscribe.request.MeiyeRechargeLogRequest
import app.subscribe.request.ProductLevelUpExplainRequest
import app.subscribe.request.ProductsByFunctionRequest
import app.subscribe.request.QueryAccountBalanceRequest

import app.subscribe.request.RedeemPrefixRequest
import app.subscribe.request.RelieveContractRequest
import app.subscribe.request.UnSignRequest
import app.subscribe.request.UseRedeemCodeRequest
import app.subscribe.request.UserContractRequest
import app.subscribe.request.UserInfoByEntranceRequest
import app.subscribe.request.ValidContractByGroupRequest
import app.subscribe.request.VipInfoByGroupRequest
import app.subscribe.request.VipInfoRequest
import app.subscribe.request.VirtualCurrencyBalanceRequest
import app.subscribe.request.VirtualCurrencyMaterialPriceRequest
import app.subscription.util.ConfigCache
import app.subscription.util.SafeFlag
import app.billing.model.AccountBalanceData
import app.billing.model.ApiError
import app.billing.model.BannerByBizCodeData
import app.billing.model.BannersData
import app.billing.model.CategoriesData
import app.billing.model.CertifiedStudentData

import app.billing.model.PermissionCheckReqData
import app.billing.model.CheckStudentReqData
import app.billing.model.CommandRequestData
import app.billing.model.CommonData
import app.billing.model.ConsumeData
import app.billing.model.ConsumeRecordList
import app.billing.model.EntranceBannerListByGroupReqData
import app.billing.model.EntranceCategoryListByGroupReqData
import app.billing.model.EntranceListData
import app.billing.model.EntranceProductByBizCodeReqData
import app.billing.model.EntranceProductReqData
import app.billing.model.GetBannerData
import app.billing.model.GetConfigAllData
import app.billing.model.GetEntranceProductsByFunctionData
import app.billing.model.GetFunctionStrategyFreeData
import app.billing.model.GetMarketingModule
import app.billing.model.GetMarketingModuleReqData
import app.billing.model.GetRedeemPrefixData
import app.billing.model.GetTransactionIdReqData
import app.billing.model.GetValidContractByGroupReqData
import app.billing.model.GoogleRenewLevelData
import app.billing.model.ProductIdsData
import app.billing.model.MYConsumeData
import app.billing.model.MYPayReqData
import app.billing.model.MaterialListData
import app.billing.model.MaterialReqData
import app.billing.model.MdBalanceData
import app.billing.model.PayInfoData
import app.billing.model.PayMethod
import app.billing.model.PayReqData
import app.billing.model.PayResultData
import app.billing.model.PermissionCheckData
import app.billing.model.PopupConfigData
import app.billing.model.PopupConfigReqData
import app.billing.model.ProductLevelUpExplainData
import app.billing.model.ProductListData
import app.billing.model.ProductListReqData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.ProgressCheckReqData

import app.billing.model.ReChargeData
import app.billing.model.RenewLevelData
import app.billing.model.RightsInfoRequest
import app.billing.model.RightsListData
import app.billing.model.RightsListRequest
import app.billing.model.StudentCheckData
import app.billing.model.TransactionCreateReqData
import app.billing.model.UseRedeemCodeData
import app.billing.model.UseRedeemCodeReqData
import app.billing.model.UserContractData
import app.billing.model.UserContractReqData
import app.billing.model.UserRightsInfoData
import app.billing.model.ValidContractData
import app.billing.model.ValidContractRequest
import app.billing.model.VipInfoByEntranceData
import app.billing.model.VipInfoByEntranceReqData
import app.billing.model.VipInfoByGroupReqData
import app.billing.model.VipInfoData
import app.billing.model.VirtualCurrencyBalanceData
import app.billing.model.VipInfoReqData
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.R
import com.renvozo.library.talnenix.core.api.SubRequest
import com.renvozo.library.talnenix.core.config.TalneNixConstants.OwnPayPlatform
import com.renvozo.library.talnenix.core.exception.UndefinedChannelException
import com.renvozo.library.talnenix.core.gson.GsonUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The androidx RestrictTo annotation limits this object to the library group, so host apps are not
 * meant to call it directly.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object TalneNixLogic {

    /**
     * Used by every call written as currentPlatform?.; while it is null those calls do nothing and
     * their callbacks are never invoked. init sets it directly for DEFAULT and GOOGLE, but under
     * ALL only selectPlatformByChannel sets it, so it stays null until a call passes platform 1 or
     * 3.
     */
    private var currentPlatform: SubscriptionService? = null
    /**
     * Filled only when init runs with the ALL channel; selectPlatformByChannel copies it into
     * currentPlatform for platform 1.
     */
    private var ownPlatform: SubscriptionService? = null
    /**
     * Filled only when init runs with the ALL channel; selectPlatformByChannel copies it into
     * currentPlatform for platform 3.
     */
    private var googlePlatform: SubscriptionService? = null

    /**
     * SDK API 运行目标环境，默认线上环境
     */
    private var apiEnvironment: TalneNixAppOptions.ApiEnvironment = TalneNixAppOptions.ApiEnvironment.ONLINE

    /**
     * Channel from the last init, DEFAULT before any init; it decides whether
     * selectPlatformByChannel switches platforms and whether fetchUserContract forces platform 3.
     */
    private var channel: TalneNixAppOptions.Channel = TalneNixAppOptions.Channel.DEFAULT

    /** The host's pay dialog, shown and closed around each payment. */
    private var loadingCallback: TalneNix.LoadingCallback? = null

    /**
     * Dismisses through the callback last given to showPayDialog, passing the application context
     * held by AppConfig; does nothing if showPayDialog was never called.
     */
    fun closePayDialog() {
        loadingCallback?.onDismiss(AppConfig.getApplicationContext())
    }

    fun getChannel(): TalneNixAppOptions.Channel {
        return channel
    }

    /**
     * Must run before the other methods: it sets context, online flag, environment and privacy
     * control on AppConfig, token and privacy control on SubRequest, then the channel, and only
     * then creates the platforms, each initialised with the same API environment.
     */
    fun init(context: Context, channel: TalneNixAppOptions.Channel, initOptions: TalneNixAppOptions) {
        AppConfig.run {
            setApplicationContext(context.applicationContext)
            // Only the GOOGLE channel sets the online flag that isGooglePaymentProcessing checks
            // first; DEFAULT and ALL pass false here.
            setOnline(channel == TalneNixAppOptions.Channel.GOOGLE)
            setApiEnvironment(initOptions.apiEnvironment)
            setPrivacyControl(initOptions.privacyControl)
        }
        // Set before the platforms are created, so the channel is already updated even if the
        // reflection below throws.
        TalneNixLogic.channel = channel
        SubRequest.setUserIdAccessToken(initOptions.userIdAccessToken)
        SubRequest.setPrivacyControl(initOptions.privacyControl)

        // Implementations are loaded by class name and cast to SubscriptionService, so the
        // matching module has to be on the classpath at run time. A missing class or a
        // NullPointerException becomes UndefinedChannelException with an empty message, while a
        // failed cast or instantiation error propagates unchanged.
        try {
            when (channel) {
                TalneNixAppOptions.Channel.DEFAULT -> {
                    currentPlatform = Class.forName("com.renvozo.mtsubown.MTOwnSubLogic").newInstance() as SubscriptionService
                    currentPlatform?.init(context, initOptions.apiEnvironment)
                }
                TalneNixAppOptions.Channel.GOOGLE -> {
                    currentPlatform = Class.forName("com.renvozo.mtgplaysub.MTGPlaySubLogic").newInstance() as SubscriptionService
                    currentPlatform?.init(context, initOptions.apiEnvironment)
                }

                // ALL builds both platforms but leaves currentPlatform untouched; the first call
                // that passes platform 1 or 3 to selectPlatformByChannel picks one.
                TalneNixAppOptions.Channel.ALL -> {
                    ownPlatform = Class.forName("com.renvozo.mtsubown.MTOwnSubLogic").newInstance() as SubscriptionService
                    ownPlatform?.init(context, initOptions.apiEnvironment)

                    googlePlatform = Class.forName("com.renvozo.mtgplaysub.MTGPlaySubLogic").newInstance() as SubscriptionService
                    googlePlatform?.init(context, initOptions.apiEnvironment)
                }
                else -> {
                }
            }
        } catch (e: NullPointerException) {
            throw UndefinedChannelException("")
        } catch (e: ClassNotFoundException) {
            throw UndefinedChannelException("")
        }


        // Runs on the background scope, so init returns before the cached prefix is applied; the
        // cache is read twice, once to test for content and once to parse it into
        // GetRedeemPrefixData for AppConfig.
        CoroutineDispatchers.backgroundScope().launch {
            // 从缓存中读取最近一次获取的兑换码前缀
            if (ConfigCache.loadRedeemPrefix(context).isNotEmpty()) {
                AppConfig.setPrefix(GsonUtils.fromJson(ConfigCache.loadRedeemPrefix(context), GetRedeemPrefixData::class.java))
            }

            // 延迟 5 秒后再触发前缀更新
            delay(5000L)

            // The network refresh after the delay runs only when SafeFlag is enabled and debugMode
            // is set, and it passes initOptions.expireTime as the id for the prefix request.
            if (SafeFlag.isEnabled()) {
                if (initOptions.debugMode) {
                    fetchVipStatusIfStale(initOptions.expireTime)
                }
            }
        }

        // Each init call registers one more GidReceiver for the T_GID_INFO_CHANGED_EVENT action on
        // the local broadcast manager; release does not unregister it.
        val gidReceiver = GidReceiver()
        val filter = IntentFilter("T_GID_INFO_CHANGED_EVENT")
        LocalBroadcastManager.getInstance(context).registerReceiver(gidReceiver, filter)
    }

    /**
     * Returns null when no platform is current, as under ALL before any selection;
     * isGooglePaymentProcessing compares the result with true, so null counts as not ready.
     */
    fun isPlatformReady(): Boolean? {
        return currentPlatform?.isLoggedIn()
    }

    // 释放资源
    fun release() {
        // Only logs out the current platform; under ALL the other platform is not touched, and the
        // fields and the registered receiver stay as they are.
        currentPlatform?.logout()
    }

    /**
     * 用户信息接口
     */
    fun fetchUserStatus(userId: Long, callback: TalneNix.ResultCallback<VirtualCurrencyBalanceData>) {
        // The user id goes into the request as a decimal string, and VirtualCurrencyBalanceData is
        // the result type handed to execute with the callback.
        VirtualCurrencyBalanceRequest(userId.toString()).execute(callback, VirtualCurrencyBalanceData::class.java)
    }

    fun fetchGooglePayment(request: ProductIdsData, callback: TalneNix.ResultCallback<ProductListData>) {

        // While the gate is closed the call fails at once with ApiError 20014 and ListByIdsRequest
        // is never sent; the gate may also post a failure toast.
        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }

        ListByIdsRequest(request).execute(callback, ProductListData::class.java)
    }

    fun queryProductList(request: PermissionCheckReqData, callback: TalneNix.ResultCallback<PermissionCheckData>) {
        CheckProductRequest(request).execute(callback, PermissionCheckData::class.java)
    }

    fun fetchPlatformInfo(userId: Long, callback: TalneNix.ResultCallback<String>) {
        // Forces platform 3 before fetchOrderUrl, so under ALL the Google platform stays current
        // for later calls too; under DEFAULT or GOOGLE the platform created by init is used.
        selectPlatformByChannel(3)
        currentPlatform?.fetchOrderUrl(userId, callback)
    }

    fun fetchUserPayStatus(reqData: GetTransactionIdReqData, callback: TalneNix.ResultCallback<CommonData>) {
        // Same forced switch to platform 3 as fetchPlatformInfo, then fetchSubscribeInfo runs on
        // that platform.
        selectPlatformByChannel(3)
        currentPlatform?.fetchSubscribeInfo(reqData, callback)
    }

    fun queryAgreement(request: RightsListRequest, callback: TalneNix.ResultCallback<RightsListData>) {
        // Under ALL the request's own platform picks the platform; a value other than 1 or 3 keeps
        // whichever platform was current before.
        selectPlatformByChannel(request.platform)
        currentPlatform?.queryPayParams(request, callback)
    }

    fun fetchContractInfo(contractId: String, accountId: String, userId: Int, callback: TalneNix.ResultCallback<CommonData>) {
        RelieveContractRequest(contractId, accountId, userId).execute(callback, CommonData::class.java)
    }

    fun queryContract(contractId: String, callback: TalneNix.ResultCallback<CommonData>) {
        UnSignRequest(contractId).execute(callback, CommonData::class.java)
    }

    fun fetchPayInfo(request: RightsInfoRequest, callback: TalneNix.ResultCallback<UserRightsInfoData>) {
        // Written fully qualified because the model class RightsInfoRequest is imported under the
        // same simple name.
        app.subscribe.request.RightsInfoRequest(request).execute(callback, UserRightsInfoData::class.java)
    }

    fun fetchUserContract(userContractReqData: UserContractReqData, callback: TalneNix.ResultCallback<UserContractData>) {
        // Under the GOOGLE channel the caller's request object is changed in place to platform 3
        // before sending; other channels send it unchanged.
        if (channel == TalneNixAppOptions.Channel.GOOGLE) {
            userContractReqData.platform = 3
        }
        UserContractRequest(userContractReqData).execute(callback, UserContractData::class.java)
    }

    fun fetchEntranceList(userId: Long, callback: TalneNix.ResultCallback<ReChargeData>, page: Int?, callbackParam: String?) {
        // page and callbackParam go to the request as given, nulls included; the two sibling log
        // methods below pass them the same way.
        MeiyeRechargeLogRequest(userId.toString(), page, callbackParam).execute(callback, ReChargeData::class.java)
    }

    fun fetchMeidouRechargeLog(userId: Long, callback: TalneNix.ResultCallback<ReChargeData>, page: Int?, callbackParam: String?) {
        MeidouRechargeLogRequest(userId.toString(), page, callbackParam).execute(callback, ReChargeData::class.java)
    }

    fun fetchRecommendList(userId: Long, callback: TalneNix.ResultCallback<MYConsumeData>, page: Int?, callbackParam: String?) {
        MeiyeConsumeLogRequest(userId.toString(), page, callbackParam).execute(callback, MYConsumeData::class.java)
    }

    fun createOrder(payReqData: MYPayReqData, callback: TalneNix.ResultCallback<PayMethod>) {
        // Uses submit instead of execute, as do the redeem, function consume, MdPayByScart and
        // both student calls in this object.
        CreateOrderRequest(payReqData).submit(callback, PayMethod::class.java)
    }

    fun fetchVipStatus(userId: Long, callback: TalneNix.ResultCallback<GetRedeemPrefixData>) {
        // Sends the request without caching; fetchVipStatusIfStale wraps this call with the cache
        // check and cache writes.
        RedeemPrefixRequest(userId).execute(callback, GetRedeemPrefixData::class.java)
    }

    private fun fetchVipStatusIfStale(userId: Long) {
        // Without an application context in AppConfig, meaning before init, it logs and returns
        // without sending anything.
        val context = AppConfig.getApplicationContext() ?: run {
            Logger2.infoWithThrowable("MTSL", null, "unknown context is null!")
            return
        }

        val localRedeemPrefix = ConfigCache.loadRedeemPrefix(context)
        // isInvalidTime is true when the stored prefix time value is below 43,200,000, that is
        // 3600 × 1000 × 12 milliseconds.
        val isInvalidTime = ConfigCache.loadPrefixTime(context) < 3600 * 1000 * 12

        // 缓存时间未超过有效期且有缓存数据且不是预发环境直接跳过请求兑换码信息接口
        if (isInvalidTime && localRedeemPrefix.isNotEmpty() && AppConfig.getCurrentEnvironment() != TalneNixAppOptions.ApiEnvironment.PRE) {
            // Skipping needs all three conditions at once; in the PRE environment the request is
            // always sent, whatever the cache holds.
            return
        }

        // On success the time is saved first, then the JSON of the data and the AppConfig prefix;
        // a failure is ignored and leaves the old cache and prefix in place.
        fetchVipStatus(userId, object : TalneNix.ResultCallback<GetRedeemPrefixData> {
            override fun onSuccess(data: GetRedeemPrefixData) {
                ConfigCache.savePrefixTime(context, System.currentTimeMillis())
                val prefix = GsonUtils.gson().toJson(data)
                ConfigCache.saveRedeemPrefix(context, prefix)
                AppConfig.setPrefix(data)
            }

            override fun onFailure(error: ApiError) {
            }
        })
    }

    /**
     * Returns true only when the online flag and the click-to-buy flag are both set and then
     * either the platform is not ready or the IAB access token is empty. Each true result posts a
     * failure toast, so callers only add the 20014 error.
     */
    fun isGooglePaymentProcessing(): Boolean {
        // 如果在GP渠道下，启动Google支付，此时禁止刷新一切数据
        if (!AppConfig.isOnline()) {
            return false
        }
        // 如果是点击购买按钮进行谷歌支付
        if (!AppConfig.isClickToBuy()) {
            return false
        }
        // 支付平台未就绪时提示失败
        if (isPlatformReady() != true) {
            // A Toast must be shown on the main thread, so it is launched on the main scope and
            // appears after this method has already returned true.
            CoroutineDispatchers.mainScope().launch {
                Toast.makeText(AppConfig.getApplicationContext(), AppConfig.getApplicationContext()?.resources?.getString(R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed).toString(), Toast.LENGTH_SHORT).show()
            }
            return true
        }
        // 如果 iab Token 为空，则需要告知外部进行系统初始化
        if (AppConfig.getIabAccessToken().isEmpty()) {
            // Passes the stored IAB product id and subscription flag back through TalneNix.setIabConfig,
            // then still fails this call.
            TalneNix.setIabConfig(AppConfig.getIabProductId().orEmpty(), AppConfig.isIabSub(), true)
            CoroutineDispatchers.mainScope().launch {
                Toast.makeText(AppConfig.getApplicationContext(), AppConfig.getApplicationContext()?.resources?.getString(R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed).toString(), Toast.LENGTH_SHORT).show()
            }
            return true
        }
        // Online click-to-buy with a ready platform and a non-empty IAB token lets the data calls
        // go ahead.
        return false
    }

    fun checkValidContract(validContractReqData: ValidContractRequest, callback: TalneNix.ResultCallback<ValidContractData>) {
        GetValidContractRequest(validContractReqData).execute(callback, ValidContractData::class.java)
    }

    fun checkValidContractByGroup(validContractReqData: GetValidContractByGroupReqData, callback: TalneNix.ResultCallback<ValidContractData>) {
        ValidContractByGroupRequest(validContractReqData).execute(callback, ValidContractData::class.java)
    }

    fun fetchOrderList(request: VipInfoReqData, callback: TalneNix.ResultCallback<VipInfoData>) {
        VipInfoRequest(request).execute(callback, VipInfoData::class.java)
    }

    fun fetchOrderDetail(request: VipInfoByGroupReqData, callback: TalneNix.ResultCallback<VipInfoData>) {
        VipInfoByGroupRequest(request).execute(callback, VipInfoData::class.java)
    }

    fun fetchSkuList(request: VipInfoByEntranceReqData, callback: TalneNix.ResultCallback<VipInfoByEntranceData>) {
        UserInfoByEntranceRequest(request).execute(callback, VipInfoByEntranceData::class.java)
    }

    fun fetchTrialInfo(request: GoogleRenewLevelData, callback: TalneNix.ResultCallback<RenewLevelData>) {
        GoogleRenewLevelRequest(request).execute(callback, RenewLevelData::class.java)
    }

    fun fetchVipCenter(callback: TalneNix.ResultCallback<EntranceListData>) {

        // Gated the same way as fetchGooglePayment; while the gate is closed EntranceListRequest
        // is not sent.
        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }

        EntranceListRequest().execute(callback, EntranceListData::class.java)
    }

    fun fetchBannerData(bannerDataReqData: GetMarketingModuleReqData, callback: TalneNix.ResultCallback<GetMarketingModule>) {
        MarketingModuleRequest(bannerDataReqData).execute(callback, GetMarketingModule::class.java)
    }

    fun fetchMaterialDetail(userId: Long, materialParams: MaterialReqData, callback: TalneNix.ResultCallback<MaterialListData>) {
        MaterialPriceRequest(userId.toString(), materialParams).execute(callback, MaterialListData::class.java)
    }

    fun fetchProductDetail(productId: String, callback: TalneNix.ResultCallback<ProductLevelUpExplainData>) {
        ProductLevelUpExplainRequest(productId).execute(callback, ProductLevelUpExplainData::class.java)
    }

    fun fetchInvoice(request: UseRedeemCodeReqData, callback: TalneNix.ResultCallback<UseRedeemCodeData>) {
        // Uses submit with the caller's UseRedeemCodeReqData and expects UseRedeemCodeData.
        UseRedeemCodeRequest(request).submit(callback, UseRedeemCodeData::class.java)
    }

    fun fetchOrderStatus(request: PopupConfigReqData, callback: TalneNix.ResultCallback<PopupConfigData>) {
        EntrancePopupConfigRequest(request).execute(callback, PopupConfigData::class.java)
    }

    fun fetchPayStatus(request: ProgressCheckReqData, callback: TalneNix.ResultCallback<ProgressCheckData>) {
        CheckStatusRequest(request).execute(callback, ProgressCheckData::class.java)
    }

    fun showPayDialog(payDialogCallback: TalneNix.LoadingCallback) {
        // The callback is kept for closePayDialog and registered only with the platform that is
        // current at this moment; under ALL a later switch does not register it with the other
        // platform.
        loadingCallback = payDialogCallback
        currentPlatform?.registerCallback(payDialogCallback)
    }
    fun queryOrderStatus(orderId: String, callback: TalneNix.ResultCallback<CommonData>) {
        // Delegates to the current platform's fetchProductList with the order id; with no current
        // platform the callback is never called.
        currentPlatform?.fetchProductList(orderId, callback)
    }

    // 开始支付的接口
    fun launchPayment(activity: FragmentActivity, request: TransactionCreateReqData, callback: TalneNix.ResultCallback<PayInfoData>,
                      requestId: Long, payFrom: OwnPayPlatform?, payBiData: Map<String, String>) {
        // Selecting first makes request.platform choose the platform that runs startPay under ALL;
        // requestId, payFrom and payBiData are passed through unchanged.
        selectPlatformByChannel(request.platform)
        currentPlatform?.startPay(activity, requestId, request, callback, payFrom, payBiData)
    }

    fun preloadSku(context: Context, skuId: String) {
        currentPlatform?.isPackageInstalled(context, skuId)
    }

    fun querySkuList(skuType: String, callback: TalneNix.SkuListCallback) {
        currentPlatform?.sendVerifyCode(skuType, callback)
    }

    fun queryIabProduct(iabProductId: String, isSubscription: Boolean, callback: TalneNix.CountryCodeCallback) {
        currentPlatform?.syncAccount(iabProductId, isSubscription, callback)
    }

    fun fetchUserProfile(userId: Long, callback: TalneNix.ResultCallback<MdBalanceData>) {
        MeidouBalanceRequest(userId.toString()).execute(callback, MdBalanceData::class.java)
    }

    fun fetchFunctionEntrance(userId: Long, functionCode: String, cursorFlag: Int, callback: TalneNix.ResultCallback<ConsumeData>) {
        // userId and cursorFlag travel as decimal strings; a cursorFlag of 0 is sent as "0".
        FunctionUserCheckRequest(userId.toString(), functionCode, cursorFlag.toString()).execute(callback, ConsumeData::class.java)
    }

    fun fetchFunctionAuth(userId: Long, functionCode: String, count: Int, messageId: String, callback: TalneNix.ResultCallback<ConsumeData>) {
        // Uses submit, with count sent as a decimal string and messageId passed as given.
        FunctionUserConsumeRequest(userId.toString(), functionCode, count.toString(), messageId).submit(callback, ConsumeData::class.java)
    }

    fun fetchProductsByFunction(userId: Long, functionCode: String, count: Int, callback: TalneNix.ResultCallback<GetEntranceProductsByFunctionData>) {
        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        // Runs only after the gate; count is sent as a decimal string, as in the other function
        // calls.
        ProductsByFunctionRequest(userId.toString(), functionCode, count.toString()).execute(callback, GetEntranceProductsByFunctionData::class.java)
    }

    fun fetchFunctionStrategyFree(userId: Long, functionCode: String, count: Int, isFree: Boolean, callback: TalneNix.ResultCallback<GetFunctionStrategyFreeData>) {
        // isFree is sent as the string "true" or "false".
        FunctionStrategyFreeRequest(userId.toString(), functionCode, count.toString(), isFree.toString())
            .execute(callback, GetFunctionStrategyFreeData::class.java)
    }

    fun createMdOrder(mdPayReqData: PayReqData, callback: TalneNix.ResultCallback<PayResultData>) {
        MdPayByScartRequest(mdPayReqData).submit(callback, PayResultData::class.java)
    }

    fun fetchCertificate(reqData: EntranceCategoryListByGroupReqData, callback: TalneNix.ResultCallback<CategoriesData>) {
        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        EntranceCategoryListByGroupRequest(reqData).execute(callback, CategoriesData::class.java)
    }

    fun fetchBannerListByGroup(reqData: EntranceBannerListByGroupReqData, callback: TalneNix.ResultCallback<BannersData>) {
        EntranceBannerListByGroupRequest(reqData).execute(callback, BannersData::class.java)
    }

    // 通过BizCode获取Banner
    fun fetchRecommendProducts(bannerDataReqData: BannerByBizCodeData, callback: TalneNix.ResultCallback<GetBannerData>) {
        BannerByBizCodeRequest(bannerDataReqData).execute(callback, GetBannerData::class.java)
    }

    fun fetchMembershipStatus(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListsData>) {
        // The platform is selected before the gate, so under ALL the readiness check looks at the
        // platform for request.platform.
        selectPlatformByChannel(request.platform)
        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        currentPlatform?.fetchProductLists(request, callback)
    }

    fun fetchProtectedRequest(requestData: CommandRequestData, callback: TalneNix.CommandCallback) {
        // Only these four paths are gated; when the gate is closed the method returns without
        // invoking the callback, so the caller gets no failure notice.
        if (requestData.url == "/v2/entrance/products_by_biz_code.json" ||
            requestData.url == "/v2/product/list_by_ids.json" ||
            requestData.url == "/v1/meidou/entrance/products_by_biz_code.json" ||
            requestData.url == "/v2/entrance/products_by_function.json"
        ) {
            // 如果当前是Google支付，则进行拦截
            if (isGooglePaymentProcessing()) {
                return
            }
        }
        // 请求附带已购商品ID
        val purchasedProductIds = AppConfig.getPurchasedProductIds()
        // When a purchased id list is available it is written under purchased_product_ids in the
        // caller's data map, replacing any value already there.
        if (purchasedProductIds != null) {
            requestData.data["purchased_product_ids"] = purchasedProductIds
        }
        // Only the exact string GET chooses executeGet; every other method value, lowercase get
        // included, goes through executePost.
        if (requestData.method == "GET") {
            CommandRequest(requestData).executeGet(callback)
        } else {
            CommandRequest(requestData).executePost(callback)
        }
    }

    fun fetchSceneConfig(orgId: String, appId: String, eTag: String, sceneBizCode: String, callback: TalneNix.ResultCallback<GetConfigAllData>) {
        // Passes true as the extra option of executeWithOption; orgId, appId, eTag and
        // sceneBizCode are passed through unchanged.
        AppConfigAllRequest(orgId, appId, eTag, sceneBizCode).executeWithOption(callback, GetConfigAllData::class.java, true)
    }

    fun fetchAccountInfo(callback: TalneNix.ResultCallback<AccountBalanceData>) {
        QueryAccountBalanceRequest().execute(callback, AccountBalanceData::class.java)
    }

    fun fetchAccountFlags(userId: Long, callback: TalneNix.ResultCallback<ConsumeRecordList>, page: Int?, cursor: String?) {
        MeidouConsumeLogRequest(userId.toString(), page, cursor).execute(callback, ConsumeRecordList::class.java)
    }

    fun fetchMaterialBatch(userId: Long, materialParams: MaterialReqData, callback: TalneNix.ResultCallback<MaterialListData>) {
        VirtualCurrencyMaterialPriceRequest(userId.toString(), materialParams).execute(callback, MaterialListData::class.java)
    }

    fun fetchAccountBenefit(userId: Long, entranceBizCode: String, cursorFlag: Boolean, count: Int, callback: TalneNix.ResultCallback<ProductListData>) {
        // count serves as the platform number here: resolveChannel(3) selects the Google platform
        // under ALL and yields GOOGLE, and any other count yields DEFAULT.
        val productListChannel = resolveChannel(count)
        // cancelOrder runs before the gate, so it happens even when the request is then refused
        // with 20014.
        currentPlatform?.cancelOrder(userId)

        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        EntranceByBizCodeRequest(userId.toString(), entranceBizCode, cursorFlag, productListChannel).execute(callback, ProductListData::class.java)
    }

    /**
     * Switches the current platform under ALL and also maps the number: 3 gives GOOGLE, and every
     * other value, 1 or 0 for example, gives DEFAULT.
     */
    fun resolveChannel(platform: Int): TalneNixAppOptions.Channel {
        selectPlatformByChannel(platform)
        return when (platform) {
            3 -> {
                TalneNixAppOptions.Channel.GOOGLE
            }
            else -> {
                TalneNixAppOptions.Channel.DEFAULT
            }
        }
    }

    fun startPurchase(request: ProductListReqData, callback: TalneNix.ResultCallback<ProductListData>) {
        val productListChannel = resolveChannel(request.platform)
        // cancelOrder gets request.appId here, as it does in the two fetchEntranceProducts
        // variants, and again runs before the gate.
        currentPlatform?.cancelOrder(request.appId)

        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        ListProductsRequest(request, productListChannel).execute(callback, ProductListData::class.java)
    }

    fun fetchEntranceProducts(request: EntranceProductReqData, callback: TalneNix.ResultCallback<ProductListData>) {
        val productListChannel = resolveChannel(request.platform)
        currentPlatform?.cancelOrder(request.appId)

        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        EntranceProductsRequest(request, productListChannel).execute(callback, ProductListData::class.java)
    }

    fun fetchEntranceProductsByBizCode(request: EntranceProductByBizCodeReqData, callback: TalneNix.ResultCallback<ProductListData>) {
        val productListChannel = resolveChannel(request.platform)
        currentPlatform?.cancelOrder(request.appId)

        if (isGooglePaymentProcessing()) {
            callback.onFailure(ApiError("20014", "Google payment is processing"))
            return
        }
        EntranceProductsByBizCodeRequest(request, productListChannel).execute(callback, ProductListData::class.java)
    }

    /**
     * 发起订阅续期
     */
    fun launchRenewal(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        historyId: Int,
        callback: TalneNix.ResultCallback<ProgressCheckData>,
        requestId: Long,
        payFrom: OwnPayPlatform?,
        payBiData: Map<String, String>
    ) {
        // Same selection as launchPayment, then startPollingPay with historyId added and the
        // progress result type.
        selectPlatformByChannel(request.platform)
        currentPlatform?.startPollingPay(activity, requestId, request, historyId, callback, payFrom, payBiData)
    }


    /**
     *  ALL 渠道下按平台切换当前支付平台：1 为自有支付平台，3 为 Google Play
     */
    private fun selectPlatformByChannel(platform: Int) {
        // Outside ALL, currentPlatform is fixed by init and this does nothing. Under ALL, values
        // other than 1 and 3 keep the previous selection: platform 2 after a platform 3 call still
        // leaves the Google platform current.
        if (channel == TalneNixAppOptions.Channel.ALL) {
            when (platform) {
                1 -> {
                    currentPlatform = ownPlatform
                }
                3 -> {
                    currentPlatform = googlePlatform
                }
            }
        }
    }

    fun checkStudentStatus(checkStudentReqData: CheckStudentReqData, callback: TalneNix.ResultCallback<StudentCheckData>) {
        // Submits the student check; the next method does the same with certified student data,
        // and both return StudentCheckData.
        CheckStudentRequest(checkStudentReqData).submit(callback, StudentCheckData::class.java)
    }

    fun checkStudentQualification(checkStudentReqData: CertifiedStudentData, callback: TalneNix.ResultCallback<StudentCheckData>) {
        CertifiedStudentRequest(checkStudentReqData).submit(callback, StudentCheckData::class.java)
    }


    /**
     * 查询全量配置，场景 bizCode 为 talnenix_sdk_scene,talnenix_sdk_base
     */
    fun fetchSceneData(appId: String, callback: AppConfigAllRequest.Callback) {
        // When AppConfig has no application context nothing is sent and neither callback method
        // runs.
        val applicationContext = AppConfig.getApplicationContext()
        applicationContext?.let { context ->
            fetchSceneConfig("100", appId, ConfigCache.loadEtag(context), "talnenix_sdk_scene,talnenix_sdk_base", object : TalneNix.ResultCallback<GetConfigAllData> {
                override fun onSuccess(requestBody: GetConfigAllData) {
                    // A report with the app id goes out when data is null and error_code is
                    // anything other than "304"; null data with "304" is not reported.
                    if (requestBody.error_code != "304" && requestBody.data == null) {
                        val map = HashMap<String, String>()
                        map["app_id"] = appId
                        PointReporter.report(map, "1")
                    }
                    requestBody.data?.let {
                        // The eTag and the config JSON are cached together, only when data has a
                        // non-empty etag and is_etag_not_change is false, so the stored pair
                        // always comes from the same response.
                        if (it.etag.isNotEmpty()) {
                            if (!it.is_etag_not_change) {
                                ConfigCache.apply {
                                    saveEtag(context, it.etag)
                                    saveConfig(context, GsonUtils.gson().toJson(it))
                                }
                            }
                        }
                    }
                    // onSuccess is passed on in every success case, null data included, so the
                    // caller has to handle an empty body.
                    callback.onSuccess(requestBody)
                }

                override fun onFailure(error: ApiError) {
                    // Failures are forwarded unchanged, and the cached eTag and config stay as
                    // they were.
                    callback.onFailure(error)
                }
            })
        }
    }
}
