/*
 * Initializes the TalneNix SDK, keeps subscription window configs, theme resources and window
 * callbacks in the shared stores `ConfigStore` and `AppConfig`, and opens the subscription,
 * redeem, balance and manager screens. `registerWindowConfig` stores a serve config, either under
 * the current key or under `configKey + appId`. The show and open methods later look that config
 * up or take one directly, then choose between a full activity and a dialog. Methods that need
 * server data first pass a private callback class to the SDK, and that class opens the UI only on
 * success. Two atomic flags in `ConfigStore` make script registration and the first server config
 * fetch happen once per process.
 */
package com.renvozo.library.mtsubxml

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import app.billing.model.AccountBalanceData
import app.billing.model.ApiError
import app.billing.model.GetConfigAllData
import app.billing.model.GetRedeemPrefixData
import app.billing.model.PayResultData2
import app.billing.model.ProductListData
import app.billing.model.PayMethod
import app.billing.model.VipInfoByEntranceData
import app.subscription.bridge.config.AppConfig
import app.subscription.base.coroutine.CoroutineDispatchers
import log.core.Logger2
import app.subscribe.request.AppConfigAllRequest
import app.subscription.util.ConfigCache
import app.subscription.listener.CombinedListener
import app.subscription.listener.FlowListener
import com.renvozo.library.mtsubxml.config.ConfigStore
import com.renvozo.library.mtsubxml.config.UrlBuilder
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.web.protocol.scheme.SchemeProtocol
import app.webview.js.ScriptRegistry
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.talnenix.core.gson.GsonUtils
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.base.dialog.BaseDialogFragment
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.MDSubDialogFragment
import com.renvozo.library.mtsubxml.ui.RedeemDialogFragment
import com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity
import com.renvozo.library.mtsubxml.ui.VipSubContainerActivity
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.renvozo.library.mtsubxml.ui.VipSubMangerActivity
import com.renvozo.library.mtsubxml.ui.VipSubMemberActivity
import com.renvozo.library.mtsubxml.ui.VipSubNonmemberActivity
import com.renvozo.library.mtsubxml.ui.VipSubRedeemContainerActivity
import com.renvozo.library.mtsubxml.widget.CommonAlertDialog
import com.renvozo.library.mtsubxml.widget.MDInfoDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateless facade: all mutable state lives in `ConfigStore`, `AppConfig` and
 * `WindowConfigHelper`, so calls from different screens share the same registered configs and
 * callbacks.
 */
object TalneNixXml {

    /**
     * Runs on the shared coroutine scope; a delay of exactly 1000 ms marks the first attempt,
     * which is sent at once without waiting.
     */
    private fun fetchServerConfigWithDelay(delayMillis: Long) {
        CoroutineDispatchers.scope().launch {
            if (delayMillis != 1000L) {
                delay(delayMillis)
            }
            TalneNix.getConfigAll(
                AppConfig.getAppId(),
                ConfigFetchCallback(delayMillis)
            )
        }
    }

    /**
     * Carries the delay of the attempt it answers, so each failure can schedule the next attempt
     * with twice that delay.
     */
    private class ConfigFetchCallback(private val delayMillis: Long) : AppConfigAllRequest.Callback {
        override fun onFailure(error: ApiError) {
            // Retry with a doubled delay until it reaches 300000 ms
            val nextDelayMillis = (delayMillis shl 1)
                .coerceAtMost(300000L)
            // Starting from 1000, retries wait 2000, 4000, and so on up to 256000 ms; the next
            // value, 512000, is capped to 300000, which fails this test, so retrying stops after
            // eight retries.
            if (nextDelayMillis < 300000L) {
                fetchServerConfigWithDelay(nextDelayMillis)
            }
        }

        override fun onSuccess(requestBody: GetConfigAllData) {
            // Any error_code other than "304" resets `WindowConfigHelper`; a "304" reply leaves
            // the current window config state untouched.
            if (requestBody.error_code != "304") {
                WindowConfigHelper.reset()
            }
        }
    }

