/*
 * Sends the app's subscription and billing requests through TalneNix and passes each result back
 * to the caller's CombinedListener or VipSubResultListener. Each method builds its request from
 * its arguments plus account state read from AppConfig and AccountsBaseUtil, then hands TalneNix
 * either an inline callback or one of the ResultCallback wrapper classes. Listener calls go
 * through invokeRunOnMainThreadIfNeeded, and a flag on the listener (isEnabled, isActive,
 * isCancelable or isDismissible) decides whether each call is moved to the main thread. The only
 * mutable state is lastVipInfoRequestTime, which throttles getVipInfo for every caller at once.
 * The GID flow calls checkGIDRightTransfer first, and handleGidRightTransfer later passes a
 * non-empty string on to transferGIDRight as its token.
 */
package com.renvozo.library.mtsubxml.api

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.core.config.TalneNixConstants
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import app.subscription.bridge.config.AppConfig
import log.core.Logger2
import log.core.PointReporter
import app.billing.model.ApiError
import app.billing.model.GetMarketingModule
import app.billing.model.BannersData
import app.billing.model.CommonData
import app.billing.model.EntranceBannerListByGroupReqData
import app.billing.model.EntranceProductByBizCodeReqData
import app.billing.model.GetMarketingModuleReqData
import app.billing.model.GetTransactionIdReqData
import app.billing.model.PopupConfigData
import app.billing.model.PopupConfigReqData
import app.billing.model.ProductListData
import app.billing.model.ProductListsData
import app.billing.model.ProgressCheckData
import app.billing.model.UserRightsInfoData
import app.billing.model.RightsInfoRequest
import app.billing.model.UseRedeemCodeData
import app.billing.model.UseRedeemCodeReqData
import app.billing.model.ValidContractData
import app.billing.model.VipInfoByEntranceData
import app.billing.model.VipInfoByEntranceReqData
import app.billing.model.VipInfoByGroupReqData
import app.subscription.listener.CombinedListener
import app.subscription.listener.VipSubBanner
import app.vip.util.isCancelledError
import app.vip.util.isPayTimeoutError
import app.vip.util.isRefundError
import com.renvozo.library.mtsubxml.api.SubscriptionStateManager
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.VipSubDialogManager
import java.util.concurrent.ConcurrentHashMap

/**
 * VIP 订阅相关 API 统一调用工具类
 * 统一调用 TalneNix 的各类接口，进行参数构建、埋点、回调包装
 */
internal object VipSubApiHelper {

    @JvmStatic
    val instance: VipSubApiHelper
        get() = this


    /**
     * Used as the tag for every Logger2 call in this object.
     */
    const val TAG = "VipSubApiHelper"

    /**
     * API 调用结果回调监听器
     * 用于统一 VIP 订阅相关接口调用后的成功/失败回调
     */
    interface VipSubResultListener {
        /**
         * 接口调用成功时的回调
         */
        fun onSuccess()
        /**
         * 接口调用失败时的回调，带错误信息
         * @param error 错误信息
         */
        fun onError(error: ApiError) {}
    }

    /**
     * Result type for getMarketingBannerResult. It carries the banner list together with an extra
     * string, so callers that need both get them in one callback.
     */
    data class VipSubBannerResult(
        val banners: List<VipSubBanner>,
        val additionalInfo: String
    )

    /** 根据是否需要主线程，将 block 切换到主线程执行或在当前线程直接执行 */
    fun invokeRunOnMainThreadIfNeeded(condition: Boolean, block: () -> Unit) {
        /**
         * Posts only when main is required and the caller is off the main looper. Otherwise block
         * runs synchronously on the calling thread, which for TalneNix results is whatever thread
         * delivered them.
         */
        if (condition && Looper.myLooper() != Looper.getMainLooper()) {
            // A posted block runs later, after the main looper's current task, and blocks run in
            // the order they were posted. Code that follows this call in the caller can therefore
            // run before the block does.
            mainHandler.post { block() }
        } else {
            // Runs when condition is false or the caller is already on the main thread. If
            // condition is false, the block runs on whatever thread delivered the TalneNix result,
            // even a background one, so listeners that report false must cope with that thread.
            block()
        }
    }

