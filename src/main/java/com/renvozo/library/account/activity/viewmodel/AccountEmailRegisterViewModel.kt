/*
 * Drives email sign-up through three network steps run on viewModelScope: requestAccessToken
 * submits the email and password, requestEmailVerifyCode sends a code, and createAccount finishes
 * with that code. If the token response asks for email verification, a dialog leads to the first
 * code request, whose success opens the verify screen with the register token. Every call shows
 * the loading dialog before the model request and dismisses it after either branch. The
 * errorMessage and countdown LiveData carry state to observers. The onLoginSuccess override
 * reports analytics that differ by platform and by register versus login.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import account.access.AccountAnalytics
import account.cookie.WebCookieManager
import account.dialog2.MessageDialog
import account.network.AccountStatistics
import app.account.ui.CaptchaDialogHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.AccountEmailRegisterModel
import com.renvozo.library.account.activity.verify.MeltaZaVerifyEmailActivity
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import com.renvozo.library.account.widget.MeltaZaDialogContentGravity
import kotlinx.coroutines.launch

class AccountEmailRegisterViewModel(application: Application) : BaseLoginRegisterViewModel(application) {

    val errorMessage = MutableLiveData<String>()
    /**
     * Starts at 60. A successful resend sets it back to 60, and error code 21328 in createAccount
     * sets it to 0.
     */
    val countdown = MutableLiveData<Long>(60)

    private val model = AccountEmailRegisterModel(application)

    override fun getScreenName(): ScreenName = ScreenName.EMAIL_REGISTER

    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // The label goes into the map only when platform is non-empty. With "" the map stays empty
        // apart from any platform entry.
        val phone = if (MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)) {
            "HasPhone"
        } else {
            "NoPhone"
        }
        val params = HashMap<String, String>()
        if (platform.isNotEmpty()) {
            params["value"] = phone
        }
        // Third-party platforms report category 2 with the params map, using label L1 for
        // registration and L2 for login. Other platforms report basic events with no map, using
        // category 8 for registration and 9 for login.
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            params["platform"] = platform
            if (loginSuccessBean.isRegister_process()) {
                AccountStatistics.reportEventWithMap(
                    activity,
                    sceneType,
                    "2",
                    "3",
                    "C2A3L1",
                    params
                )
            } else {
                AccountStatistics.reportEventWithMap(
                    activity,
                    sceneType,
                    "2",
                    "3",
                    "C2A3L2",
                    params
                )
            }
        } else {
            if (loginSuccessBean.isRegister_process()) {
                AccountStatistics.reportEventBasic(activity, sceneType, "8", "3", "C8A3L1")
            } else {
                AccountStatistics.reportEventBasic(activity, sceneType, "9", "3", "C9A3L1")
            }
        }
    }

    fun createAccount(
        activity: BaseMeltaZaActivity,
        registerToken: String,
        verifyCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.createAccount(registerToken, verifyCode)

            if (result.isSuccess) {
                // The non-null assertion relies on a successful result always carrying a response.
                val bean = result.response!!
                // The platform is fixed as "email" with an empty second argument, so account
                // creation and plain login reach the same success handling.
                handleLoginSuccess(activity, "email", "", bean)
            } else {
                // this error code resets the resend countdown
                if (21328 == result.meta.code) {
                    countdown.value = 0
                }
                // The raw message is kept for observers before the generic meta error display, so
                // both see the same failure.
                errorMessage.value = result.meta.msg
                showMetaError(activity, result.meta)
            }

            activity.dismissLoadingDialogSafely()
        }
    }

    fun requestAccessToken(
        activity: BaseMeltaZaActivity,
        email: String,
        password: String,
        googleCaptcha: String?,
        captcha: String?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestAccessToken(email, password, googleCaptcha, captcha)
            if (result.isSuccess) {
                val bean = result.response!!
                // A response asking for verification keeps the session unfinished. Its register
                // token is passed through the dialog to the code request and then to the verify
                // screen.
                if (bean.isNeed_verify_email()) {
                    val registerToken = bean.getRegister_token()
                    showAutoRegisterDialog(activity, email, password, registerToken)
                } else {
                    val bean = result.response as MeltaZaLoginSuccessBean
                    handleLoginSuccess(activity, "email", "", bean)
                }
            } else {
                // The retry callback resends the same credentials, passing the value it receives
                // as captcha and always clearing googleCaptcha.
                handleResultWithEmail(activity, result.meta, email, null) { captchaValue, _ ->
                    requestAccessToken(activity, email, password, null, captchaValue)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    fun requestEmailVerifyCode(
        activity: BaseMeltaZaActivity,
        email: String,
        password: String,
        registerToken: String,
        captcha: String?,
        firstSend: Boolean,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestEmailVerifyCode(email, captcha)

            // Reported before the branch, so failures are counted with their code as well as
            // successes. firstSend separates the first send from resends.
            AccountAnalytics.reportService(
                result.meta.code,
                2, "register", firstSend
            )

            if (result.isSuccess) {
                // On the first send the user moves to the verify screen. On a resend they are
                // already there, so only the error is cleared and the countdown restarts.
                if (firstSend) {
                    MeltaZaVerifyEmailActivity.start(activity, email, password, registerToken)
                } else {
                    errorMessage.value = ""
                    countdown.value = 60
                }
            } else {
                // The retry keeps firstSend unchanged, so a retried first send still opens the
                // verify screen. The right side of || runs only when handleResultWithEmail returns
                // false; run then yields false and the whole expression's value is discarded.
                handleResultWithEmail(activity, result.meta, email, onKeyboardCallback) { gCaptcha, _ ->
                    requestEmailVerifyCode(
                        activity, email, password, registerToken, gCaptcha, firstSend,
                        onKeyboardCallback
                    )
                } || run {
                    errorMessage.value = result.meta.msg
                    false
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    fun requestIsPasswordStrong(activity: BaseMeltaZaActivity, password: String) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            // Only a strong-password result moves on to the captcha page; a weak one shows the
            // meta error instead.
            val result = model.requestIsPasswordStrong(password)

            if (result.isSuccess) {
                // opens the captcha web page with request code 1000
                MeltaZaWebViewActivity.startWithUrl(
                    activity,
                    WebCookieManager.getDomain() + "/#!/web/google/recaptcha",
                    null,
                    1000
                )
            } else {
                showMetaError(activity, result.meta)
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    private fun showAutoRegisterDialog(
        activity: BaseMeltaZaActivity,
        email: String,
        password: String,
        registerToken: String
    ) {
        // The dialog cannot be dismissed by touching outside, so it closes only through its
        // buttons.
        val dialogBuilder =
            MessageDialog.Builder(activity, MeltaZaDialogContentGravity.LEFT)
        dialogBuilder.setCancelOnTouchOutside(false)
        dialogBuilder.setTitle(activity.getString(R.string.meltaza_login_dialog_title))
        dialogBuilder.setContent(activity.getString(R.string.meltaza_register_email_auto))
        dialogBuilder.setConfirmText(activity.getString(R.string.meltaza_verify_email_title))
        dialogBuilder.setCancelText(activity.getString(R.string.meltaza_cancel))
        dialogBuilder.setHorizontalButtons(true)

        dialogBuilder.setListener(object : MessageDialog.ButtonListener {
            override fun onConfirm() {
                // Confirm starts the first code request with firstSend true and no captcha or
                // keyboard callback. Cancel and the other button do nothing, leaving the user on
                // the register screen.
                requestEmailVerifyCode(activity, email, password, registerToken, null, true, null)
            }

            override fun onCancel() {
            }

            override fun onOther() {
            }

        })
        dialogBuilder.create().show()
    }


}