    /**
     * Public entry for the retrying config fetch; it starts with no initial wait.
     */
    fun fetchServerConfig() {
        fetchServerConfigWithDelay(1000L)
    }

    fun init(
        context: Context,
        channel: TalneNixAppOptions.Channel,
        options: TalneNixAppOptions,
        config: TalneNixWindowConfig
    ) {
        TalneNix.init(context, channel, options)
        // An appId of -1 means no window config is registered at init; the caller can call
        // `registerWindowConfig` later.
        if (config.appId != -1L) {
            registerWindowConfig(config)
        }
    }

    fun openVipManager(
        activity: FragmentActivity,
        appId: Long,
        subGroupId: Int,
        managerImage: String,
        vipGroupId: String,
        googleToken: String
    ) {
        VipSubMangerActivity.start(activity, appId, subGroupId, managerImage, vipGroupId, googleToken)
    }

    fun openSubWebPage(
        activity: Activity,
        appId: Long,
        configKey: String = ConfigStore.getCurrentKey(),
        source: Int = 5,
        autoVipBySkuId: Int = 0,
        isDarkModel: Boolean = false,
        map: HashMap<String, String>? = null
    ) {
        // The first lookup uses the scene-specific key, e.g. configKey "home" and appId 42 give
        // "home42". If that misses, the config under the current key is used. If both miss, the
        // method returns without opening anything.
        var serve = ConfigStore.getXmlConfigs()[configKey + appId] as TalneNixWindowConfigForServe?
        if (serve == null) {
            serve = (ConfigStore.getXmlConfigs()[ConfigStore.getCurrentKey()] as TalneNixWindowConfigForServe?)
                ?: return
        }
        // The dark flag is set on the stored config object, so later launches that use the same
        // entry stay dark; passing false never clears it.
        if (isDarkModel) {
            serve.isDarkModel = true
        }
        SubSimpleWebActivity.launch(activity, serve.themePathInt, UrlBuilder.buildRechargeUrl(source, autoVipBySkuId, appId, configKey, serve.isDarkModel, map))
    }

    fun showVipDialogFragment(
        activity: FragmentActivity,
        themeId: Int,
        appId: Long,
        vipGroupId: String
    ) {
        VipSubDialogFragment.showVipDialog(activity, themeId, appId, vipGroupId)
    }


    /**
     * An empty configKey makes this the default config: it is stored under the current key and
     * also sets the global app id. A non-empty key stores it under `configKey + appId` and records
     * the key and its theme path.
     */
    fun registerWindowConfig(config: TalneNixWindowConfig, configKey: String = "") {
        val key: String = if (configKey.isEmpty()) {
            val currentKey = ConfigStore.getCurrentKey()
            AppConfig.setAppId(config.appId.toString())
            currentKey
        } else {
            // The theme path is saved under the bare configKey, while the serve config is saved
            // under the key with the appId appended.
            ConfigStore.getPendingKeys().add(configKey)
            ConfigStore.getWindowVersions()[configKey] = config.themePath
            configKey + config.appId
        }
        // A second registration with the same key replaces the earlier serve config.
        ConfigStore.getXmlConfigs()[key] =
            WindowConfigHelper.createServeConfig(config)
        val callback = config.vipWindowCallback
        // The callback is keyed by `"$configKey$appId"`, so the default config's callback sits
        // under the appId alone, e.g. "42", not under the current key.
        if (callback != null) {
            registerVipWindowCallback(config.appId, configKey, callback)
        }
        // getAndSet makes only the first registration register the scheme protocol script; every
        // later call returns here after storing its config.
        if (ConfigStore.getLoading().getAndSet(true)) {
            return
        }
        ScriptRegistry.register(SchemeProtocol())
    }

