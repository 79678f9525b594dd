/*
 * Carries out a web page's subscription-window requests: the page's parameters arrive as a Model,
 * the matching window config is looked up by scene and app id, and the model's type string picks
 * one handler. Four types only pass a lifecycle or result signal to the config's vipWindowCallback
 * and reply to the page. Exchange opens the redeem-code screen, logging the user in first if
 * needed. Recover runs two calls in a row, first checking for a transferable gid and then
 * transferring it, and the loadingDialog field is shared by both steps. Replies go back through
 * evaluateJavascript with handlerCode and the model echoed as params.
 */
package com.renvozo.library.mtsubxml.h5.script

import android.app.Activity
import android.net.Uri
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.subscription.bridge.config.AppConfig
import app.billing.model.ApiError
import app.billing.model.CommonData
import app.subscription.listener.CombinedListener
import app.vip.util.isCancelledError
import app.vip.util.isPayTimeoutError
import app.vip.util.isRefundError
import app.talnenix.ui.util.ResourceHelper
import com.renvozo.library.mtsubxml.config.WindowConfigHelper
import app.webview.bridge.Meta
import app.webview.bridge.WebViewResult
import app.webview.callback.MiniProgramHandler
import app.webview.js.BaseScript
import com.renvozo.library.mtsubxml.TalneNixXml
import com.renvozo.library.mtsubxml.R
import com.renvozo.library.mtsubxml.api.VipSubApiHelper
import com.renvozo.library.mtsubxml.config.TalneNixWindowConfigForServe
import com.renvozo.library.mtsubxml.ui.VipSubLoadingDialog
import com.renvozo.library.mtsubxml.ui.VipSubRedeemCodeActivity
import com.renvozo.library.mtsubxml.ui.VipSubToastDialog
import com.renvozo.library.mtsubxml.util.AccountsBaseUtil
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.utils.UnProguard
import org.json.JSONObject

/**
 * The activity is cast to FragmentActivity for dialogs, login and the redeem screen, so those
 * paths throw ClassCastException for any other activity.
 */
