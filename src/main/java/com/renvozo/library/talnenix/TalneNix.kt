/*
 * Most functions in this object forward their arguments, unchanged and in the same order, to
 * TalneNixLogic, with results delivered later through the nested callback interfaces rather than
 * returned. The remaining functions read or write settings in AppConfig, AppSettings or
 * EventTracker. There are two ordering dependencies. init runs TalneNixLogic.init and then may
 * schedule a delayed Google history SKU query. setIabConfig writes the iabProductId and sub flag
 * to AppConfig, and that query checks the same iabProductId, so calling setIabConfig before init
 * suppresses it. Country codes travel the same way: setIabConfig can schedule a lookup, and
 * googleAccountCountry reads whatever AppConfig currently holds.
 */
package com.renvozo.library.talnenix

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import app.subscription.bridge.config.AppConfig
import app.billing.sdk.sub.core.config.AppSettings
import app.subscription.base.coroutine.CoroutineDispatchers
import app.billing.sdk.sub.core.event.EventTracker
import app.subscribe.request.AppConfigAllRequest
import app.billing.model.AccountBalanceData
import app.billing.model.ApiError
import app.billing.model.BannersData
import app.billing.model.CategoriesData
import app.billing.model.CertifiedStudentData
import app.billing.model.CheckStudentReqData
import app.billing.model.AgentData
import app.billing.model.CommandRequestData
import app.billing.model.CommonData
import app.billing.model.ConsumeRecordList
import app.billing.model.GetTransactionIdReqData
import app.billing.model.EntranceBannerListByGroupReqData
import app.billing.model.EntranceCategoryListByGroupReqData
import app.billing.model.EntranceListData
import app.billing.model.EntranceProductByBizCodeReqData
import app.billing.model.EntranceProductReqData
import app.billing.model.ConsumeData
import app.billing.model.GetBannerData
import app.billing.model.BannerByBizCodeData
import app.billing.model.GetConfigAllData
import app.billing.model.GetEntranceProductsByFunctionData
import app.billing.model.GetFunctionStrategyFreeData
import app.billing.model.GetMarketingModule
import app.billing.model.GetMarketingModuleReqData
import app.billing.model.GetRedeemPrefixData
import app.billing.model.GetValidContractByGroupReqData
import app.billing.model.MYConsumeData
import app.billing.model.MYPayReqData
import app.billing.model.MaterialListData
import app.billing.model.MaterialReqData
import app.billing.model.MdBalanceData

import app.billing.model.PayReqData
import app.billing.model.PayInfoData
import app.billing.model.PayMethod
import app.billing.model.PayResultData
import app.billing.model.PermissionCheckData
import app.billing.model.PermissionCheckReqData
import app.billing.model.PopupConfigData
import app.billing.model.PopupConfigReqData
import app.billing.model.ProductIdsData
import app.billing.model.ProductLevelUpExplainData
import app.billing.model.ProductListData
import app.billing.model.ProductListReqData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.ProgressCheckReqData
import app.billing.model.ReChargeData
import app.billing.model.RenewLevelData
import app.billing.model.GoogleRenewLevelData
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
import app.billing.model.VipInfoReqData
import app.billing.model.VirtualCurrencyBalanceData
import com.renvozo.library.talnenix.core.TalneNixLogic
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * 商业化SDK支付模块
 * 提供一站式支付所有接口
 */
@Keep
object TalneNix {

    /**
     * Sentinel -1 used as the default both for uid parameters (getMeiDouBalance,
     * getMeiDouEntranceProducts, the material and balance queries) and for appId in pay and
     * payAndCheckProgress, so one value marks "not supplied" for two kinds of id.
     */
    const val INVALID_APP_ID: Long = -1L

    /**
     * 无效的平台ID
     */
    const val INVALID_PLATFORM_ID: Int = -1

    /**
     * 安卓平台
     */
    const val PLATFORM_ANDROID: Int = 1

    /**
     * Google 平台
     */
    const val PLATFORM_GOOGLE: Int = 3

    /**
     * 结算客户端是否已就绪
     */
    fun billingClientIsReady(): Boolean {
        // The == true comparison makes the result false whenever isPlatformReady does not answer
        // exactly true, including a null answer if one is ever returned.
        return TalneNixLogic.isPlatformReady() == true
    }