    /**
     * Tied to the main looper and created once, when the object is first initialised. Every posted
     * listener call goes through it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 获取会员信息接口的控频时间戳（1 秒内不重复拉取会员信息）
    private var lastVipInfoRequestTime: Long = 0

    /**
     * 获取可用商品入口
     *
     * @param appId 应用ID
     * @param productEntranceBizCode 商品入口业务代码
     * @param vipGroupId 会员组ID
     * @param businessFlag 业务标识：true 时传 1，否则传 0
     * @param callback 请求结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回商品组数据
     */
    fun getEntranceProductsGroup(
        appId: Long,
        productEntranceBizCode: String,
        vipGroupId: String,
        businessFlag: Boolean,
        callback: CombinedListener<ProductListsData>
    ) {
        Logger2.debug(TAG, "getEntranceProductsGroup")
        // onStart is gated by isEnabled, while the success and failure paths below use other
        // flags. Each phase can therefore land on a different thread.
        invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
            callback.onStart()
        }
        // The Boolean flag goes out as an Int: true sends 1 and false sends 0.
        val request = EntranceProductByBizCodeReqData(appId, productEntranceBizCode).apply {
            vipGroup = vipGroupId
            this.businessFlag = if (businessFlag) 1 else 0
        }

        TalneNix.getEntranceProductsGroup(request, object : TalneNix.ResultCallback<ProductListsData> {
            override fun onSuccess(data: ProductListsData) {
                // onFinish and onSuccess share one block, so they always run back to back on the
                // same thread, with onFinish first.
                invokeRunOnMainThreadIfNeeded(callback.isActive()) {
                    callback.onFinish()
                    callback.onSuccess(data)
                }
            }

            override fun onFailure(error: ApiError) {
                // Failures are gated by isCancelable, not by the isActive flag the success path
                // uses.
                invokeRunOnMainThreadIfNeeded(callback.isCancelable()) {
                    callback.onFinish()
                    callback.onError(error)
                }
            }
        })
    }

    /**
     * 获取留存弹窗配置（仅在 popupKeyList 包含 "retain" 时发起请求）
     *
     * @param appId 应用ID
     * @param popupKeyList 弹窗KEY列表
     * @param productId 商品ID
     * @param callback 请求结果回调
     */
    fun requestRetainPopupIfListed(
        appId: Long,
        bizCode: String,
        popupKeyList: List<String>,
        productId: String,
        callback: CombinedListener<PopupConfigData>
    ) {
        // The match is exact and case-sensitive. If "retain" is absent, the method returns without
        // calling any method on callback, so the caller gets neither onStart nor onFinish.
        if (!popupKeyList.contains("retain")) return
        getRetainPopupConfig(appId, bizCode, productId, callback)
    }

    /**
     * 获取留存弹窗配置
     *
     * @param appId 应用ID
     * @param productId 商品ID
     * @param callback 请求结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回留存弹窗配置
     */
    fun getRetainPopupConfig(
        appId: Long,
        bizCode: String,
        productId: String,
        callback: CombinedListener<PopupConfigData>
    ) {
        // The popup key is always "retain" and appId is sent as a String. businessFlag here is the
        // String "1" for GID accounts and "0" otherwise. No onStart is issued from this method.
        val request = PopupConfigReqData(appId.toString(), bizCode, "retain").apply {
            businessFlag = if (AppConfig.isGidAccount()) "1" else "0"
            this.productId = productId
        }
        TalneNix.getPopupConfigRequest(request, SubProductCallback(callback))
    }

    /**
     * 获取用户权益信息
     *
     * @param appid 应用ID
     * @param commodity_id 商品ID
     * @param callback 查询结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回用户权益信息
     */
    fun getRightsInfo(appid: String, commodity_id: String, callback: CombinedListener<UserRightsInfoData>) {
        // Account type is the String "2" for GID accounts and "1" for all others. It goes with
        // getUserIdOrGid, so the id and the type describe the same kind of account.
        val accountType = if (AppConfig.isGidAccount()) {
            "2"
        } else {
            "1"
        }
        TalneNix.getRightsInfo(
            RightsInfoRequest(
                appid,
                accountType,
                AccountsBaseUtil.getUserIdOrGid(),
                commodity_id
            ), RightsInfoCallback(callback)
        )
    }

    /**
     * 获取营销模块数据
     *
     * @param entrance_biz_code 商品入口业务Code
     * @param appId 应用ID
     * @param vipGroupId 会员组ID
     * @param appointVipType 指定会员类型
     * @param callback 查询结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回营销模块信息
     */
    fun getMarketingModuleData(
        entrance_biz_code: String,
        appId: Long,
        vipGroupId: String,
        appointVipType: Int,
        callback: CombinedListener<List<VipSubBanner>>
    ) {
        // getMarketingModuleData, getMarketingBannerResult and getMarketingModuleDataByApp all
        // send the same GetMarketingModuleReqData. Only the wrapper callback differs, and that
        // wrapper decides the result type each caller receives.
        TalneNix.getMarketingModuleDataRequest(
            GetMarketingModuleReqData(
                entrance_biz_code,
                appId.toString(),
                vipGroupId, appointVipType
            ), ProductListCallback(callback)
        )
    }

    /**
     * 获取营销模块数据（带附加信息）
     */
    fun getMarketingBannerResult(
        entrance_biz_code: String,
        appId: Long,
        vipGroupId: String,
        appointVipType: Int,
        callback: CombinedListener<VipSubBannerResult>
    ) {
        // Same request as getMarketingModuleData; ProductGroupCallback delivers a
        // VipSubBannerResult rather than a bare banner list.
        TalneNix.getMarketingModuleDataRequest(
            GetMarketingModuleReqData(
                entrance_biz_code,
                appId.toString(),
                vipGroupId, appointVipType
            ), ProductGroupCallback(callback)
        )
    }
    
    /**
     * 获取用户订阅合同
     * @param appId 应用 ID
     * @param vipGroupId 会员组 ID
     * @param bindId 绑定 ID
     * @param callback 订阅状态回调函数
     */
    fun getUserContract(appId: Long, vipGroupId: String, bindId: String, callback: CombinedListener<ValidContractData>) {
        // onStart is issued before the request is built. If createBuyerParams or
        // createContractParams throws, the exception reaches the caller and no onFinish follows.
        invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
            callback.onStart()
        }
        // This buyerParams instance builds the request and is also handed to
        // UserContractResultCallback, so the request and the result handling share one object.
        val buyerParams = SubscriptionStateManager.createBuyerParams()
        val builtParams = buyerParams.createContractParams(
            appId,
            vipGroupId,
            bindId
        )
        TalneNix.getValidContractByGroupRequest(
            builtParams,
            UserContractResultCallback(buyerParams, callback)
        )
    }

    /**
     * 获取会员信息（带控频，距上次请求不足 1 秒时不重复拉取）
     * @param appId 应用 ID
     * @param vip_group 会员组ID
     * @param callback 查询结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回会员信息
     */
    fun getVipInfo(appId: Long, vip_group: String, callback: CombinedListener<VipInfoByEntranceData>, bizCode: String = "") {
        // Any Throwable, including one raised after onStart, is logged and swallowed. In that case
        // the listener gets neither onError nor onFinish from this method.
        try {
            // 控频：距上次请求不足 1 秒时直接返回
            if (System.currentTimeMillis() - lastVipInfoRequestTime < 1000L) {
                return
            }
            // Non-GID users who are not logged in are turned away before the stamp is updated.
            // Their attempts therefore do not block the next call.
            if (!AppConfig.isGidAccount() && !AccountsBaseUtil.isLoggedIn()) {
                return
            }
            // The stamp is set before the request is sent, so a request that later fails still
            // blocks calls for the next second.
            lastVipInfoRequestTime = System.currentTimeMillis()

            Logger2.debug(TAG, "getVipInfo")
            invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
                callback.onStart()
            }
            val buyerParams = SubscriptionStateManager.createBuyerParams()
            val accountType = if (AppConfig.isGidAccount()) {
                2
            } else {
                1
            }
            val vipInfoByGroupReq = VipInfoByGroupReqData(
                appId,
                vip_group,
                accountType,
                AccountsBaseUtil.getUserIdOrGid()
            )
            vipInfoByGroupReq.platform = if (AppConfig.isGidAccount()) {
                3
            } else {
                1
            }
            vipInfoByGroupReq.bizCode = bizCode

            // Only this entrance request is sent. accountType goes out as the String "2" or "1",
            // and bizCode is sent as given, including the default.
            TalneNix.getVipInfoByEntrance(
                VipInfoByEntranceReqData(
                    appId.toString(),
                    accountType.toString(),
                    AccountsBaseUtil.getUserIdOrGid(),
                    bizCode
                ),
                VipInfoResultCallback(buyerParams, callback)
            )
        } catch (e: Throwable) {
            Logger2.errorWithThrowable(TAG, e, "getVipInfo")
        }
    }

    /**
     * 获取营销模块数据
     *
     * @param entrance_biz_code 商品入口业务Code
     * @param appId 应用ID
     * @param vipGroupId 会员组ID
     * @param vipType 会员类型
     * @param callback 查询结果回调:
     *                 - onStart: 查询开始
     *                 - onFinish: 查询完成
     *                 - onError: 查询失败，带错误信息
     *                 - onSuccess: 查询成功，返回营销模块信息
     */
    fun getMarketingModuleDataByApp(
        entrance_biz_code: String,
        appId: String,
        vipGroupId: String,
        vipType: Int,
        callback: CombinedListener<GetMarketingModule>
    ) {
        // appId is already a String here, so toString returns it unchanged.
        TalneNix.getMarketingModuleDataRequest(
            GetMarketingModuleReqData(
                entrance_biz_code,
                appId.toString(),
                vipGroupId, vipType
            ), BannerCallback(callback)
        )
    }

    /**
     * 获取应用分类组内的宣发引入配置
     * @param category_group_code 应用分类组编码
     * @param appId 应用ID
     * @param callback 查询营销模块内的Banner信息:
     *         - onStart: 查询开始
     *         - onFinish: 查询完成
     *         - onError: 查询失败，带错误信息
     *         - onSuccess: 查询成功，返回Banner列表数据
     */
    fun getVipSubBanners(category_group_code: String, appId: Long, callback: CombinedListener<BannersData>) {
        // The category group code and numeric appId are passed straight through.
        // VipSubBannersResultCallback handles all listener calls.
        TalneNix.getEntranceBannerListByGroupRequest(
            EntranceBannerListByGroupReqData(
                category_group_code, appId
            ), VipSubBannersResultCallback(callback)
        )
    }

    /**
     * 半层式窗点击"恢复订阅"
     *
     * @param activity 当前Activity
     * @param subWindowConfig 订阅窗口配置
     * @param callback 结果回调
     */
    fun onHalfWindowResumeClick(
        activity: FragmentActivity,
        subWindowConfig: TalneNixWindowConfigForServe,
        callback: VipSubResultListener
    ) {
        // Only GID accounts continue. For other accounts the click is not tracked and the listener
        // is never called.
        if (!AppConfig.isGidAccount()) return

        // The click is tracked before the check request is sent, so it is recorded even if the
        // check fails.
        PointReporter.trackEvent(
            "vip_halfwindow_resume_click",
            customParams = subWindowConfig.pointArgs.customParams
        )

        // Listener calls for the check go through StringRequestCallback, built from the activity,
        // the window config and the caller's listener.
        checkGIDRightTransfer(
            subWindowConfig.appId,
            StringRequestCallback(activity, subWindowConfig, callback, subWindowConfig)
        )
    }

    /**
     * 获取会员组信息（通过接口）
     *
     * @param appId 应用ID
     * @param groupId 会员组编码
     * @param bizCode 业务代码
     */
    fun getVipInfoByGroup(
        appId: Long,
        groupId: String,
        bizCode: String
    ) {
        // No caller listener is involved, and the result goes to a fresh VipInfoCallback. The call
        // is still subject to getVipInfo's one-second throttle and login check, so it may send
        // nothing.
        getVipInfo(appId, groupId, VipInfoCallback(), bizCode)
    }

    /** 发起 GID 权益转移 */
    fun transferGIDRight(
        appId: Long,
        token: String,
        callback: CombinedListener<CommonData>
    ) {
        // This start block only logs. callback.onStart is not called by this method, so any work a
        // listener puts in onStart is not triggered from here.
        invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
            Logger2.debug(TAG, "transferGIDRight->onSubRequestStart")
        }
        TalneNix.deviceChange(
            GetTransactionIdReqData(appId, token),
            TransferGidRightResultCallback(callback)
        )
    }

    /** 解绑订阅合约 */
    fun unSignContract(
        appId: Long,
        callback: CombinedListener<CommonData>
    ) {
        // Unlike transferGIDRight, this start block also calls onStart. The account id comes from
        // getUserIdOrGid, so it is the GID for GID accounts.
        invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
            Logger2.debug(TAG, "unSignContract->onSubRequestStart")
            callback.onStart()
        }
        TalneNix.relieveContract(
            appId.toString(),
            AccountsBaseUtil.getUserIdOrGid(),
            1,
            VipSubApiHelperUnSignContract2(callback)
        )
    }

    /** 使用兑换码 */ 
    fun useRedeemCode(
        appId: Long,
        redeemCode: String,
        callback: CombinedListener<UseRedeemCodeData>
    ) {
        // No onStart is issued here; all listener calls come from the
        // VipSubApiHelperUseRedeemCode1 wrapper.
        TalneNix.useRedeemCode(
            UseRedeemCodeReqData(appId, redeemCode),
            VipSubApiHelperUseRedeemCode1(callback)
        )
    }

    /** GID 权益转移前置检查 */
    fun checkGIDRightTransfer(appId: Long, callback: CombinedListener<String>) {
        // Start, finish and result each go through their own invokeRunOnMainThreadIfNeeded call,
        // each gated by its own listener flag.
        invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
            Logger2.debug(TAG, "checkGIDRightTransfer->onSubRequestStart")
            callback.onStart()
        }

        TalneNix.gidRightCheck(appId, object : TalneNix.ResultCallback<String> {
            override fun onSuccess(requestBody: String) {
                // Finish and success are separate blocks with different flags. onFinish comes
                // before onSuccess only when both are posted or both run inline. Off the main
                // thread, with isActive true and isDismissible false, onSuccess runs inline before
                // the posted onFinish.
                invokeRunOnMainThreadIfNeeded(callback.isActive()) {
                    Logger2.debug(TAG, "checkGIDRightTransfer->onSubRequestComplete")
                    callback.onFinish()
                }
                invokeRunOnMainThreadIfNeeded(callback.isDismissible()) {
                    Logger2.debug(TAG, "checkGIDRightTransfer->onSubRequestSuccess(token:${requestBody})")
                    // The delivered string is the request body from gidRightCheck. It is logged in
                    // full as the token.
                    callback.onSuccess(requestBody)
                }
            }

            override fun onFailure(error: ApiError) {
                // Failure follows the same split. onFinish is gated by isActive and onError by
                // isCancelable, with the same possible order swap.
                invokeRunOnMainThreadIfNeeded(callback.isActive()) {
                    Logger2.debug(TAG, "checkGIDRightTransfer->onSubRequestComplete")
                    callback.onFinish()
                }
                invokeRunOnMainThreadIfNeeded(callback.isCancelable()) {
                    Logger2.debug(TAG, "checkGIDRightTransfer->onSubRequestFailed:$error")
                    callback.onError(error)
                }
            }
        })
    }

    /** GID 权益转移处理 */
    fun handleGidRightTransfer(
        subWindowConfig: TalneNixWindowConfigForServe,
        requestBody: String,
        activity: FragmentActivity,
        callback: VipSubResultListener
    ) {
        // A non-empty string is used as the transfer token. An empty one skips the transfer and
        // goes straight to the success message.
        if (requestBody.isNotEmpty()) {
            // 转移 Token
            transferGIDRight(
                subWindowConfig.appId,
                requestBody,
                object : CombinedListener<CommonData> {
                    override fun onStart() {
                        // Shows the themed loading dialog. onFinish and onSuccess both call
                        // hideLoading to close it.
                        LoadingDialogHelper.showLoading(activity, subWindowConfig.themePathInt)
                    }

                    override fun onError(error: ApiError) {
                        // The caller is told about the error first, then one message is chosen.
                        // The checks run in order (cancelled, refund, pay timeout), the first
                        // match wins, and anything else shows the network error string.
                        callback.onError(error)
                        if (error.isCancelledError) {
                            VipSubDialogManager.showLoadingWithRef(
                                subWindowConfig.themePathInt,
                                R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed,
                                activity
                            )
                        } else if (error.isRefundError) {
                            VipSubDialogManager.showLoadingWithRef(
                                subWindowConfig.themePathInt,
                                R.string.talnenix_vip__dialog_vip_sub_google_play_unlogin,
                                activity
                            )
                        } else if (error.isPayTimeoutError) {
                            VipSubDialogManager.showLoadingWithRef(
                                subWindowConfig.themePathInt,
                                R.string.talnenix_vip__dialog_vip_sub_google_play_rebuy_fail,
                                activity
                            )
                        } else {
                            VipSubDialogManager.showLoadingWithRef(
                                subWindowConfig.themePathInt,
                                R.string.talnenix_vip__vip_sub_network_error,
                                activity
                            )
                        }
                    }

                    override fun onFinish() {
                        LoadingDialogHelper.hideLoading()
                    }

                    // Order on success: notify the caller, close the subscription window if a
                    // vipWindowCallback is set, hide the loading dialog, then show the transfer
                    // success message.
                    override fun onSuccess(request: CommonData) {
                        callback.onSuccess()
                        subWindowConfig.vipWindowCallback?.onClose()
                        LoadingDialogHelper.hideLoading()
                        VipSubDialogManager.showLoading(
                            subWindowConfig.themePathInt,
                            R.string.talnenix_vip__dialog_vip_sub_gid_right_transfer_success, activity
                        )
                    }
                }
            )
        } else {
            // 无需转移 Token 时直接提示成功
            LoadingDialogHelper.hideLoading()
            // The empty-token path shows the same success string as a completed transfer, but it
            // does not call callback.onSuccess or close the window.
            VipSubDialogManager.showLoadingWithRef(
                subWindowConfig.themePathInt,
                R.string.talnenix_vip__dialog_vip_sub_gid_right_transfer_success,
                activity
            )
        }
    }

    /** PayAndCheckProgress 调起对应平台支付 - 用于SDK订阅商品下单 */
    fun createSubProductOrder(
        activity: FragmentActivity?,
        product: ProductListData.ListData,
        bindId: String,
        transferData: ConcurrentHashMap<String, String>,
        callback: CombinedListener<ProgressCheckData>,
        checkInterval: Long,
        checkTimes: Int,
        platform: TalneNixConstants.OwnPayPlatform?,
        staticsParams: Map<String, String> = emptyMap(),
        outerShow: Boolean = false
    ) {
        try {
            Logger2.debug(TAG, "createSubProductOrder")
            // onStart is issued before the parameters are built. If an exception is swallowed
            // below, or activity is null, the listener gets no onFinish or result from this
            // method.
            invokeRunOnMainThreadIfNeeded(callback.isEnabled()) {
                callback.onStart()
            }

            // The capacity is 8 plus the statistics size. Level params are added after
            // staticsParams, so a level key such as "price" overwrites a statistics entry with the
            // same name.
            val allParams = HashMap<String, String>(8 + staticsParams.size).apply {
                putAll(staticsParams)
                putAll(buildLevelParams(product))
            }

            // The default is 1. If several upLevels have preferred == 1, the last one wins. For
            // example, [{preferred 0, qty 3}, {preferred 1, qty 2}] gives 2.
            var quantity = 1
            product.upLevels?.forEach { upLevel ->
                if (upLevel.preferred == 1) {
                    quantity = upLevel.levelQuantity
                }
            }

            val builtParams = SubscriptionStateManager.createBuyerParams()
            // transferData is serialised to JSON with Gson and goes into the order as a single
            // String.
            val transferDataStr = Gson().toJson(transferData)
            // apply is used only as a scope here; it adds nothing to allParams.
            allParams.apply {
                val subOrderParams = builtParams.createOrderParams(product, bindId, transferDataStr).apply {
                    this.quantity = quantity
                    // isOuterShow is set for every platform. outerShowChannel is set only for ALI
                    // ("alipay") and WECHAT ("weixin"), so other or null platforms leave it unset.
                    if (outerShow) {
                        this.isOuterShow = true
                        if (platform == TalneNixConstants.OwnPayPlatform.ALI) {
                            this.outerShowChannel = "alipay"
                        } else if (platform == TalneNixConstants.OwnPayPlatform.WECHAT) {
                            this.outerShowChannel = "weixin"
                        }
                    }
                }
                // With a null activity no order is sent, even though onStart has already been
                // issued.
                if (activity != null) {
                    // TalneNix handles payment and progress checks using checkTimes and
                    // checkInterval. CreateSubProductOrderResultCallback relays the outcome to the
                    // listener.
                    TalneNix.payAndCheckProgress(
                        activity,
                        subOrderParams,
                        checkTimes,
                        CreateSubProductOrderResultCallback(callback),
                        checkInterval,
                        platform,
                        allParams
                    )
                }
            }
        } catch (e: Throwable) {
            // Exceptions are logged and swallowed, so the listener gets no error callback from
            // this method.
            Logger2.errorWithThrowable(TAG, e, "createSubProductOrder")
        }
    }

    /** 从商品的升级信息中构建参数 */
    fun buildLevelParams(product: ProductListData.ListData): HashMap<String, String> {
        // Each upLevel with preferred == 1 writes the same five keys, so with several preferred
        // entries the last one's values remain. With null upLevels or no preferred entry, the map
        // is empty. This matches how createSubProductOrder picks its quantity.
        return HashMap<String, String>(8).apply {
            product.upLevels?.forEach { upLevel ->
                if (upLevel.preferred == 1) {
                    put("level_name", upLevel.levelName)
                    put("level_period", upLevel.levelPeriod.toString())
                    put("level_quantity", upLevel.levelQuantity.toString())
                    put("original_price", upLevel.originalPrice.toString())
                    put("price", upLevel.price.toString())
                }
            }
        }
    }
}
