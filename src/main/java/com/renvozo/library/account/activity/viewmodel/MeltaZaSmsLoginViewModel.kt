/*
 * Drives the SMS login screen. sendSmsCode asks the server for a login SMS and, on success, hands
 * the phone data to postVerifyPhoneData. requestSmsCode then logs in with the typed code. Every
 * server call runs in viewModelScope behind a loading dialog, is reported to analytics, and on
 * failure branches into a captcha retry that re-runs the same request with a signed captcha, an
 * appeal dialog, or an error message. verifyPhoneLiveData is the shared state: whether it is null
 * picks the screen name, and the resend, voice and login paths stop early while it is null.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.network.AccountStatistics
import app.account.ui.CaptchaDialogHelper
import app.account.ui.DialogHelper
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPhoneExtra
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsInputFragmentBinding
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import com.renvozo.library.account.util.login.LoginSession
import kotlinx.coroutines.launch

/**
 * Supplies the SMS-specific hooks of MeltaZaSmsViewModel; the base class owns sceneType, the live
 * data, the countdown and the sessions used here.
 */
internal class MeltaZaSmsLoginViewModel(application: Application) :
    MeltaZaSmsViewModel(application = application) {

    /**
     * Holds the three network calls used below (SMS send, voice code, SMS login), one instance per
     * view model.
     */
    private val loginModel = AccountLoginModel(application)

    /**
     * Analytics read the screen name at call time. Events of the input step (no phone posted for
     * verification yet) are tagged SMS, and events of the verify step SMS_VERIFY.
     */
    override fun getScreenName(): ScreenName = if (verifyPhoneLiveData.value == null) ScreenName.SMS else ScreenName.SMS_VERIFY

    override fun handleLoginSession(activity: FragmentActivity, session: LoginSession?) {
        // Keeping the session lets checkPhoneNumber copy later phone input into it.
        loginSession = session
        // A null session also clears phoneExtra, so a stale phone number is not reused.
        phoneExtra = session?.phoneExtra
    }

    /**
     * Reports the area-code click, then opens the area-code picker. The agreement flag passed to
     * analytics is null when ruleViewModel is null.
     */
    override fun attachFragment(activity: BaseMeltaZaActivity, fragment: Fragment) {
        AccountAnalytics.reportClick(
            sceneType, ScreenName.SMS, "area_code", ruleViewModel?.isAgreed()
        )
        AccountStatistics.reportEventBasic(
            activity,
            sceneType,
            "4",
            "2",
            "C4A2L1S4"
        )
        // The picked code comes back to the fragment's onActivityResult under request code 17, so
        // the handler there must use the same number.
        fragment.startActivityForResult(
            Intent(fragment.context, MeltaZaMobilePhoneCodeActivity::class.java),
            17
        )
    }

    override fun initBinding(
        baseActivity: BaseMeltaZaActivity,
        dataBinding: MeltazaLoginSmsInputFragmentBinding
    ) {
        // The rules checkbox starts checked on this screen.
        dataBinding.isRulesAccepted = true
        // Login is enabled only when the platform list lacks PHONE_PASSWORD; the password-login
        // entry is shown separately, based on isLoginReady().
        dataBinding.isLoginEnabled = !MeltaZa.getPlatforms().contains(
            MeltaZaPlatform.PHONE_PASSWORD
        )
        dataBinding.isPasswordLoginVisible = isLoginReady()
        // Read once into a local so the null check still holds for every use below.
        val session = adLoginSession
        if (session != null) {
            // Each ad override applies only when set: an empty title, a color of 0 or a null
            // drawable keeps the layout's own value. Because 0 means "unset", a fully transparent
            // black text color cannot be requested.
            if (session.title.isNotEmpty()) {
                dataBinding.submitButton.text = session.title
            }
            if (session.buttonTextColor != 0) {
                dataBinding.submitButton.setTextColor(session.buttonTextColor)
            }
            val drawable = session.createBackgroundDrawable()
            if (drawable != null) {
                dataBinding.submitButton.background = drawable
            }
        }

        // In the half-screen ad scene the phone number text is centered.
        if (sceneType === SceneType.AD_HALF_SCREEN) {
            dataBinding.etLoginPhone.gravity = Gravity.CENTER
        }
    }

    override fun checkPhoneNumber(areaCode: String, phoneNumber: String) {
        // Does no format check; the pair is stored as typed and replaces any earlier number.
        phoneExtra = MeltaZaPhoneExtra(areaCode, phoneNumber)
        // phoneExtra is mirrored into the session so that later steps holding the session see the same
        // phone number.
        loginSession?.phoneExtra = phoneExtra
    }

    /**
     * Sends the first login SMS from the input step.
     */
    override fun sendSmsCode(
        activity: BaseMeltaZaActivity, areaCode: String, phoneNum: String,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
        AccountStatistics.reportEventBasic(
            activity, sceneType,
            "4",
            "2",
            "C4A2L1S1"
        )
        // Fresh bean per send, with from fixed at 0 and the raw area code and number.
        val meltaZaVerifyPhoneDataBean = MeltaZaVerifyPhoneDataBean()
        meltaZaVerifyPhoneDataBean.from = 0
        meltaZaVerifyPhoneDataBean.phoneNum = phoneNum
        meltaZaVerifyPhoneDataBean.phoneCC = areaCode
        // phoneNumUI is true, so success posts the verify data instead of restarting the
        // countdown. The first attempt carries no captcha signature.
        requestLoginSmsVerify(activity, true, meltaZaVerifyPhoneDataBean, null, onKeyboardCallback)
    }

    override fun requestSmsCode(
        activity: BaseMeltaZaActivity, inputCode: String,
        isLogin: Boolean, onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ) {
        // isLogin only picks the analytics labels ("login" or "auto_login"); the request itself is
        // the same.
        if (isLogin) {
            AccountAnalytics.reportClick(sceneType, getScreenName(), "login")
            AccountStatistics.reportEventBasic(
                activity,
                sceneType,
                "4",
                "2",
                "C4A2L2S1"
            )
        } else {
            AccountAnalytics.reportClick(sceneType, getScreenName(), "auto_login")
            AccountStatistics.reportEventBasic(
                activity,
                sceneType,
                "4",
                "2",
                "C4A2L2S2"
            )
        }

        // If no phone data has been posted, the click is still reported but no login request is
        // made. The first attempt sends agreedAuthorization = false.
        smsLogin(
            activity,
            verifyPhoneLiveData.value ?: return,
            inputCode,
            null,
            false,
            onKeyboardCallback
        )
    }

    /**
     * Only reports the checkbox change; the agreement state is kept elsewhere.
     */
    override fun onAgreeChanged(activity: Activity, value: Boolean) {
        if (value) {
            AccountStatistics.reportEventBasic(
                activity,
                sceneType,
                "4",
                "2",
                "C4A2L2S6"
            )
        } else {
            AccountStatistics.reportEventBasic(
                activity, sceneType,
                "4",
                "2",
                "C4A2L2S4"
            )
        }
    }

    /**
     * Despite its name, this re-sends the login SMS ("reget") to the posted phone. The click is
     * reported before the null check, unlike onSmsRegisterClick.
     */
    override fun onSmsLoginClick(activity: BaseMeltaZaActivity) {
        AccountAnalytics.reportClick(sceneType, ScreenName.SMS_VERIFY, "reget")
        val verifyPhoneDataBean = verifyPhoneLiveData.value ?: return
        AccountStatistics.reportEventBasic(
            activity,
            sceneType,
            "4",
            "2",
            "C4A2L2S3"
        )
        // phoneNumUI is false, so success restarts the 60 s countdown instead of posting the
        // verify data again.
        requestLoginSmsVerify(activity, false, verifyPhoneDataBean, null, null)
    }

    /**
     * Requests a voice code for the posted phone; does nothing while no phone data exists.
     */
    override fun onSmsRegisterClick(activity: BaseMeltaZaActivity) {
        val verifyPhoneDataBean = verifyPhoneLiveData.value ?: return
        AccountAnalytics.reportClick(sceneType, ScreenName.SMS_VERIFY, "voice")
        AccountStatistics.reportEventBasic(
            activity,
            sceneType,
            "4",
            "2",
            "C4A2L2S5"
        )
        requestVoiceVerifyCode(activity, verifyPhoneDataBean, null)
    }

    override fun isCodeInputValid(): Boolean {
        return true
    }

    /**
     * 发送登录短信验证码（非语音验证码）请求
     */
    private fun requestLoginSmsVerify(
        activity: BaseMeltaZaActivity,
        phoneNumUI: Boolean, meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?
    ) {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared. The activity
        // is held until the coroutine ends.
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.requestLoginSmsVerify(
                sceneType,
                meltaZaVerifyPhoneDataBean,
                captchaSigned
            )
            // The last argument tells apart a first send (true, from sendSmsCode) and a resend
            // (false, from onSmsLoginClick).
            AccountAnalytics.reportService(
                result.getMeta().code,
                0,
                "login",
                phoneNumUI
            )
            if (result.isSuccess) {
                activity.dismissLoading()
                // The half-screen ad scene gets no "code sent" message.
                if (sceneType !== SceneType.AD_HALF_SCREEN) {
                    showMessage(
                        activity,
                        activity.getString(R.string.account_verification_code_sent)
                    )
                }
                // First send: post the phone data so the screen switches to the verify step.
                // Resend: stay on the verify step and start a 60 s countdown.
                if (phoneNumUI) {
                    postVerifyPhoneData(meltaZaVerifyPhoneDataBean)
                } else {
                    startCountDown(60L)
                }
                // An empty tip clears any error left from an earlier attempt.
                tipLiveData.value = ""
            } else {
                val metaBean = result.getMeta()
                // On a captcha error the dialog's callback calls this method again with the same
                // arguments plus the signed captcha. Each retry starts a new coroutine, and this
                // repeats as long as the server keeps returning a captcha error.
                if (isCaptchaError(metaBean.code, metaBean.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity,
                        metaBean.code,
                        metaBean.msg,
                        onKeyboardCallback,
                        { captcha, _ ->
                            requestLoginSmsVerify(
                                activity,
                                phoneNumUI,
                                meltaZaVerifyPhoneDataBean,
                                AccountAppealHelper.buildSignature(captcha),
                                onKeyboardCallback
                            )
                        }
                    )
                } else if (metaBean.code == 40719 && !metaBean.msg.isNullOrEmpty()) {
                    // Code 40719 with a non-empty message shows the host dialog with an appeal URL
                    // built from this area code and number, plus the server's sid.
                    val appealUrl = AccountAppealHelper.buildPhoneAppealUrl(
                        meltaZaVerifyPhoneDataBean.phoneCC,
                        meltaZaVerifyPhoneDataBean.phoneNum
                    )
                    DialogHelper.showDialogForHost(
                        activity,
                        metaBean.msg,
                        appealUrl,
                        metaBean.sid
                    )
                } else {
                    // onFinish is called here only; in the captcha branch the listener goes to
                    // handleErrorCode instead.
                    onKeyboardCallback?.onFinish()
                    // Errors on the first send, or in the ad scene, are shown through
                    // showMetaError. A resend error on the verify step goes to the inline tip.
                    if (phoneNumUI || sceneType === SceneType.AD_HALF_SCREEN) {
                        showMetaError(activity, metaBean)
                    } else {
                        tipLiveData.value = result.getMeta().msg
                    }
                }
                // Every failure, captcha and appeal branches included, stops the countdown.
                stopCountDown()
            }
            // Runs after every branch, so the loading dialog never outlives the request.
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * 发送登录语音验证码请求
     */
    private fun requestVoiceVerifyCode(
        activity: BaseMeltaZaActivity,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?
    ) {
        // Same flow as requestLoginSmsVerify without a first-send mode. It never posts verify data
        // and never passes a keyboard listener.
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.requestVoiceVerifyCode(
                sceneType,
                meltaZaVerifyPhoneDataBean,
                captchaSigned
            )
            // Always reported with false, as a verify-step request.
            AccountAnalytics.reportService(
                result.getMeta().code,
                0,
                "login",
                false
            )
            if (result.isSuccess) {
                activity.dismissLoading()
                // Success always restarts the 60 s countdown and shows no "sent" message.
                startCountDown(60L)
                tipLiveData.value = ""
            } else {
                val metaBean = result.getMeta()
                if (isCaptchaError(metaBean.code, metaBean.msg)) {
                    // The retry re-enters this method with the signed captcha; no keyboard
                    // listener is passed.
                    CaptchaDialogHelper.handleErrorCode(
                        activity,
                        metaBean.code,
                        metaBean.msg,
                        null,
                        { captcha, _ ->
                            requestVoiceVerifyCode(
                                activity,
                                meltaZaVerifyPhoneDataBean,
                                AccountAppealHelper.buildSignature(captcha)
                            )
                        }
                    )
                } else if (metaBean.code == 40719 && !metaBean.msg.isNullOrEmpty()) {
                    val appealUrl = AccountAppealHelper.buildPhoneAppealUrl(
                        meltaZaVerifyPhoneDataBean.phoneCC,
                        meltaZaVerifyPhoneDataBean.phoneNum
                    )
                    DialogHelper.showDialogForHost(
                        activity,
                        metaBean.msg,
                        appealUrl,
                        metaBean.sid
                    )
                    // Dismisses and returns early, so the shared dismissal below is skipped.
                    // Unlike the SMS path, no failure here stops the countdown.
                    activity.dismissLoadingDialogSafely()
                    return@launch
                } else if (sceneType !== SceneType.AD_HALF_SCREEN) {
                    // The ad-scene test is the reverse of requestLoginSmsVerify: here every non-ad
                    // scene gets the inline tip and only the ad scene gets showMetaError.
                    tipLiveData.value = result.getMeta().msg
                } else {
                    showMetaError(activity, metaBean)
                }
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    private fun smsLogin(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String,
        captchaSigned: String?,
        agreedAuthorization: Boolean,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?
    ) {
        // Logs in with the posted phone data and the typed code. It is re-entered for captcha
        // retries and for confirmation in the authenticator dialog.
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.smsLogin(
                phoneDataBean,
                inputCode,
                captchaSigned,
                sceneType,
                agreedAuthorization
            )
            if (result.isSuccess) {
                // A successful result must carry a response; the !! throws if it is null. The
                // platform is always SMS.value with an empty second argument.
                handleLoginSuccess(
                    activity,
                    MeltaZaPlatform.SMS.value,
                    "",
                    result.getResponse()!!
                )
            } else if (45224 == result.getMeta().code) {
                // Code 45224 is reported as a login result, and then the authenticator dialog
                // decides whether to go on.
                AccountAnalytics.reportLoginResult(
                    sceneType, getScreenName(), MeltaZaPlatform.SMS.value,
                    "", result.getMeta().code
                )
                // 需要用户在验证对话框中确认后才继续登录
                activity.lifecycleScope.launchWhenResumed {
                    // launchWhenResumed waits until the activity is resumed, so the fragment is
                    // never shown while the activity is stopped.
                    LoginAuthenticatorDialogFragment(
                        sceneType,
                        getScreenName(),
                        MeltaZaPlatform.SMS.value,
                        "",
                        result.getResponse()?.user,
                        {
                            // The dismiss path posts 2 to bindFailLiveData and sends no further
                            // request.
                            bindFailLiveData.postValue(2)
                        },
                        {
                            // The confirm path repeats the same login with agreedAuthorization =
                            // true, keeping the earlier captcha signature.
                            smsLogin(
                                activity,
                                phoneDataBean,
                                inputCode,
                                captchaSigned,
                                true,
                                onKeyboardCallback
                            )
                        })
                        .show(activity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                }
            } else {
                AccountAnalytics.reportLoginResult(
                    sceneType, getScreenName(), MeltaZaPlatform.SMS.value,
                    null, result.getMeta().code
                )
                // Code 20162 stops the countdown before the shared error handling runs.
                if (result.getMeta().code == 20162) {
                    stopCountDown()
                }
                // handleResultWithPhoneData returns false when it did not deal with the error
                // itself; only then is the server message shown as a tip. Its captcha retry keeps
                // the current agreedAuthorization.
                if (!handleResultWithPhoneData(
                        activity, result.getMeta(),
                        phoneDataBean,
                        false,
                        onKeyboardCallback
                    ) { captcha, _ ->
                        smsLogin(
                            activity,
                            phoneDataBean,
                            inputCode,
                            AccountAppealHelper.buildSignature(captcha),
                            agreedAuthorization,
                            onKeyboardCallback
                        )
                    }
                ) {
                    tipLiveData.value = result.getMeta().msg
                }
            }
            // Reached by every branch. In the 45224 branch the dialog is still pending at this
            // point, so the loading dialog closes before the user answers.
            activity.dismissLoadingDialogSafely()
        }
    }

    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // The map's "value" depends on whether the login result carries a bound phone ("HasPhone")
        // or not ("NoPhone").
        val phoneHadRegistered =
            MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)
        val phoneOrLogin = if (phoneHadRegistered) {
            "HasPhone"
        } else {
            "NoPhone"
        }
        val map: MutableMap<String, String?> =
            HashMap()
        // With an empty platform the map is sent without "value".
        if (platform.isNotEmpty()) {
            map["value"] = phoneOrLogin
        }
        // Third-party logins are reported in category 2 with the platform added, and the others in
        // category 4. The L1/L2 suffix for registration is swapped between the two. For example, a
        // third-party registration reports C2A3L1, while an SMS registration reports C4A3L2.
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            map["platform"] = platform
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType,
                    "2", "3", "C2A3L1", map
                )
            } else {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType,
                    "2", "3", "C2A3L2", map
                )
            }
        } else {
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType,
                    "4", "3",
                    "C4A3L2", map
                )
            } else {
                AccountStatistics.reportEventWithMap(
                    activity, sceneType,
                    "4", "3",
                    "C4A3L1", map
                )
            }
        }
    }

    /**
     * Frees nothing. It only reports a "get" click with the current screen name and agreement
     * state.
     */
    override fun releaseResources() {
        AccountAnalytics.reportClick(
            sceneType, getScreenName(), "get",
            ruleViewModel?.isAgreed()
        )
    }
}
