/*
 * Runs a subscription purchase: doPay checks login, builds report parameters, creates a product
 * order through VipSubApiHelper and handles the outcome in one CombinedListener. On success it
 * reports a tracking event and notifies the window callback. It then either shows a success dialog
 * whose button forwards the result, or forwards it at once. On failure it reports the error and
 * passes it to payCallback, then, if dialogs are allowed, maps it to a toast, a replacement
 * dialog, a retain dialog or a retry dialog. Several of those paths call doPay again with the same
 * arguments, and the object keeps one flag, shared by all calls, that blocks a second styled
 * retain popup.
 */
package app.subscription.listener

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.billing.model.ApiError
import app.billing.model.PayResultData2
import app.billing.model.PopupConfigData
import app.billing.model.ProductListData
import app.billing.model.ProgressCheckData
import app.talnenix.ui.util.AppLifecycleRegistry
import app.talnenix.ui.util.DialogHelper
import app.talnenix.ui.util.LoadingDialogHelper
import app.talnenix.ui.util.ResourceHelper
import app.talnenix.ui.util.SubDialogHelper
import app.subscription.bridge.config.AppConfig
import app.vip.util.getIcon
import app.vip.util.getStatusCode
import app.vip.util.getType
import app.vip.util.isAccountNotFound
import app.vip.util.isAuthRejected
import app.vip.util.isBindAccountError
import app.vip.util.isCancelledError
import app.vip.util.isCode40Or41
import app.vip.util.isCode50
import app.vip.util.isLoginExpired
import app.vip.util.isNetworkOrAuthError
import app.vip.util.isPayTimeoutError
import app.vip.util.isPhoneVerifyError
import app.vip.util.isRefundError
import app.vip.util.isVipAndCode20003
import app.vip.util.matchesErrorCode
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.talnenix.TalneNixAppOptions
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.VipSubToastDialog
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.library.mtsubxml.widget.RetainAlertDialog
import com.renvozo.library.mtsubxml.widget.RetainPopupStyleDialog
import java.util.concurrent.ConcurrentHashMap
import log.core.Logger2
import log.core.PointReporter

object VipSubPayApiHelper {

    /**
     * Set to true after a RetainPopupStyleDialog is shown and set back to false only by that
     * dialog's negative button. While it is true, later popup-config results show nothing. It
     * lives in the singleton, so it is shared by every doPay call and every activity in the
     * process.
     */
    private var retainDialogShowing = false

    /**
     * 显示支付弹窗
     */
    fun showPayDialog(
        payCallback: TalneNix.ResultCallback<ProgressCheckData>,
        activity: FragmentActivity,
        product: ProductListData.ListData,
        talneNixWindowConfig: TalneNixWindowConfigForServe,
        request: ProgressCheckData
    ) {
        // payCallback receives request only from this dialog's button click, so the caller's
        // success handling waits for the user to press it.
        SubDialogHelper.showPaymentSuccessDialog(
            activity,
            talneNixWindowConfig.themePathInt,
            null,
            product,
            talneNixWindowConfig.payDialogOkCountDown,
            talneNixWindowConfig.alertBackgroundImage,
            object : SubDialogHelper.ButtonClick {
                override fun onClick() {
                    payCallback.onSuccess(request)
                }
            }
        )
    }


    /**
     * 展示其他弹窗并关闭支付弹窗
     */
    fun dismissPayDialogAndShow(
        type: Int,
        activity: FragmentActivity,
        themeResId: Int
    ) {
        // Only the button of this dialog opens the DialogHelper dialog of the given type. onError
        // passes 2 for isCode40Or41 and 1 for isCode50.
        SubDialogHelper.showShareUninstalledDialog(
            activity,
            themeResId,
            object : SubDialogHelper.ButtonClick {
                override fun onClick() {
                    DialogHelper.show(activity, type)
                }
            }
        )
        // Runs right after the dialog is requested, not after its click, so the pay dialog closes
        // while the new dialog is up.
        TalneNix.closePayDialog()
    }