    /**
     * Sends a CertifiedStudentData request to checkStudentQualification; checkStudent below
     * reaches checkStudentStatus with a CheckStudentReqData, and both report a StudentCheckData.
     */
    fun certifiedStudentRequest(
        checkStudentReqData: CertifiedStudentData,
        callback: ResultCallback<StudentCheckData>
    ) {
        TalneNixLogic.checkStudentQualification(
            checkStudentReqData,
            callback
        )
    }

    fun checkStudent(
        checkStudentReqData: CheckStudentReqData,
        callback: ResultCallback<StudentCheckData>
    ) {
        TalneNixLogic.checkStudentStatus(checkStudentReqData, callback)
    }

    /**
     * 关闭支付相关弹窗
     */
    fun closePayDialog() {
        // Pairs with setCustomLoadingCallback, which hands a LoadingCallback to
        // TalneNixLogic.showPayDialog.
        TalneNixLogic.closePayDialog()
    }

    fun commandRequest(
        requestData: CommandRequestData,
        callback: CommandCallback
    ) {
        // Unlike most calls here, the result comes back through CommandCallback, which only has
        // onResult(AgentData) and no separate failure method.
        TalneNixLogic.fetchProtectedRequest(requestData, callback)
    }

    fun deviceChange(
        reqData: GetTransactionIdReqData,
        callback: ResultCallback<CommonData>
    ) {
        // The request type and the logic function (fetchUserPayStatus) are what this call actually
        // uses, whatever the public name suggests.
        TalneNixLogic.fetchUserPayStatus(reqData, callback)
    }

    fun functionUserCheck(
        appId: Long,
        functionCode: String,
        count: Int,
        callback: ResultCallback<ConsumeData>
    ) {
        // Same arguments as functionUserConsume except messageId; this variant goes to
        // fetchFunctionEntrance and the consume variant to fetchFunctionAuth, and both report
        // ConsumeData.
        TalneNixLogic.fetchFunctionEntrance(appId, functionCode, count, callback)
    }

    fun functionUserConsume(
        appId: Long,
        functionCode: String,
        count: Int,
        messageId: String,
        callback: ResultCallback<ConsumeData>
    ) {
        TalneNixLogic.fetchFunctionAuth(appId, functionCode, count, messageId, callback)
    }

    fun getBannerDataRequest(
        request: BannerByBizCodeData,
        callback: ResultCallback<GetBannerData>
    ) {
        TalneNixLogic.fetchRecommendProducts(request, callback)
    }

    fun getConfigAll(
        appId: String = AppConfig.getDefaultAppId(),
        callback: AppConfigAllRequest.Callback
    ) {
        // The default appId is evaluated on every call, so after setAppId("x") a call without
        // appId passes "x"; the overload further down takes orgId, etag and sceneBizCode and
        // answers through ResultCallback instead of AppConfigAllRequest.Callback.
        TalneNixLogic.fetchSceneData(appId, callback)
    }

    fun getEntranceBannerListByGroupRequest(
        reqData: EntranceBannerListByGroupReqData,
        callback: ResultCallback<BannersData>
    ) {
        TalneNixLogic.fetchBannerListByGroup(
            reqData,
            callback
        )
    }

    fun getEntranceCategoryListByGroup(
        reqData: EntranceCategoryListByGroupReqData,
        callback: ResultCallback<CategoriesData>
    ) {
        TalneNixLogic.fetchCertificate(reqData, callback)
    }

    fun getEntranceList(callback: ResultCallback<EntranceListData>) {
        // Takes no request data; only the callback is forwarded, to fetchVipCenter.
        TalneNixLogic.fetchVipCenter(callback)
    }

    fun getEntranceProductList(
        request: EntranceProductReqData,
        callback: ResultCallback<ProductListData>
    ) {
        TalneNixLogic.fetchEntranceProducts(request, callback)
    }

    fun getEntranceProductListByBizCode(
        request: EntranceProductByBizCodeReqData,
        callback: ResultCallback<ProductListData>
    ) {
        TalneNixLogic
            .fetchEntranceProductsByBizCode(
                request,
                callback
            )
    }

    fun getEntranceProductsByFunction(
        appId: Long,
        functionCode: String,
        count: Int,
        callback: ResultCallback<GetEntranceProductsByFunctionData>
    ) {
        // Shares the appId/functionCode/count triple with functionUserCheck and
        // getFunctionStrategyFree, so the same function code can be checked, priced and consumed
        // in sequence by the caller.
        TalneNixLogic.fetchProductsByFunction(appId, functionCode, count, callback)
    }

