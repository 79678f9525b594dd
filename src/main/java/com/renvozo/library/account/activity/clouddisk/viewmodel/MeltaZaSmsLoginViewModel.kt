/*
 * Runs the SMS-code login screen: it sends a verification SMS, publishes a 60-second resend
 * countdown through countDownLiveData, then logs in with the typed code and loads user info with
 * the returned access token. Each network step runs in its own viewModelScope coroutine and shows
 * a loading dialog around the call. Captcha errors re-run the same step with a signed captcha, and
 * result code 45224 opens an authenticator dialog whose confirmation repeats the login with
 * agreement set. cloudDiskModel must be assigned before a login succeeds, and the countdown timer
 * is shared by the send, cancel and clear paths.
 */
package com.renvozo.library.account.activity.clouddisk.viewmodel

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import account.access.AccountAnalytics
import account.remote.RemoteAccountApi
import app.account.login.ActivityRef
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountCommonModel
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.activity.viewmodel.BaseLoginRegisterViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import kotlinx.coroutines.launch

/**
 * 云盘 -> 短信登录界面
 */
class MeltaZaSmsLoginViewModel(application: Application) :
    BaseLoginRegisterViewModel(application) {

    /**
     * Read only on the successful-login path; if it was never assigned, that read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cloudDiskModel: RemoteAccountApi
    /**
     * Kept so that a new countdown, cancelCountDown and onCleared can all stop the running timer;
     * it is null before the first successful send and after onCleared.
     */
    private var countDownTimer: CountDownTimer? = null
    private val loginModel = AccountLoginModel(application)
    private val commonModel = AccountCommonModel(application)
    /**
     * Carries the remaining milliseconds on each tick, and -1 when the timer finishes or is
     * cancelled.
     */
    val countDownLiveData = MutableLiveData<Long>()
    override fun getScreenName(): ScreenName = ScreenName.YunPanSmsLogin

    /**
     * 请求发送验证码
     */
    fun sendLoginSms(
        activity: BaseMeltaZaActivity,
        areaCode: String,
        phoneNum: String,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener
    ){
        // A new bean is built on every call from the given area code and number, so each retry of
        // this send reuses the same instance.
        val phoneDataBean = MeltaZaVerifyPhoneDataBean().also {
            it.from = 0
            it.phoneNum = phoneNum
            it.phoneCC = areaCode
        }
        // The first attempt carries no captcha, and phoneNumUI true is passed on only to the
        // service report.
        requestLoginSmsVerify(
            activity = activity,
            phoneNumUI = true,
            meltaZaVerifyPhoneDataBean = phoneDataBean,
            captchaSigned = null,
            onKeyboardCallback = onKeyboardCallback
        )
    }

    private fun requestLoginSmsVerify(
        activity: BaseMeltaZaActivity,
        phoneNumUI: Boolean,
        meltaZaVerifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        captchaSigned: String?,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?
    ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.requestLoginSmsVerify(
                type = sceneType,
                bean = meltaZaVerifyPhoneDataBean,
                captcha = captchaSigned
            )
            AccountAnalytics.reportService(result.meta.code, 0, "login", phoneNumUI)
            // On success the countdown starts at 60 seconds. On failure the countdown is cleared
            // below, so the user is not left waiting to resend.
            if (result.isSuccess()) {
                activity.dismissLoadingDialog()
                showMessage(activity, activity.getString(R.string.account_verification_code_sent))
                startCountDown(60L)
            } else {
                val codeMeta = result.meta
                // For a captcha error the helper shows the challenge, and its callback calls this
                // method again with the same bean and a signature built from the solved captcha,
                // in a new coroutine.
                if (isCaptchaError(codeMeta.code, codeMeta.msg)) {
                    CaptchaDialogHelper.handleErrorCode(
                        activity,
                        codeMeta.code,
                        codeMeta.msg,
                        onKeyboardCallback
                    ) { captcha, _ ->
                        requestLoginSmsVerify(
                            activity,
                            phoneNumUI,
                            meltaZaVerifyPhoneDataBean,
                            AccountAppealHelper.buildSignature(captcha),
                            onKeyboardCallback
                        )
                    }
                } else {
                    onKeyboardCallback?.onFinish()
                    showMetaError(activity, codeMeta)
                }
                cancelCountDown()
            }
            // Runs after both branches, so the loading dialog is also closed on the failure paths.
            activity.dismissLoadingDialogSafely()
        }
    }


    /**
     * startTime is in seconds. For example, 60 gives a 60000 ms timer that ticks every 1000 ms.
     * Cancelling the old timer first keeps two timers from posting interleaved values to the same
     * LiveData.
     */
    private fun startCountDown(startTime: Long) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(startTime * 1000,1000){
            override fun onTick(millisUntilFinished: Long) {
                // postValue is used here, and the latest posted value reaches observers on the
                // main thread.
                countDownLiveData.postValue(millisUntilFinished)
            }

            override fun onFinish() {
                countDownLiveData.postValue(-1)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Entry point for the login button: it records the click, then makes the first attempt with no
     * captcha and agreement false.
     */
    fun loginWithInputCode(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener,
        cancelBlock: () -> Unit
    ) {
        AccountAnalytics.reportClick(sceneType, getScreenName(), "login")
        smsLogin(activity, phoneDataBean, inputCode, null, false, onKeyboardCallback, cancelBlock)
    }

    private fun smsLogin(
        activity: BaseMeltaZaActivity,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        inputCode: String,
        captchaSigned: String?,
        agreedAuthorization: Boolean,
        onKeyboardCallback: CaptchaDialogHelper.DialogListener?,
        cancelBlock: () -> Unit
        ) {
        viewModelScope.launch {
            activity.showLoadingDialog()
            val result = loginModel.smsLogin(
                bean = phoneDataBean,
                verifyCode = inputCode,
                captcha = captchaSigned,
                type = sceneType,
                agreed = agreedAuthorization
            )
            if (!result.isSuccess()) {
                //登录未进行二次验证
                if (45224 == result.meta.code) {
                    // For 45224 the result is reported, then the authenticator dialog is shown
                    // only once the activity is resumed. Confirming it repeats the login with
                    // agreement true and the same captcha, and cancelBlock goes to the dialog. The
                    // early return skips the generic error handling below, so the loading dialog
                    // is dismissed here first.
                    AccountAnalytics.reportLoginResult(
                        sceneType,
                        getScreenName(),
                        MeltaZaPlatform.SMS.value,
                        "",
                        result.meta.code
                    )
                    activity.lifecycleScope.launchWhenResumed {
                        LoginAuthenticatorDialogFragment(
                            sceneType,
                            getScreenName(),
                            MeltaZaPlatform.SMS.value,
                            "",
                            result.response?.user,
                            cancelBlock
                        ) {
                            smsLogin(activity, phoneDataBean, inputCode, captchaSigned, true, onKeyboardCallback, cancelBlock)
                        }.show(activity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                    }
                    activity.dismissLoadingDialogSafely()
                    return@launch
                }
                AccountAnalytics.reportLoginResult(
                    sceneType,
                    getScreenName(),
                    MeltaZaPlatform.SMS.value,
                    null,
                    result.meta.code
                )
                // This code also resets the countdown, in addition to the error handling below.
                if (result.meta.code == 20162) {
                    cancelCountDown()
                }
                // The helper reports whether it dealt with the error itself. Its captcha callback
                // repeats the login with a new signature and keeps the current agreement flag.
                val hasHandledError =
                    handleResultWithPhoneData(activity, result.meta, phoneDataBean, false, onKeyboardCallback) { captcha, _ ->
                        smsLogin(
                            activity,
                            phoneDataBean,
                            inputCode,
                            AccountAppealHelper.buildSignature(captcha),
                            agreedAuthorization,
                            onKeyboardCallback,
                            cancelBlock
                        )
                }
                // Falls back to the server message only when the helper left the error unhandled.
                if (!hasHandledError) {
                    showErrorMessage(activity, result.meta.msg)
                }
            } else {
                //登录成功后再请求用户信息
                val userToken = result.response!!.access_token
                // A successful login must carry a response, because the !! above throws if it is
                // null. The token from that response is then used to load the user info.
                val verifyResult = cloudDiskModel.fetchUserInfo(userToken)
                if (!verifyResult.isSuccess) {
                    AccountAnalytics.reportLoginResult(
                        sceneType,
                        getScreenName(),
                        MeltaZaPlatform.SMS.value,
                        null,
                        verifyResult.code //请求用户信息失败
                    )
                    // Called with the new token when user info fails; its result is not used here.
                    commonModel.isDeviceCredibility(userToken)
                    showErrorMessage(activity, verifyResult.msg)
                } else {
                    // Only when user info also succeeds is the login completed and event 18 posted
                    // with a reference to this activity.
                    handleLoginSuccess(activity, MeltaZaPlatform.SMS.value, "", result.response)
                    MeltaZa.getEventLiveData().postValue(
                        AccountLiveEvent(
                            18,
                            ActivityRef(true, activity)
                        )
                    )
                }
                // Reported after either outcome of the user-info call, with the user id when the
                // login response has one.
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    getScreenName(),
                    MeltaZaPlatform.SMS.value,
                    null,
                    verifyResult.code,
                    result.response?.user?.id?.toString()
                )
            }
            activity.dismissLoadingDialogSafely()
        }
    }

    /**
     * Posts -1 even when no timer exists, so observers always leave the countdown state.
     */
    fun cancelCountDown(){
        countDownTimer?.cancel()
        countDownLiveData.postValue(-1L)
    }

    /**
     * Stops the timer so it cannot keep posting after the ViewModel is cleared, before the base
     * class cleanup runs.
     */
    override fun onCleared() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }
}
