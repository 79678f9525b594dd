/*
 * Runs a phone-verification screen: once a code is entered, it sends the code to one server query
 * picked by verifyPhoneData.from, then shows the outcome. The queries are a registration check
 * followed by registration, a bind-method lookup, a login-method lookup and a log-off lookup. Each
 * action launches a coroutine in viewModelScope that calls PhoneVerifyModel inside the activity's
 * loading dialog. It then opens MeltaZaQueryResultActivity, hands off to the login or appeal
 * helpers, or shows the server's error meta. Sending a code by SMS or voice restarts a 60-second
 * countdown on success and goes through a captcha dialog whenever the server asks for one.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.account.ui.AccountWebNavigator
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import app.login.helper.LoginSuccessHandler
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaQueryResultActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.PhoneVerifyModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginMethodBean
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.LoginSession

/**
 * 手机号验证界面 ViewModel
 */
class PhoneVerifyViewModel(application: Application) : MeltaZaSmsViewModel(application) {
    /**
     * Every server call below is a suspend call on this model, awaited inside viewModelScope, so
     * clearing the ViewModel cancels requests still in flight.
     */
    private val model = PhoneVerifyModel(application)

    /**
     * Must be set by the hosting screen before the user acts. Its from field picks the flow in
     * requestSmsCode and onAgreeChanged, and its phone and account fields go into each model call.
     * While it is null, the click and agree handlers return without doing anything.
     */
    var verifyPhoneData: MeltaZaVerifyPhoneDataBean? = null


    /**
     * No-op: this screen ignores any login session handed to it.
     */
    override fun handleLoginSession(
        activity: FragmentActivity,
        session: LoginSession?
    ) {
    }

    /**
     * Also used as the screen label in startRegister's login-result report.
     */
    override fun getScreenName() = ScreenName.PHONE_VERIFY

    /**
     * Sends a new SMS code with no captcha on the first try. If the server then demands a captcha,
     * it is collected through the loop in the three-argument requestSmsCode.
     */
    override fun onSmsLoginClick(activity: BaseMeltaZaActivity) {
        if (!AccountAppealHelper.checkNetwork(activity, true)) {
            return
        }
        val verifyPhone = verifyPhoneData ?: return
        requestSmsCode(activity, verifyPhone, null)
    }

    /**
     * Despite the register name, this requests a voice verification code. It uses the same network
     * and null guards as onSmsLoginClick.
     */
    override fun onSmsRegisterClick(activity: BaseMeltaZaActivity) {
        if (!AccountAppealHelper.checkNetwork(activity, true)) {
            return
        }
        val verifyPhone = verifyPhoneData ?: return
        requestVoiceVerifyCode(
            activity,
            verifyPhone,
            null
        )
    }