    fun getEntranceProductsGroup(
        request: EntranceProductByBizCodeReqData,
        callback: ResultCallback<ProductListsData>
    ) {
        TalneNixLogic.fetchMembershipStatus(request, callback)
    }

    fun getFunctionStrategyFree(
        appId: Long,
        functionCode: String,
        count: Int,
        isCheckFree: Boolean,
        callback: ResultCallback<GetFunctionStrategyFreeData>
    ) {
        TalneNixLogic.fetchFunctionStrategyFree(
            appId,
            functionCode,
            count,
            isCheckFree,
            callback
        )
    }

    /**
     * 查询谷歌本地历史商品
     */
    fun getGoogleHistorySkuList() {
        // 延迟后查询历史商品列表，已有iabProductId时不查询
        fun tryGetHistorySkuList(retries: Int, delayMillis: Long) {
            // If an iabProductId was already stored (for example by setIabConfig before init),
            // nothing is scheduled; only a null or empty id lets the history query run.
            if (!AppConfig.getIabProductId().isNullOrEmpty()) return

            // The query runs in a coroutine from the shared scope, so this function returns at
            // once and the SKU query happens asynchronously.
            CoroutineDispatchers.getScope()
                .launch {
                    // Waits delayMillis (500 ms from the call below) before querying, giving the
                    // billing side time after init.
                    delay(delayMillis)
                    // Calls the two-argument overload with skuType "all_history" and an empty
                    // SkuListCallback object; that interface declares no methods, so nothing is
                    // received here.
                    getGoogleHistorySkuList("all_history",
                        object : SkuListCallback {}
                    )
                }
        }

        tryGetHistorySkuList(2, 500L)
    }

    /**
     * 获取谷歌商家的国家代码
     */
    fun getGooglePlayCountryCode(
        iabProductId: String,
        isSub: Boolean,
        callback: CountryCodeCallback,
    ) {
        // Forwards to queryIabProduct; CountryCodeCallback has no members, so a caller learns the
        // country afterwards through googleAccountCountry, which reads AppConfig.
        TalneNixLogic
            .queryIabProduct(
                iabProductId,
                isSub,
                callback
            )
    }

    fun getMarketingModuleDataRequest(
        request: GetMarketingModuleReqData,
        callback: ResultCallback<GetMarketingModule>
    ) {
        TalneNixLogic.fetchBannerData(request, callback)
    }

    /**
     * 请求美豆账户余额信息
     */
    fun getMeiDouBalance(
        uid: Long = INVALID_APP_ID,
        callback: ResultCallback<MdBalanceData>
    ) {
        // With no uid given, INVALID_APP_ID (-1) is passed through to fetchUserProfile.
        TalneNixLogic
            .fetchUserProfile(
                uid,
                callback
            )

    }

    /**
     * 获取美豆消费记录列表
     */
    fun getMeiDouConsumeLog(
        uid: Long,
        callback: ResultCallback<ConsumeRecordList>,
        size: Int? = null,
        cursor: String? = null,
    ) {
        // size and cursor default to null and are forwarded as null; they follow the callback in
        // the parameter list, so a caller passing only cursor must name it.
        TalneNixLogic.fetchAccountFlags(
            uid,
            callback,
            size,
            cursor
        )
    }

    fun getMeiDouEntranceProducts(
        uid: Long = INVALID_APP_ID,
        entranceBizCode: String,
        callback: ResultCallback<ProductListData>,
        page_index: Boolean = false,
        page_size: Int = -1,
    ) {
        // Argument order changes here: page_index and page_size go before the callback, and
        // page_size defaults to -1 and page_index to false when omitted.
        TalneNixLogic
            .fetchAccountBenefit(
                uid,
                entranceBizCode,
                page_index,
                page_size,
                callback)
    }

    /**
     * 获取素材聚合详情接口
     */
    fun getMeiDouMaterials(
        uid: Long = INVALID_APP_ID,
        materialParams: MaterialReqData,
        callback: ResultCallback<MaterialListData>,
    ) {
        // Takes the same inputs as getMeiYeMaterials; the MeiDou variant goes to
        // fetchMaterialDetail and the MeiYe variant to fetchMaterialBatch.
        TalneNixLogic
            .fetchMaterialDetail(
                uid,
                materialParams,
                callback
            )
    }