class TalneNixTopScript(
    activity: Activity,
    webView: CommonWebView,
    protocolUri: Uri
) : BaseScript(activity, webView, protocolUri) {

    /**
     * Model.type is compared to these strings exactly and case-sensitively. Any other value,
     * including the default empty string, matches nothing, so nothing happens and the page gets no
     * reply.
     */
    private val recoverType = "Recover"
    private val exchangeType = "Exchange"
    private val serviceTermsType = "ServiceTerms"
    private val contactUsType = "ContactUs"
    private val membershipAgreementType = "MembershipAgreement"
    private val privacyPolicyType = "PrivacyPolicy"
    /**
     * Non-null only while a loading dialog is shown; showLoadingDialog and dismissLoadingDialog
     * keep it in step.
     */
    private var loadingDialog: VipSubLoadingDialog? = null
    /**
     * Replaced on every message; an earlier toast is not dismissed here.
     */
    private var toastDialog: VipSubToastDialog? = null

    override fun handleEvent(handler: MiniProgramHandler?) {

    }

    /**
     * Parameters are parsed into Model, and work continues in ModelValueCallback.onReceiveValue,
     * which calls dispatchModel.
     */
    override fun execute(): Boolean {
        requestParams(true, ModelValueCallback(Model::class.java))
        return true
    }

    fun dispatchModel(model: Model) {
        // If no config exists for this scene and app id, the method returns at once and the page
        // gets no reply.
        val serve = WindowConfigHelper.getWindowConfig(
            model.scene,
            model.appId,
            payAccess = "1"
        ) ?: return
        // For example, type "PrivacyPolicy" goes to handlePrivacyPolicy, which calls
        // onActivityStarted and then replies.
        when (model.type) {
            recoverType -> {
                handleRecover(model, serve)
            }

            exchangeType -> {
                handleExchange(serve)
            }

            contactUsType -> {
                handleContactUs(model, serve)
            }

            serviceTermsType -> {
                handleServiceTerms(model, serve)
            }

            membershipAgreementType -> {
                handleMembershipAgreement(model, serve)
            }

            privacyPolicyType -> {
                handlePrivacyPolicy(model, serve)
            }

            else -> {}
        }
    }

    /**
     * Signals onActivityDismiss, then replies with an empty JSON body and no message.
     */
    private fun handleContactUs(model: Model, serve: TalneNixWindowConfigForServe) {
        serve.vipWindowCallback?.onActivityDismiss(activity)
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
    }

    private fun handleExchange(serve: TalneNixWindowConfigForServe) {
        // Redeem codes are not offered on the Google Play channel
        if (AppConfig.isOverseas) {
            return
        }
        // A logged-in user goes straight to the redeem screen. Otherwise the screen opens only
        // from onLoginSuccess, so a failed or cancelled login does nothing further. This path
        // never replies to the page.
        if (AccountsBaseUtil.isLoggedIn()) {
            openRedeemCode(serve)
        } else {
            AccountsBaseUtil.startAccountLogin(
                activity as FragmentActivity,
                object : AccountsBaseUtil.OnLoginCallback() {
                    override fun onLoginSuccess() {
                        super.onLoginSuccess()
                        openRedeemCode(serve)
                    }
                })
        }
    }

    /**
     * Reports result code 0 to the window callback, then sends the same empty reply as the other
     * simple types.
     */
    private fun handleMembershipAgreement(model: Model, serve: TalneNixWindowConfigForServe) {
        serve.vipWindowCallback?.onResultCode(
            activity,
            0
        )
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
    }

    private fun handlePrivacyPolicy(model: Model, serve: TalneNixWindowConfigForServe) {
        serve.vipWindowCallback?.onActivityStarted(activity)
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
    }

    private fun handleRecover(model: Model, serve: TalneNixWindowConfigForServe) {
        // Recovery is only available on the Google Play channel
        if (!AppConfig.isOverseas) {
            return
        }
        // onStart shows the loading dialog, and onSuccess hands the gid to purchase with the
        // dialog still up. onError closes the dialog, shows a message (cancelled gives common
        // failed, refund gives unlogin, anything else gives network error) and replies with the
        // error's message.
        VipSubApiHelper.checkGIDRightTransfer(
            serve.appId,
            object : CombinedListener<String> {
                override fun onError(error: ApiError) {
                    dismissLoadingDialog()
                    if (error.isCancelledError) {
                        showMessage(
                            R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed,
                            serve
                        )
                    } else {
                        if (error.isRefundError) {
                            showMessage(
                                R.string.talnenix_vip__dialog_vip_sub_google_play_unlogin,
                                serve
                            )
                        } else {
                            showMessage(R.string.talnenix_vip__vip_sub_network_error, serve)
                        }
                    }
                    evaluateJavascript(
                        WebViewResult(
                            handlerCode,
                            Meta(message = error.message, params = model),
                            JSONObject()
                        )
                    )
                }

                override fun onStart() {
                    showLoadingDialog(serve)
                }

                override fun onSuccess(request: String) {
                    purchase(request, serve.vipWindowCallback, model, serve)
                }
            })
    }

    /**
     * Second step of Recover. The loading dialog from the check step is still showing, so the
     * onStart below is a no-op.
     */
    private fun purchase(
        gid: String,
        callback: TalneNixXml.VipWindowCallback?,
        model: Model,
        serve: TalneNixWindowConfigForServe
    ) {
        // An empty gid ends the flow here: the dialog closes, a toast is shown, and the page gets
        // no reply.
        if (gid.isEmpty()) {
            dismissLoadingDialog()
            showMessage(R.string.talnenix_vip__dialog_vip_sub_gid_right_transfer_success, serve)
            return
        }
        VipSubApiHelper
            .transferGIDRight(
                serve.appId,
                gid,
                object : CombinedListener<CommonData> {
                    override fun onStart() {
                        showLoadingDialog(serve)
                    }

                    // Same message choice as the check step, plus a pay-timeout case that shows
                    // the rebuy-fail text. This branch does not close the dialog itself; that is
                    // left to onFinish.
                    override fun onError(error: ApiError) {
                        if (error.isCancelledError) {
                            showMessage(
                                R.string.talnenix_vip__dialog_vip_sub_google_play_common_failed,
                                serve
                            )
                        } else {
                            if (error.isRefundError) {
                                showMessage(
                                    R.string.talnenix_vip__dialog_vip_sub_google_play_unlogin,
                                    serve
                                )
                            } else {
                                if (error.isPayTimeoutError) {
                                    showMessage(
                                        R.string.talnenix_vip__dialog_vip_sub_google_play_rebuy_fail,
                                        serve
                                    )
                                } else {
                                    showMessage(R.string.talnenix_vip__vip_sub_network_error, serve)
                                }
                            }
                        }
                        evaluateJavascript(
                            WebViewResult(
                                handlerCode,
                                Meta(message = error.message, params = model),
                                JSONObject()
                            )
                        )
                    }

                    override fun onFinish() {
                        dismissLoadingDialog()
                    }

                    // Closes the window through the callback before the dialog is dismissed and
                    // the success toast is shown, then replies without a message.
                    override fun onSuccess(request: CommonData) {
                        callback?.onClose()
                        dismissLoadingDialog()
                        showMessage(
                            R.string.talnenix_vip__dialog_vip_sub_gid_right_transfer_success,
                            serve
                        )
                        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
                    }
                })
    }

    /**
     * Signals onActivityStopped, then sends the same empty reply.
     */
    private fun handleServiceTerms(model: Model, serve: TalneNixWindowConfigForServe) {
        serve.vipWindowCallback?.onActivityStopped(activity)
        evaluateJavascript(WebViewResult(handlerCode, Meta(params = model), JSONObject()))
    }

    /**
     * Resolves the string resource through ResourceHelper and shows it with the config's theme.
     */
    fun showMessage(@StringRes messageRes: Int, serve: TalneNixWindowConfigForServe) {
        val message = ResourceHelper.getString(messageRes)
        showToast(message, serve)
    }

    private fun showToast(message: String, serve: TalneNixWindowConfigForServe) {
        // A new dialog is built each time, themed by themePathInt. It uses the same fragment tag
        // as the loading dialog.
        toastDialog = VipSubToastDialog(serve.themePathInt, message)
        val fragmentActivity = activity as FragmentActivity
        if (toastDialog != null) {
            val dialogFragmentManager = fragmentActivity.supportFragmentManager
            toastDialog!!.show(dialogFragmentManager, "VipSubLoadingDialog")
        }
    }

    /**
     * Passes the config's app id, theme, success-image flag, window callback and activity id to
     * the redeem-code screen.
     */
    fun openRedeemCode(serve: TalneNixWindowConfigForServe) {
        VipSubRedeemCodeActivity.start(
            activity as FragmentActivity,
            serve.appId,
            serve.themePathInt,
            serve.useRedeemCodeSuccessImage,
            serve.vipWindowCallback,
            serve.activityId
        )
    }

    fun showLoadingDialog(serve: TalneNixWindowConfigForServe) {
        // Makes repeated calls no-ops while one dialog is showing. For example, across the two
        // Recover calls only the first onStart creates a dialog.
        if (loadingDialog != null) {
            return
        }
        loadingDialog = VipSubLoadingDialog(serve.themePathInt)
        val fragmentActivity = activity as FragmentActivity
        if (loadingDialog != null) {
            val dialogFragmentManager = fragmentActivity.supportFragmentManager
            loadingDialog!!.show(dialogFragmentManager, "VipSubLoadingDialog")
        }
    }

    /**
     * Safe to call when nothing is shown. Resetting to null lets the next showLoadingDialog create
     * a fresh dialog.
     */
    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
    }

    /**
     * Filled from the page's parameters. appId starts as the app's own id, and type and scene
     * start empty.
     */
    class Model : UnProguard {
        var type: String = ""
        var appId: String = AppConfig.getAppId()
        var scene: String = ""
    }

    override fun isNeedProcessInterval(): Boolean {
        return true
    }

    /**
     * Inner so that onReceiveValue can call this script's dispatchModel. The Model class is passed
     * so the parameters can be parsed into it.
     */
    inner class ModelValueCallback(c: Class<Model>) :
        ParamCallback<Model>(c) {
        override fun onReceiveValue(model: Model) {
            dispatchModel(model)
        }
    }
}