    /**
     * Each call records the theme id under its key. Only the first call in the process, guarded by
     * the requested flag, resets the helper and starts the server config fetch.
     */
    fun registerThemeResource(@StyleRes themeResId: Int, themeKey: String) {
        ConfigStore.getWindowVersions()[themeKey] = themeResId
        if (!ConfigStore.getRequested().getAndSet(true)) {
            WindowConfigHelper.reset()
            fetchServerConfig()
        }
    }

    /**
     * 注册窗口打开的回调
     * @param appId  appId
     * @param configKey  用于当有多个回调的时候区分各个回调
     * @param callback 回调的具体内容
     */
    fun registerVipWindowCallback(
        appId: Long,
        configKey: String,
        callback: VipWindowCallback
    ) {
        // Registering again with the same configKey and appId replaces the earlier callback.
        ConfigStore.getVipWindowCallbacks()["$configKey$appId"] = callback
    }

    fun showAlertDialog(activity: Activity, @StringRes res: Int) {
        CommonAlertDialog.Builder(activity).create(res).show()
    }

    fun showRedeemDialog(
        activity: FragmentActivity,
        appId: Long,
        autoVipBySkuId: Int,
        redeemCode: String = "",
        groupId: Int,
        source: Int,
        payCallback: PayCallback? = null,
        activity_id: String = ""
    ) {
        // The redeem prefix must be loaded before the dialog opens. When `AppConfig` has no
        // prefix, it is fetched first and the dialog is shown from the callback; otherwise the
        // dialog opens at once.
        if (AppConfig.getPrefix() == null) {
            TalneNix.getRedeemPrefix(appId, RedeemRequestCallback(activity, appId, redeemCode, groupId, source, autoVipBySkuId, payCallback, activity_id) )
        } else {
            RedeemDialogFragment(appId, redeemCode, groupId.toString(), source.toString(), autoVipBySkuId, payCallback, activity_id).showRedeemDialog(activity)
        }
    }

    /**
     * Holds every argument of `showRedeemDialog` so the dialog can be built the same way once the
     * prefix arrives.
     */
    private class RedeemRequestCallback(private val activity: FragmentActivity,
                                        private val appId: Long,
                                        private val redeemCode: String,
                                        private val groupId: Int,
                                        private val source: Int,
                                        private val autoVipBySkuId: Int,
                                        private val payCallback: PayCallback?,
                                        private val activityId: String
    ) : TalneNix.ResultCallback<GetRedeemPrefixData> {

        override fun onSuccess(requestBody: GetRedeemPrefixData) {
            // Caches the fetch time and the prefix as JSON through `ConfigCache`, then sets it in
            // `AppConfig`, so later calls take the direct branch.
            ConfigCache.savePrefixTime(activity, System.currentTimeMillis())
            val json: String = GsonUtils.gson().toJson(requestBody)
            ConfigCache.saveRedeemPrefix(activity, json)
            AppConfig.setPrefix(requestBody)
            RedeemDialogFragment(appId, redeemCode, groupId.toString(), source.toString(), autoVipBySkuId, payCallback, activityId).showRedeemDialog(activity)
        }

        /**
         * On failure no dialog is shown; only the optional payCallback hears about the error.
         */
        override fun onFailure(error: ApiError) {
            payCallback?.onError(error)
        }
    }

    fun showAccountBalance(activity: FragmentActivity, configKey: String, appId: Long, needCheckRedeem: Boolean) {
        // Returns silently when no serve config is registered for this key and app id, so no
        // balance request is sent.
        val serve = WindowConfigHelper.getServeConfig(configKey, appId.toString()) ?: return
        TalneNix.queryAccountBalance(BalanceQueryCallback(needCheckRedeem, activity, serve))
    }

    private class BalanceQueryCallback(private val needCheckRedeem: Boolean, private val activity: FragmentActivity, private val serve: TalneNixWindowConfigForServe) : TalneNix.ResultCallback<AccountBalanceData> {