    fun showToastDialog(
        activity: FragmentActivity,
        msg: String,
        themeResId: Int
    ) {
        // A new toast dialog is built on each call, so repeated errors can stack several dialogs
        // under the same tag.
        VipSubToastDialog(themeResId, msg)
            .show(activity.supportFragmentManager, "VipSubLoadingDialog")
    }

    /**
     * showDialog controls both the success dialog and the error UI. showErrorDialog only matters
     * when showDialog is false: error UI appears if either flag is true. Retries made from inside
     * this method call it with the default flags.
     */
    fun doPay(
        payArgs: PayArgs,
        payCallback: TalneNix.ResultCallback<ProgressCheckData>,
        showDialog: Boolean = true,
        showErrorDialog: Boolean = false
    ) {
        // Returns without calling payCallback, so a caller that is not logged in gets neither
        // success nor failure unless the login check is disabled.
        if (!AccountsBaseUtil.isLoggedIn() && !AppConfig.isLoginCheckDisabled()) {
            Logger2.debug("VipSubPayApiHelper", "Not Login")
            return
        }

        // The three fixed keys go in first and putAll runs last, so a staticsParams entry with the
        // same key wins. For example, staticsParams holding "product_id" to "x" sends "x", not the
        // product's own id.
        val reportPayParams = HashMap<String, String>(payArgs.staticsParams.size + 4).apply {
            put("sub_period", payArgs.productData.getStatusCode().toString())
            put("product_type", payArgs.productData.getType().toString())
            put("product_id", payArgs.productData.productId)
            putAll(payArgs.staticsParams)
        }

        // Read once here, so a retry picks up whatever id is current when doPay is called again.
        val userId = AccountsBaseUtil.getUserIdOrGid()

        // Shows and hides a themed loading dialog on payArgs.activity. It is registered in onStart
        // and unregistered in both onSuccess and onError, so each attempt adds and removes its own
        // instance.
        val loadingCallback = object : TalneNix.LoadingCallback {
            override fun onShow(context: Context?) {
                Logger2.debug("VipSubPayApiHelper", "showPayDialog")
                LoadingDialogHelper.showLoading(payArgs.activity,payArgs.talneNixWindowConfig.themePathInt)
            }
            override fun onDismiss(context: Context?) {
                Logger2.debug("VipSubPayApiHelper", "dismissPayDialog")
                LoadingDialogHelper.hideLoading()
            }
        }

        val resultListener = object : CombinedListener<ProgressCheckData> {
            override fun onStart() {
                // The registry's callback is set on TalneNix before this request's callback is
                // added to the registry.
                TalneNix.setCustomLoadingCallback(AppLifecycleRegistry.loadingCallback)
                AppLifecycleRegistry.register(loadingCallback)
            }

            override fun onError(error: ApiError) {
                // Capacity 2 is only a starting size. putAll runs after the error code, so a
                // staticsParams key named failed_error_code replaces it.
                val errorParams = HashMap<String, String>(2).apply {
                    put("failed_error_code", error.code)
                    putAll(payArgs.staticsParams)
                }
                PointReporter.trackEvent(
                    "vip_halfwindow_pay_failed",
                    productType = payArgs.productData.productType,
                    productId = payArgs.productData.productId,
                    customParams = errorParams
                )
                // Unregistered before payCallback and before any dialog, so the loading dialog
                // from this attempt is no longer tied to the registry once error UI appears.
                AppLifecycleRegistry.unregister(loadingCallback)

                // Called for every error before the dialog decision, so the caller learns of the
                // failure even when no UI follows or the error is silenced below.
                payCallback.onFailure(error)

                // UI is skipped only when both flags are false. Both true, or either one true,
                // reaches the when below.
                if (!showDialog && !showErrorDialog) {
                    return
                }
                when {
                    // Branches are tested top to bottom and only the first match acts. An error
                    // that is both isAuthRejected and isCode50 gets only the toast of
                    // isAuthRejected.
                    error.isVipAndCode20003 -> {
                        // 此错误不做提示
                    }
                    error.isAuthRejected -> showToastDialog(
                        payArgs.activity,
                        ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_promotion_already),
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    error.matchesErrorCode("30009") ->
                        showToastDialog(
                            payArgs.activity,
                            ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_suspended_error),
                            payArgs.talneNixWindowConfig.themePathInt
                        )
                    error.isLoginExpired -> showToastDialog(
                        payArgs.activity,
                        ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_already_owned),
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    // Replaces the pay dialog with another dialog instead of showing a toast.
                    error.isCode40Or41 -> dismissPayDialogAndShow(
                        2,
                        payArgs.activity,
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    error.isCode50 -> dismissPayDialogAndShow(
                        1,
                        payArgs.activity,
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    error.isNetworkOrAuthError -> {
                        // The config picks between a plain retain alert with fixed pictures and a
                        // server-configured popup fetched below.
                        if (payArgs.talneNixWindowConfig.retainDialogVisible) {
                            // Its positive action calls doPay again with a copy of payArgs and
                            // default flags, so the retry shows success and error dialogs even if
                            // the first call suppressed them.
                            RetainAlertDialog(payArgs.activity,
                                payArgs.talneNixWindowConfig.themePathInt,
                                payArgs.talneNixWindowConfig.retainDialogPics,
                                { _, _ ->
                                    doPay(
                                        PayArgs(
                                            payArgs.activity,
                                            payArgs.productData,
                                            payArgs.staticsParams,
                                            payArgs.transferData,
                                            payArgs.talneNixWindowConfig
                                        ),
                                        payCallback
                                    )
                                }).show()
                        } else {
                            // Asks for a popup config matching the product's popupKeys and icon.
                            // Only onSuccess is overridden here; other outcomes fall to
                            // CombinedListener's defaults, so no popup appears for them.
                            VipSubApiHelper.requestRetainPopupIfListed(
                                payArgs.talneNixWindowConfig.appId,
                                payArgs.talneNixWindowConfig.entranceBizCode,
                                payArgs.productData.popupKeys,
                                payArgs.productData.getIcon(),
                                object : CombinedListener<PopupConfigData> {
                                    override fun onSuccess(request: PopupConfigData) {
                                        super.onSuccess(request)
                                        // Stops a second popup while one from an earlier failure
                                        // is still marked as showing.
                                        if (retainDialogShowing) {
                                            return
                                        }
                                        RetainPopupStyleDialog(
                                            payArgs.activity,
                                            payArgs.talneNixWindowConfig.themePathInt,
                                            request.popup_config,
                                            payArgs.talneNixWindowConfig.pointArgs,
                                            payArgs.productData,
                                            null,
                                            { dialog, which ->
                                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                    // This is the only place the flag is cleared, and
                                                    // only for BUTTON_NEGATIVE.
                                                    retainDialogShowing = false
                                                }
                                            },
                                            { dialog, which ->
                                                doPay(
                                                    PayArgs(
                                                        payArgs.activity,
                                                        payArgs.productData,
                                                        payArgs.staticsParams,
                                                        payArgs.transferData,
                                                        payArgs.talneNixWindowConfig
                                                    ),
                                                    payCallback
                                                )
                                            }).show()

                                        //标记挽留弹窗正在显示，不允许重复弹窗
                                        retainDialogShowing = true
                                    }
                                }
                            )
                        }
                    }
                    // Refund and cancel errors share one generic purchase-failed message.
                    error.isRefundError || error.isCancelledError -> showToastDialog(
                        payArgs.activity,
                        ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed),
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    // A missing account is shown with the network-error text, the same string as
                    // the non-retryable fallback.
                    error.isAccountNotFound -> showToastDialog(
                        payArgs.activity,
                        ResourceHelper.getString(R.string.talnenix_vip__vip_sub_network_error),
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    error.isPayTimeoutError -> showToastDialog(
                        payArgs.activity,
                        ResourceHelper.getString(R.string.talnenix_vip__dialog_vip_sub_google_play_rebuy_fail),
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    // Here and in the next branch the server's own message is shown as is, not a
                    // local string.
                    error.isBindAccountError -> showToastDialog(
                        payArgs.activity,
                        error.message,
                        payArgs.talneNixWindowConfig.themePathInt
                    )
                    error.isPhoneVerifyError -> {
                        showToastDialog(
                            payArgs.activity,
                            error.message,
                            payArgs.talneNixWindowConfig.themePathInt
                        )
                    }
                    // Reached only when no earlier predicate matched. In the PRE environment the
                    // raw message and code are shown, e.g. "errorMsg:timeout,errorCode:500".
                    AppConfig.currentApiEnvironment() == TalneNixAppOptions.ApiEnvironment.PRE -> {
                        showToastDialog(
                            payArgs.activity,
                            "errorMsg:" + error.message + ",errorCode:" + error.code,
                            payArgs.talneNixWindowConfig.themePathInt
                        )
                    }
                    else -> if (error.isRetryable) {
                        // Retryable errors get a failure dialog whose button retries with the same
                        // product, params and transfer data.
                        SubDialogHelper.showPaymentFailedDialog(
                            payArgs.activity,
                            payArgs.talneNixWindowConfig.themePathInt,
                            payArgs.productData,
                            null,
                            object : SubDialogHelper.ButtonClick {
                                override fun onClick() {
                                    // A new PayArgs holds the same map instances as before, so
                                    // staticsParams and transferData are shared between attempts.
                                    doPay(
                                        PayArgs(
                                            payArgs.activity,
                                            payArgs.productData,
                                            payArgs.staticsParams,
                                            payArgs.transferData,
                                            payArgs.talneNixWindowConfig
                                        ),
                                        payCallback
                                    )
                                }
                            }
                        )
                    } else {
                        // Non-retryable errors that match no branch end with the generic
                        // network-error toast.
                        showToastDialog(
                            payArgs.activity,
                            ResourceHelper.getString(R.string.talnenix_vip__vip_sub_network_error),
                            payArgs.talneNixWindowConfig.themePathInt
                        )
                    }
                }
            }

            override fun onSuccess(request: ProgressCheckData) {
                // Success reports staticsParams alone, with no code key added.
                val successParams = payArgs.staticsParams
                PointReporter.trackEvent(
                    "vip_halfwindow_pay_success",
                    productType = payArgs.productData.productType,
                    productId = payArgs.productData.productId,
                    customParams = successParams
                )

                // The window callback is told of the success before any dialog appears, and it is
                // skipped when vipWindowCallback is null.
                payArgs.talneNixWindowConfig.vipWindowCallback?.onPayResult(PayResultData2(true, false), payArgs.productData)

                // With showDialog the caller's onSuccess waits for the dialog button; without it,
                // onSuccess runs right away.
                if (showDialog) {
                    showPayDialog(payCallback, payArgs.activity,
                        payArgs.productData,
                        payArgs.talneNixWindowConfig,
                        request
                    )
                } else {
                    payCallback.onSuccess(request)
                }
                // Unregistered after the dialog or callback has run, unlike onError, which
                // unregisters first.
                AppLifecycleRegistry.unregister(loadingCallback)
            }

        }

        // Results come back only through resultListener. payCheckDelayTime and the report
        // parameters come from the window config and the map built above.
        VipSubApiHelper.createSubProductOrder(
            payArgs.activity,
            payArgs.productData,
            userId,
            payArgs.transferData,
            resultListener,
            payArgs.talneNixWindowConfig.appId,
            payArgs.talneNixWindowConfig.payCheckDelayTime,
            null,
            reportPayParams
        )
    }

    /**
     * Bundles what one pay attempt needs. Retries rebuild it from the same fields, so one product
     * and config serve every attempt started from a single doPay call.
     */
    data class PayArgs(
        val activity: FragmentActivity,
        val productData: ProductListData.ListData,
        val staticsParams: ConcurrentHashMap<String, String>,
        val transferData: ConcurrentHashMap<String, String>,
        val talneNixWindowConfig: TalneNixWindowConfigForServe
    )
}