    /**
     * 获取美豆充值记录列表
     */
    fun getMeiDouReChargeLog(
        uid: Long,
        callback: ResultCallback<ReChargeData>,
        size: Int? = null,
        cursor: String? = null,
    ) {
        // Same shape as getMeiDouConsumeLog (uid, callback, nullable size and cursor), but reports
        // ReChargeData via fetchMeidouRechargeLog.
        TalneNixLogic.fetchMeidouRechargeLog(
            uid,
            callback,
            size,
            cursor
        )
    }

    /**
     * 美图币消费记录
     */
    fun getMeiYeConsumeLog(
        uid: Long,
        callback: ResultCallback<MYConsumeData>,
        size: Int? = null,
        cursor: String? = null,
    ) {
        // Reports MYConsumeData, which is a separate type from the MeiDou ConsumeRecordList, so
        // the two currencies' logs are parsed differently.
        TalneNixLogic.fetchRecommendList(
            uid,
            callback,
            size,
            cursor
        )
    }

    /**
     * 获取素材聚合详情接口
     */
    fun getMeiYeMaterials(
        uid: Long = INVALID_APP_ID,
        materialParams: MaterialReqData,
        callback: ResultCallback<MaterialListData>,
    ) {
        TalneNixLogic.fetchMaterialBatch(
            uid,
            materialParams,
            callback
        )
    }

    /**
     * 美图币充值记录
     */
    fun getMeiYeReChargeLog(
        uid: Long,
        callback: ResultCallback<ReChargeData>,
        size: Int? = null,
        cursor: String? = null,
    ) {
        // Shares ReChargeData with getMeiDouReChargeLog but reaches fetchEntranceList rather than
        // fetchMeidouRechargeLog.
        TalneNixLogic.fetchEntranceList(
            uid,
            callback,
            size,
            cursor
        )
    }

    /**
     * 获取弹窗配置
     */
    fun getPopupConfigRequest(
        request: PopupConfigReqData,
        callback: ResultCallback<PopupConfigData>
    ) {
        TalneNixLogic
            .fetchOrderStatus(
                request,
                callback
            )

    }

    /**
     * 权益时长升级说明获取
     */
    fun getProductLevelUpExplainRequest(
        productId: String,
        callback: ResultCallback<ProductLevelUpExplainData>
    ) {
        TalneNixLogic
            .fetchProductDetail(
                productId,
                callback
            )

    }

    fun getProductList(
        request: ProductListReqData,
        callback: ResultCallback<ProductListData>
    ) {
        // Product lists reach startPurchase; any change to the listing path must follow that
        // function, not the name of this one.
        TalneNixLogic
            .startPurchase(
                request,
                callback
            )
    }

    /**
     * 获取好友优惠码前缀
     */
    fun getRedeemPrefix(appId: Long, callback: ResultCallback<GetRedeemPrefixData>) {
        // appId is a Long here, while getConfigAll and setAppId use String app ids.
        TalneNixLogic.fetchVipStatus(appId, callback)
    }

    fun getRenewLevelRequest(
        request: GoogleRenewLevelData,
        callback: ResultCallback<RenewLevelData>
    ) {
        TalneNixLogic
            .fetchTrialInfo(
                request,
                callback
            )
    }

    fun getRightsInfo(
        request: RightsInfoRequest,
        callback: ResultCallback<UserRightsInfoData>
    ) {
        TalneNixLogic
            .fetchPayInfo(
                request,
                callback
            )

    }

    /**
     * 查询权益列表
     */
    fun getRightsList(
        request: RightsListRequest,
        callback: ResultCallback<RightsListData>
    ) {
        TalneNixLogic
            .queryAgreement(
                request,
                callback
            )
    }

    fun getUserContract(
        userContractReqData: UserContractReqData,
        callback: ResultCallback<UserContractData>
    ) {
        TalneNixLogic
            .fetchUserContract(
                userContractReqData,
                callback
            )
    }

    fun getVCSettlementRequest(
        payReqData: MYPayReqData,
        callback: ResultCallback<PayMethod>
    ) {
        // Gets a PayMethod from an MYPayReqData through createOrder; meiDouPayByShoppingCart is
        // the PayReqData counterpart and reports PayResultData.
        TalneNixLogic.createOrder(
            payReqData,
            callback
        )
    }