    /**
     * Checks the entered code by forwarding it to the flow chosen by from; any value other than 1,
     * 4, 5 or 6 does nothing. Unlike the click handlers, the null check on verifyPhoneData runs
     * before the network check, so a missing bean also skips the network prompt.
     */
    @SuppressLint("SwitchIntDef")
    override fun requestSmsCode(
        activity: BaseMeltaZaActivity,
        inputCode: String,
        agreedProtocol: Boolean,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
        val verifyPhone = verifyPhoneData ?: return
        if (!AccountAppealHelper.checkNetwork(activity, true)) {
            return
        }
        // Dispatch by the page that opened the verification
        when (verifyPhone.from) {
            1 -> {
                // This event is reported only for from = 1, just before the registration check
                // starts.
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.FULL_SCREEN,
                    "1",
                    "2",
                    "C1A2L2S3"
                )
                checkPhoneIsRegistered(activity, verifyPhone, inputCode)
            }

            5 -> {
                startQueryBindMethod(activity, verifyPhone, inputCode)
            }

            4 -> {
                startQueryLoginMethod(activity, verifyPhone, inputCode)
            }

            6 -> {
                startQueryLogoff(activity, verifyPhone, inputCode)
            }
        }
    }

    /**
     * Bind-method lookup, reached when from = 5.
     */
    fun startQueryBindMethod(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val dataResult = model.startQueryBindMethod(meltaZaVerifyPhoneDataBean, inputCode)
            if (dataResult.isSuccess) {
                val response = dataResult.response
                // The checks run in order: exist, then log_off_audit, then log_off. Because each
                // compares a nullable value with != 0, a null response or null field counts as
                // nonzero. Example: exist=1, log_off_audit=0, log_off=0 opens the appeal page,
                // while exist=0 shows the not-exist message.
                if (response?.exist != 0) {
                    if (response?.log_off_audit != 0) {
                        MeltaZaQueryResultActivity.start(
                            activity, MeltaZaLoginMethodBean.create(activity.getString(R.string.meltaza_account_log_off_audit))
                        )
                    } else if (response?.log_off != 0) {
                        MeltaZaQueryResultActivity.start(
                            activity, MeltaZaLoginMethodBean.create(activity.getString(R.string.meltaza_account_log_off))
                        )
                    } else {
                        AccountWebNavigator.openAppealPage(
                            activity, 1, 16, meltaZaVerifyPhoneDataBean.accountId, meltaZaVerifyPhoneDataBean.accountName
                        )
                    }
                } else {
                    MeltaZaQueryResultActivity.start(
                        activity, MeltaZaLoginMethodBean.create(activity.getString(R.string.meltaza_account_not_exist))
                    )
                }
                // Every successful lookup closes this screen with RESULT_OK, whichever result or
                // appeal page was opened. On failure the screen stays open so the user can try
                // again.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, dataResult.meta)
            }
            // Runs on both paths, after any finish(), so the dialog is dismissed even while the
            // activity is closing.
            activity.dismissLoadingDialogSafely()
        }
    }

    fun startQueryLoginMethod(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val dataResult = model.startQueryLoginMethod(meltaZaVerifyPhoneDataBean, inputCode)
            if (dataResult.isSuccess) {
                val responseBean = dataResult.response
                // Unlike the bind and log-off flows, the whole response is handed to the result
                // screen instead of a single message string.
                val loginMethod = MeltaZaLoginMethodBean()
                loginMethod.response = responseBean
                MeltaZaQueryResultActivity.start(activity, loginMethod)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, dataResult.meta)
            }
            activity.dismissLoadingDialogSafely()
        }
    }


    fun startQueryLogoff(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val dataResult = model.startQueryLogoff(meltaZaVerifyPhoneDataBean, inputCode)
            if (dataResult.isSuccess) {
                val responseBean = dataResult.response
                // Shows the server-provided msg text rather than a local string resource.
                MeltaZaQueryResultActivity.start(
                    activity, MeltaZaLoginMethodBean.create(responseBean!!.msg)
                )
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                showMetaError(activity, dataResult.meta)
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * Registration check, reached when from = 1. On the is_registered == 0 path the loading dialog
     * is left up, because startRegister dismisses it only after the registration call ends.
     */
    fun checkPhoneIsRegistered(
        activity: BaseMeltaZaActivity, meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val isRegisteredBean = model.checkPhoneIsRegistered(meltaZaVerifyPhoneDataBean, inputCode)
            if (isRegisteredBean.isSuccess) {
                // Only an explicit 0 leads to registration. A null response or any other value is
                // treated as already registered and shows the not-set-password message.
                if (isRegisteredBean.response?.is_registered == 0) {
                    startRegister(activity, meltaZaVerifyPhoneDataBean, inputCode, null, null)
                } else {
                    activity.dismissLoadingDialogSafely()
                    showErrorMessage(
                        activity,
                        activity.getString(R.string.meltaza_register_phone_not_set_pwd)
                    )
                    AccountStatistics.reportEventBasic(
                        activity,
                        SceneType.FULL_SCREEN,
                        "1",
                        "1",
                        "C1A1L3"
                    )
                }
            } else if (isRegisteredBean.meta.code == 20162) {
                // For meta code 20162 the error is shown and the running code countdown is also
                // stopped. Other failures leave the countdown running.
                showMetaError(activity, isRegisteredBean.meta)
                activity.dismissLoadingDialogSafely()
                stopCountDown()
            } else {
                showMetaError(activity, isRegisteredBean.meta)
                activity.dismissLoadingDialogSafely()
            }
        }
    }

    /**
     * Sends an SMS code. The captcha argument is null on the first try and a signed captcha on
     * each later try.
     */
    fun requestSmsCode(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        captcha: String?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestSmsCode(captcha, meltaZaVerifyPhoneDataBean)
            activity.hideLoadingDialog()
            val meta = result.meta
            // Every response, success or failure, is reported with its meta code; a null type is
            // reported as an empty string.
            AccountAnalytics.reportService(meta.code, 0, meltaZaVerifyPhoneDataBean.type ?: "", false)
            if (result.isSuccess) {
                activity.hideLoadingDialog()
                // The 60-second resend countdown restarts only after the server accepts the send.
                startCountDown(60)
            } else {
                // A captcha error opens a captcha dialog whose callback calls this method again
                // with the signed input. The loop repeats until a send succeeds or a non-captcha
                // error is shown.
                if (isCaptchaError(meta.code, meta.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity, meta.code, meta.msg, null
                    ) { captchaInput: String?, view: ImageView? ->
                        requestSmsCode(
                            activity, meltaZaVerifyPhoneDataBean,
                            AccountAppealHelper.buildSignature(captchaInput)
                        )
                    }
                } else {
                    showMetaError(activity, meta)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * Follows the same flow as the SMS variant, with the captcha loop and the 60-second countdown,
     * but sends no service report.
     */
    fun requestVoiceVerifyCode(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = model.requestVoiceVerifyCode(captchaSigned, meltaZaVerifyPhoneDataBean)
            activity.hideLoadingDialog()
            if (result.isSuccess) {
                activity.hideLoadingDialog()
                startCountDown(60)
            } else {
                val meta = result.meta
                if (isCaptchaError(meta.code, meta.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity, meta.code, meta.msg, null
                    ) { captchaInput: String?, view: ImageView? ->
                        requestVoiceVerifyCode(
                            activity, meltaZaVerifyPhoneDataBean,
                            AccountAppealHelper.buildSignature(captchaInput)
                        )
                    }
                } else {
                    showMetaError(activity, meta)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }


    /**
     * No-op: this screen attaches no fragments.
     */
    override fun attachFragment(
        activity: BaseMeltaZaActivity,
        fragment: Fragment
    ) {
    }

    /**
     * Registers with the verified code and completes login. It never shows the loading dialog
     * itself. On the first call checkPhoneIsRegistered has left it up, and each captcha attempt
     * shows it again before calling back in.
     */
    fun startRegister(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String,
        captchaSigned: String?,
        iv: ImageView?
    ) {
        viewModelScope.launch {
            val registerResp = model.startRegister(meltaZaVerifyPhoneDataBean, inputCode, captchaSigned)
            val meta = registerResp.meta
            val loginData = registerResp.response
            // The login result is reported for every attempt, with this screen's name and
            // phone_register, before success or failure is handled.
            AccountAnalytics.reportLoginResult(
                sceneType,
                getScreenName(),
                "phone_register",
                "",
                meta.code,
                loginData
            )
            if (registerResp.isSuccess) {
                LoginSuccessHandler.handleLoginSuccessDefault(activity, "", loginData)
                activity.hideLoadingDialog()
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.FULL_SCREEN,
                    "1",
                    "3",
                    "C1A3L1"
                )
            } else {
                // A failure goes to the shared handler together with the phone number. When that
                // handler collects a captcha, the callback shows the loading dialog again and
                // calls startRegister with the signed captcha and the dialog's image view, which
                // becomes iv for the next failure.
                handleResultWithPhoneNumber(
                    activity, meta, meltaZaVerifyPhoneDataBean.phoneCC,
                    meltaZaVerifyPhoneDataBean.phoneNum, iv
                ) { captcha, imageView ->
                    activity.showLoadingDialog()
                    startRegister(
                        activity, meltaZaVerifyPhoneDataBean, inputCode,
                        AccountAppealHelper.buildSignature(captcha), imageView
                    )
                }
            }
            // Runs on both paths once the call returns; a captcha attempt shows the dialog again.
            activity.dismissLoadingDialogSafely()
        }
    }


    /**
     * Reports agreement toggles only for from = 0, with one event code per agree state, and for
     * from = 1, with one event whatever agree is. Any other value, or null data, reports nothing.
     */
    override fun onAgreeChanged(
        activity: Activity,
        agree: Boolean
    ) {
        val from = verifyPhoneData?.from ?: return
        when (from) {
            0 -> {
                if (agree) {
                    AccountStatistics.reportEventBasic(
                        activity,
                        SceneType.FULL_SCREEN,
                        "4",
                        "2",
                        "C4A2L2S6"
                    )
                } else {
                    AccountStatistics.reportEventBasic(
                        activity,
                        SceneType.FULL_SCREEN,
                        "4",
                        "2",
                        "C4A2L2S4"
                    )
                }
            }

            1 -> {
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.FULL_SCREEN,
                    "1",
                    "2",
                    "C1A2L2S5"
                )
            }
        }
    }

    /**
     * No-op on this screen.
     */
    override fun releaseResources() {
    }

    /**
     * Always false on this screen.
     */
    override fun isCodeInputValid(): Boolean = false

    /**
     * No-op: this screen sends codes through onSmsLoginClick and onSmsRegisterClick.
     */
    override fun sendSmsCode(
        activity: BaseMeltaZaActivity,
        areaCode: String,
        phoneNum: String,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
    }

}
