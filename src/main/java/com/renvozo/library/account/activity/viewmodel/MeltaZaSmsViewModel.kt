/*
 * Forms the abstract base for SMS login and register view models. It holds the shared login state,
 * LiveData for the UI, and a resend countdown, and leaves the send, login and agreement steps to
 * subclasses. startCountDown drives countDownLiveData and canResend, and stopCountDown and
 * onCleared cancel that timer. isLoginReady combines loginSession with the scene type and
 * AccountConfig.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import android.text.SpannableString
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.account.config.AccountConfig
import app.account.ui.CaptchaDialogHelper
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.BindFailLiveData
import com.renvozo.library.account.bean.MeltaZaPhoneExtra
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsInputFragmentBinding
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.util.login.LoginSession

abstract class MeltaZaSmsViewModel(application: Application) : BaseLoginRegisterViewModel(application) {
    /**
     * 登录预留号码
     */
    var phoneExtra: MeltaZaPhoneExtra? = null
    var loginSession: LoginSession? = null
    var ruleViewModel: MeltaZaRuleViewModel? = null
    var adLoginSession: AdLoginSession? = null
    val verifyPhoneLiveData: MutableLiveData<MeltaZaVerifyPhoneDataBean?> = MutableLiveData()
    val bindFailLiveData: BindFailLiveData = BindFailLiveData()
    val tipLiveData = MutableLiveData<String?>()

    var active = true

    /** Whether the input page opens the keyboard (and so the send step) when it shows again. */
    var sendEnabled = false

    @Volatile
    var canResend = true
        private set
    private var countDownTimer: CountDownTimer? = null
    val countDownLiveData = MutableLiveData<Long>()
    val loadingLiveData = MutableLiveData<Boolean>()

    var verifyType = 1


    fun isLoginReady(): Boolean {
        // Without a loginSession, login is never ready. With one, full screen is always ready, and
        // other scenes are ready only when AccountConfig.isMainlandPlanOne() is false.
        if (loginSession == null) {
            return false
        }
        return sceneType == SceneType.FULL_SCREEN || !AccountConfig.isMainlandPlanOne()
    }

    open fun isPrivacyRequired(): Boolean {
        return AccountConfig.isVoiceVerifyCode()
    }

    fun postVerifyPhoneData(verifyPhoneDataBean: MeltaZaVerifyPhoneDataBean) {
        // postValue lets this be called from a background thread; observers receive the value on
        // the main thread.
        verifyPhoneLiveData.postValue(verifyPhoneDataBean)
    }

    open fun checkPhoneNumber(areaCode: String, phoneNumber: String) {
    }

    abstract fun onSmsLoginClick(activity: BaseMeltaZaActivity)

    abstract fun onSmsRegisterClick(activity: BaseMeltaZaActivity)

    abstract fun releaseResources()

    abstract fun attachFragment(activity: BaseMeltaZaActivity, fragment: Fragment)

    abstract fun isCodeInputValid(): Boolean

    open fun initBinding(baseActivity: BaseMeltaZaActivity, dataBinding: MeltazaLoginSmsInputFragmentBinding) {

    }

    /**
     * 如果不为null，则生成协议的显示文字，使用SpannableString
     */
    open fun buildAgreementText(baseActivity: BaseMeltaZaActivity): SpannableString? {
        return null
    }

    /**
     * 处理登录结果
     */
    abstract fun handleLoginSession(activity: FragmentActivity, loginSession: LoginSession?)

    abstract fun sendSmsCode(activity: BaseMeltaZaActivity, areaCode: String, phoneNumber: String, listener: CaptchaDialogHelper.DialogListener)


    abstract fun requestSmsCode(activity: BaseMeltaZaActivity, phoneNumber: String, resend: Boolean, listener: CaptchaDialogHelper.DialogListener)

    abstract fun onAgreeChanged(activity: Activity, agreed: Boolean)

    fun startCountDown(secondsInFuture: Long) {
        // Any running timer is cancelled first, so two countdowns never post to countDownLiveData
        // together.
        countDownTimer?.cancel()
        canResend = true

        // The argument is in seconds. For example, 60 gives a 60000 ms timer ticking every 1000
        // ms, and each tick posts the remaining milliseconds.
        countDownTimer = object : CountDownTimer(secondsInFuture * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownLiveData.postValue(millisUntilFinished)
            }

            override fun onFinish() {
                canResend = false
                // -1 tells observers the countdown is over; stopCountDown posts the same value.
                countDownLiveData.postValue(-1)
            }
        }.also {
            it.start()
        }
    }

    fun stopCountDown() {
        // Unlike onFinish, stopping leaves canResend unchanged.
        countDownTimer?.cancel()
        countDownLiveData.postValue(-1)
    }

    override fun onCleared() {
        // Cancelling here stops the timer from posting after the ViewModel is cleared.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }
}