    fun getValidContractByGroupRequest(
        request: GetValidContractByGroupReqData,
        callback: ResultCallback<ValidContractData>
    ) {
        TalneNixLogic.checkValidContractByGroup(
            request,
            callback
        )
    }

    fun getValidContractRequest(
        getValidContractReqData: ValidContractRequest,
        callback: ResultCallback<ValidContractData>
    ) {
        TalneNixLogic
            .checkValidContract(
                getValidContractReqData,
                callback
            )
    }

    fun getVipInfo(
        request: VipInfoReqData,
        callback: ResultCallback<VipInfoData>
    ) {
        // getVipInfo and getVipInfoByGroup both produce VipInfoData but go to fetchOrderList and
        // fetchOrderDetail respectively.
        TalneNixLogic
            .fetchOrderList(
                request,
                callback
            )

    }

    fun getVipInfoByEntrance(
        request: VipInfoByEntranceReqData,
        callback: ResultCallback<VipInfoByEntranceData>
    ){
        TalneNixLogic.fetchSkuList(
            request,
            callback
        )

    }

    fun getVipInfoByGroup(
        request: VipInfoByGroupReqData,
        callback: ResultCallback<VipInfoData>
    ){
        TalneNixLogic.fetchOrderDetail(
            request,
            callback
        )
    }

    fun getVirtualCurrencyBalance(
        uid: Long = INVALID_APP_ID,
        callback: ResultCallback<VirtualCurrencyBalanceData>
    ){
        // Defaults uid to INVALID_APP_ID like getMeiDouBalance, but answers with
        // VirtualCurrencyBalanceData via fetchUserStatus.
        TalneNixLogic.fetchUserStatus(
            uid,
            callback
        )
    }

    fun gidRightCheck(
        appId: Long,
        callback: ResultCallback<String>
    ) {
        // The success value is a plain String instead of a model type.
        TalneNixLogic
            .fetchPlatformInfo(
                appId,
                callback
            )

    }

    /**
     * 获取谷歌账户的国家代码
     */
    fun googleAccountCountry(): String {
        // Returns whatever is cached in AppConfig at call time; until a lookup such as the one
        // setIabConfig schedules has stored a code, this may be empty.
        return AppConfig.getGooglePayCountryCode()
    }

    fun init(
        context: Context,
        channel: TalneNixAppOptions.Channel,
        options: TalneNixAppOptions
    ) {
        // Logic initialisation comes first; the history query below is only scheduled, and it runs
        // 500 ms later.
        TalneNixLogic.init(context, channel, options)
        // Skipped when an iabProductId is already configured, so call setIabConfig before init to
        // avoid the history query.
        getGoogleHistorySkuList()
    }

    fun meiDouPayByShoppingCart(
        mdPayReqData: PayReqData,
        callback: ResultCallback<PayResultData>
    ) {
        TalneNixLogic.createMdOrder(mdPayReqData, callback)
    }

    fun openPlayStoreSubscriptions(context: Context, skuId: String) {
        // Despite the name, the context and skuId are handed to preloadSku.
        TalneNixLogic.preloadSku(context, skuId)
    }

    /**
     * 执行支付
     */
    fun pay(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        callback: ResultCallback<PayInfoData>,
        appId: Long = INVALID_APP_ID,
        platform: TalneNixConstants.OwnPayPlatform? = null,
        staticsParams: Map<String, String> = emptyMap()
    ) {
        // All defaults pass through: appId -1, platform null and staticsParams an empty map, in
        // the same order as this signature.
        TalneNixLogic
            .launchPayment(
                activity,
                request,
                callback,
                appId,
                platform,
                staticsParams
            )
    }

    /**
     * 支持轮询时间的轮询支付(单位s)
     */
    fun payAndCheckProgress(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        interval: Int,
        callback: ResultCallback<ProgressCheckData>,
        appId: Long = INVALID_APP_ID,
        platform: TalneNixConstants.OwnPayPlatform? = null,
        staticsParams: Map<String, String> = emptyMap()
    ) {
        // interval is in seconds and converted to milliseconds, e.g. 3 becomes 3000; it must stay
        // at or below 2147483 for the product to fit in an Int.
        TalneNixLogic
            .launchRenewal(
                activity,
                request,
                interval * 1000,
                callback,
                appId,
                platform,
                staticsParams
            )
    }