        override fun onSuccess(requestBody: AccountBalanceData) {
            // needCheckRedeem picks the redeem container activity; otherwise the balance is shown
            // in an info dialog. Both use the config's theme.
            if (needCheckRedeem) {
                VipSubRedeemContainerActivity.start(activity, serve.themePathInt, requestBody)
            } else {
                val dialog = MDInfoDialog(activity, serve.themePathInt, requestBody)
                dialog.show()
            }
        }

        /**
         * A failed balance query is only logged, and the user sees nothing.
         */
        override fun onFailure(error: ApiError) {
            Logger2.debug("showMDBalanceDialog", error.message)
        }
    }

    /**
     * Callback with a success path and an error that carries an `ApiError`.
     */
    interface ErrorCallback {

        fun onSuccess()

        fun onError(error: ApiError)
    }

    /**
     * Callback with a success path and a cancel path, and no error payload.
     */
    interface SimpleCallback {

        fun onSuccess()

        fun onCancel()
    }

    /**
     * Used by the redeem flow; a failed prefix fetch reaches `onError`.
     */
    interface PayCallback {
        fun onSuccess()

        fun onError(error: ApiError)

        fun onCancel()

        fun onClose()
    }

    fun showMDSubDialog(
        activity: FragmentActivity,
        talneNixWindowConfigTemp: TalneNixWindowConfigForServe,
        messageId: String,
        functionCode: String,
        functionCount: Int,
        needLoading: Boolean,
        needAlert: Boolean,
        listener: FlowListener?
    ): BaseDialogFragment {
        // Writes into the caller's config object. An empty functionCode, or a functionCount of 1,
        // keeps the value already in its functionModel, so a count cannot be set back to 1 here.
        if (functionCode.isNotEmpty()) {
            talneNixWindowConfigTemp.functionModel.functionCode = functionCode
        }
        if (functionCount != 1) {
            talneNixWindowConfigTemp.functionModel.functionCount = functionCount
        }
        // The fragment loads its data and shows itself, and is returned so the caller can keep a
        // handle to it.
        val mdSubDialogFragment =
            MDSubDialogFragment(activity, talneNixWindowConfigTemp, messageId, needLoading, needAlert, listener)
        mdSubDialogFragment.loadAndShow()
        return mdSubDialogFragment
    }

    fun fetchVipInfoAndShow(
        activity: FragmentActivity,
        config: TalneNixWindowConfigForServe,
        isCheckMd: Boolean = true,
        listener: FlowListener? = null
    ) {
        // Looks up VIP status for the config's app, VIP group and entrance code; the result
        // decides which screen opens.
        VipSubApiHelper.getVipInfo(
            config.appId,
            config.vipGroupId,
            VipStatusCallback(activity, config, listener, isCheckMd),
            config.entranceBizCode
        )
    }

    /**
     * Only success is overridden here; every other path keeps the `CombinedListener` defaults.
     */
    private class VipStatusCallback(
        private val activity: FragmentActivity,
        private val serve: TalneNixWindowConfigForServe,
        private val listener: FlowListener?,
        private val isCheckMd: Boolean
    ) : CombinedListener<VipInfoByEntranceData> {

        override fun onSuccess(request: VipInfoByEntranceData) {
            super.onSuccess(request)
            // Members go to the member screen with the fetched info; non-members go to the
            // purchase screen, which receives isCheckMd.
            if (request.vipInfo.isVip) {
                VipSubMemberActivity.start(activity, serve, request, listener)
            } else {
                VipSubNonmemberActivity.launch(activity, serve, isCheckMd, listener)
            }
        }
    }