    /**
     * 功能码授权查询
     */
    fun permissionCheck(
        request: PermissionCheckReqData,
        callback: ResultCallback<PermissionCheckData>
       )
    {
        // Authorisation checks are forwarded to queryProductList with PermissionCheckReqData.
        TalneNixLogic.queryProductList(request, callback)
    }

    fun progressCheck(
        request: ProgressCheckReqData,
        callback: ResultCallback<ProgressCheckData>
    ) {
        // Single progress query with the same ProgressCheckData result type that
        // payAndCheckProgress reports.
        TalneNixLogic.fetchPayStatus(request, callback)
    }

    /**
     * 请求账户余额信息
     */
    fun queryAccountBalance(callback: ResultCallback<AccountBalanceData>) {
        // Takes only a callback; no uid or app id is passed.
        TalneNixLogic
            .fetchAccountInfo(
                callback
            )

    }

    fun queryProductByIds(
        request : ProductIdsData,
        callback: ResultCallback<ProductListData>
    ){
        // Looks up products by id through fetchGooglePayment and answers with the same
        // ProductListData as the list queries.
        TalneNixLogic.fetchGooglePayment(request, callback)

    }

    fun relieveContract(
        contractId : String,
        accountId : String,
        categoryId : Int,
        callback: ResultCallback<CommonData>
    ){
        // Needs contractId, accountId and categoryId, while unSign needs only contractId; both
        // report CommonData.
        TalneNixLogic.fetchContractInfo(contractId, accountId, categoryId, callback)

    }

    fun revoke(
        orderId: String,
        callback: ResultCallback<CommonData>
    ) {
        // Only the orderId is forwarded, to queryOrderStatus.
        TalneNixLogic.queryOrderStatus(orderId, callback)
    }

    fun setAppId(defaultAppId: String) {
        // Changes the default appId that getConfigAll evaluates when called without one.
        AppConfig.setDefaultAppId(defaultAppId)
    }

    fun setBillingClientReadyInterrupt(interrupt: Boolean) {
        // The flag is only stored in AppConfig here; billingClientIsReady does not read it in this
        // object.
        AppConfig.setBillingClientReadyInterrupt(interrupt)
    }

    /**
     * 应用渠道
     */
    fun setChannel(channel: String) {
        // Stores the channel string only; init receives its channel separately through
        // TalneNixAppOptions.Channel.
        AppSettings.setChannel(channel)
    }

    /**
     * 支付loading  自定义
     */
    fun setCustomLoadingCallback(
        payDialogCallback: LoadingCallback
    ){
        // The callback is handed to showPayDialog; its onShow and onDismiss receive a nullable
        // Context.
        TalneNixLogic.showPayDialog(payDialogCallback)

    }

    /**
     * 配置SDK默认的国家代码
     */
    fun setExpectedCountry(country: String) {
        // setExpectedCountry and setExpectedLanguage store preferences in AppSettings, separate
        // from the Google country code kept in AppConfig.
        AppSettings.setExpectedCountry(country)
    }

    /**
     * 配置SDK默认的语言
     */
    fun setExpectedLanguage(expectedLanguage: String) {
        AppSettings.setExpectedLanguage(expectedLanguage)
    }

    /**
     * gid为用户的唯一标识
     */
    fun setGid(gid: String) {
        // Stored only in AppSettings; no request here takes the gid as a parameter.
        AppSettings.setGid(gid)
    }

    /**
     * 配置该账户对应的iabProductId，并获取国家代码
     */
    fun setIabConfig(iabProductId: String, isSub: Boolean, isRefresh: Boolean = false) {
        // 已有国家缓存且不刷新时跳过，否则延迟后获取国家代码
        fun tryGetCountryCode(
            isRefresh: Boolean,
            iabProductId: String,
            isSub: Boolean,
            retries: Int,
            delayMillis: Long,
        ) {
            // Returns early when a country code is cached and isRefresh is false; with isRefresh
            // true a new lookup is scheduled even if a code exists.
            if (AppConfig.getGooglePayCountryCode().length > 0 && !isRefresh) return

            // Runs in the shared coroutine scope, so setIabConfig returns before the lookup
            // starts.
            CoroutineDispatchers.getScope()
                .launch {
                    delay(delayMillis)
                    // Uses the lookup path of getGooglePlayCountryCode with an empty callback; any
                    // result can only be seen afterwards through AppConfig.
                    getGooglePlayCountryCode(
                        iabProductId,
                        isSub,
                        object : CountryCodeCallback {}
                    )
                }
        }

        // Storing the id before the lookup means a later init sees it and skips the history SKU
        // query.
        AppConfig.setIabProductId(iabProductId)
        AppConfig.setIabIsSub(isSub)
        // Uses a 500 ms delay, the same as the history query.
        tryGetCountryCode(isRefresh, iabProductId, isSub, 2, 500L)
    }