    /**
     * A non-null callback replaces the one stored on the config, and a null callback keeps it. A
     * new activity gets no listener, so the listener reaches only the dialog.
     */
    fun showVipSubDialog(activity: FragmentActivity, config: TalneNixWindowConfigForServe, callback: VipWindowCallback? = null, configKey: String = "", listener: FlowListener? = null): BaseDialogFragment? {
        if (callback != null) {
            config.vipWindowCallback = callback
        }
        // The activity route returns null, and only the dialog route returns the fragment.
        if (config.isShowPayWindowByNewActivity) {
            VipSubContainerActivity.start(activity, config)
        } else {
            val dialog= VipSubDialogFragment(activity, config, listener)
            dialog.showDialog()
            return dialog
        }
        return null
    }

    /** The subscription window on a screen of its own. */
    fun showFullScreenSubDialog(activity: FragmentActivity, config: TalneNixWindowConfigForServe, flowListener: FlowListener? = null) {
        // The flag stays set on the passed config, so later calls with the same object also open
        // the activity.
        config.isShowPayWindowByNewActivity = true
        showVipSubDialog(activity, config, listener = flowListener)
    }

    /** The subscription window as the config shows it; [scene] is the page's config key. */
    fun showSubDialog(activity: FragmentActivity, config: TalneNixWindowConfigForServe, scene: String = "", flowListener: FlowListener? = null) {
        showVipSubDialog(activity, config, configKey = scene, listener = flowListener)
    }


    fun showVipSubDialogForKey(activity: FragmentActivity, configKey: String, appId: Long, args: TalneNixWindowConfig.PointArgs?, callback: VipWindowCallback?): BaseDialogFragment? {
        // Builds the serve config from the registered key, app id, point args and callback, and
        // returns null without showing anything when none is registered.
        val serve = WindowConfigHelper.getServeConfig(configKey, appId.toString(), args, callback) ?: return null
        if (serve.isShowPayWindowByNewActivity) {
            VipSubContainerActivity.start(activity, serve)
        } else {
            // Unlike `showVipSubDialog`, the dialog is created without a listener.
            val dialog= VipSubDialogFragment(activity, serve)
            dialog.showDialog()
            return dialog
        }
        return null
    }


    /**
     * Only `onActivityCreated`, `onActivityDismiss` and `onResultCode` must be implemented; every
     * other method has an empty default body, so implementers override just the events they need.
     */
    interface VipWindowCallback {


        fun onSkipUrl(skipUrl: String) {}

        fun onPointAction(activity: Activity, pointArgs: TalneNixWindowConfig.PointArgs) {}

        fun onPayFinished(data: ProductListData.ListData) {}

        fun onBack() {}

        fun onActivityCreated(activity: Activity)

        fun onActivityDismiss(activity: Activity)
        fun onActivityStarted(activity: Activity) {}
        fun onActivityResumed(activity: Activity) {}
        fun onActivityPaused(activity: Activity) {}
        fun onActivityStopped(activity: Activity) {}
        fun onActivityDestroyed(activity: Activity) {}

        fun onReload() {}

        fun onRetry() {}

        fun onPaySuccess(data: ProductListData.ListData) {}

        fun onRenewSuccess(data: ProductListData.ListData) {}

        /**
         * @param success 是否成功
         * @param data
         */
        fun onStatusChanged(success: Boolean, data: ProductListData.ListData) {}

        /**
         * @param payResult 支付结果
         * @param data
         */
        fun onPayResult(payResult: PayResultData2, data: ProductListData.ListData) {}

        fun onClose() {}

        /**
         * @param resultCode
         */
        fun onResultCode(activity: Activity, resultCode: Int)

        fun onUrlOpened(activity: Activity, url: String) {}

        fun onWindowShow() {}

        /**
         * @param success 是否成功
         * @param error 错误信息
         */
        fun onSubscribeResult(success: Boolean, data: PayMethod?, error: ApiError?) {}

        fun onCancel() {}

        fun onFetchSuccess(data: ProductListData.ListData) {}

        fun onDataLoaded(data: ProductListData.ListData) {}

        fun onError(error: ApiError) {}

        fun onLoginRequired() {}

        fun onStart() {}

        fun onFinish() {}

        fun onDismiss() {}
    }
}