    /**
     * 用于正式/测试环境切换
     */
    fun setIsSandbox(isSandbox: Boolean) {
        // Switching environments only writes AppSettings; already running requests are not touched
        // here.
        AppSettings.setIsSandbox(isSandbox)
    }

    fun setTalneNixEventCallback(eventCallback: TalneNixEventCallback) {
        // Registers the event listener with EventTracker; TalneNixEventCallback receives an event
        // name and a HashMap of string parameters.
        EventTracker.setEventCallback(eventCallback)
    }

    /**
     * 隐私政策开关
     */
    fun setPrivacyControl(privacyControl: Boolean) {
        AppSettings.setPrivacyControl(privacyControl)
    }

    /**
     * 配置用户的AccessToken
     */
    fun setUserIdAccessToken(userIdAccessToken: String?) {
        // Accepts null and passes it straight to AppSettings.
        AppSettings.setUserIdAccessToken(userIdAccessToken)
    }

    fun unSign(
        contractId : String,
        callback: ResultCallback<CommonData>
    ){
        TalneNixLogic.queryContract(contractId, callback)

    }

    fun useRedeemCode(
        request: UseRedeemCodeReqData,
        callback: ResultCallback<UseRedeemCodeData>
    ) {
        // Redeem codes are forwarded to fetchInvoice.
        TalneNixLogic
            .fetchInvoice(
                request,
                callback
            )

    }

    fun getConfigAll(
        orgId: String,
        appId: String,
        etag: String,
        sceneBizCode: String,
        callback: ResultCallback<GetConfigAllData>
    ) {
        // The etag is forwarded with the request to fetchSceneConfig.
        TalneNixLogic.fetchSceneConfig(orgId, appId, etag, sceneBizCode, callback)
    }

    /**
     * 查询谷歌商品详情
     */
    fun getGoogleHistorySkuList(skuType: String, callback: SkuListCallback) {
        // The no-argument getGoogleHistorySkuList calls this overload with "all_history"; other
        // skuType values come only from outside callers.
        TalneNixLogic.querySkuList(
            skuType,
            callback
        )

    }

    /**
     * 轮询支付，默认轮询间隔5s
     */
    fun payAndCheckProgress(
        activity: FragmentActivity,
        request: TransactionCreateReqData,
        callback: ResultCallback<ProgressCheckData>,
        appId: Long = INVALID_APP_ID,
        platform: TalneNixConstants.OwnPayPlatform? = null,
        staticsParams: Map<String, String> = emptyMap()
    ) {
        // Fixed 5000 ms interval, the same as calling the seconds variant with interval 5.
        TalneNixLogic
            .launchRenewal(
                activity,
                request,
                5000,
                callback,
                appId,
                platform,
                staticsParams
            )
    }

    interface TalneNixEventCallback {
        fun onEvent(eventName: String, params: HashMap<String, String>)
    }

    /**
     * 支付loading  自定义
     */
    interface LoadingCallback {
        /**
         * Called with a nullable Context, so implementations must handle null.
         */
        fun onShow(context: Context?)

        fun onDismiss(context: Context?)
    }

    /**
     * Used by almost every request here; a request reports back through onSuccess or onFailure.
     */
    interface ResultCallback<T> {
        fun onFailure(error: ApiError)

        fun onSuccess(data: T)

        /**
         * The default answers false; implementations can override it.
         */
        fun isCustomHandled(): Boolean = false
    }

    interface CommandCallback {
        fun onResult(data: AgentData)
    }

    /**
     * Has no members; the internal country-code lookup in setIabConfig passes an anonymous empty
     * instance.
     */
    interface CountryCodeCallback

    /**
     * Has no members; getGoogleHistorySkuList passes an anonymous empty instance when it schedules
     * the history query.
     */
    interface SkuListCallback

}
