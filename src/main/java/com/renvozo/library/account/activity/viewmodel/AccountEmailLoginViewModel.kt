/*
 * Runs email login for an account screen and reports analytics for its outcomes. emailLogin sends
 * the request through a coroutine while a loading dialog is shown, then takes one of three paths:
 * success goes to the base class's handleLoginSuccess; code 45224 shows an authenticator dialog
 * whose confirmation calls emailLogin again; any other failure goes to handleResultWithEmail,
 * whose captcha callback also calls emailLogin again. onLoginSuccess picks which statistics event
 * to send for a completed login or registration.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import account.access.AccountAnalytics
import account.network.AccountStatistics
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * 邮箱登录功能逻辑处理层
 */
class AccountEmailLoginViewModel(application: Application) :
    BaseLoginRegisterViewModel(application) {
    /**
     * Makes the email login network request; one instance is shared by every retry from this
     * ViewModel.
     */
    private val loginModel = AccountLoginModel(application)

    override fun getScreenName(): ScreenName = ScreenName.EMAIL

    /**
     * Sends one event per call, chosen by two flags: whether the platform is third-party and
     * whether the response marks a registration.
     */
    override fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // 从登录响应判断是否已绑定手机
        val bound = if (MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean))
                       "HasPhone"
                   else
                       "NoPhone"
        // Only a non-empty platform gets the "value" entry. The non-third-party branch below never
        // sends this map.
        val params: HashMap<String, String> = HashMap()
        if (platform.isNotEmpty()) {
            params["value"] = bound
        }
        // For example, a third-party registration sends the map event with both "value" and
        // "platform". An email login that is not a registration sends the basic event with no map.
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            params["platform"] = platform
            if (loginSuccessBean.isRegister_process) { // 第三方平台
                // 注冊成功
                AccountStatistics.reportEventWithMap(activity, sceneType, "2", "3", "C2A3L1", params)
            } else {
                // 登录成功
                AccountStatistics.reportEventWithMap(activity, sceneType, "2", "3", "C2A3L2", params)
            }
        } else {
            if (loginSuccessBean.isRegister_process) {
                // 注冊成功
                AccountStatistics.reportEventBasic(activity, sceneType, "8", "3", "C8A3L1")
            } else {
                //登录成功
                AccountStatistics.reportEventBasic(activity, sceneType, "9", "3", "C9A3L1")
            }
        }
    }

    /**
     * Each retry calls this method again, which starts a new coroutine and shows the loading
     * dialog again.
     */
    fun emailLogin(
        baseMeltaZaActivity: BaseMeltaZaActivity,
        email: String,
        password: String,
        captchaSigned: String?,
        agreedAuthorization: Boolean
    ) {
        // Because this is viewModelScope, the request is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            baseMeltaZaActivity.showLoadingDialog()

            val result = loginModel.emailLogin(email, password, captchaSigned, agreedAuthorization)

            // The email platform value is passed as both platform arguments in every branch.
            val platform = MeltaZaPlatform.EMAIL.value
            if (result.isSuccess) {
                handleLoginSuccess(baseMeltaZaActivity, platform, platform, result.data!!)
            } else if (45224 == result.meta.code) {
                // 45224：需弹出登录验证对话框，同意后重新登录
                AccountAnalytics.reportAuthResult(
                    sceneType, getScreenName(), platform, platform, result.meta.code
                )
                // launchWhenResumed holds off the fragment transaction until the activity is
                // resumed.
                baseMeltaZaActivity.lifecycleScope.launchWhenResumed {
                    LoginAuthenticatorDialogFragment(
                        sceneType, getScreenName(), platform, platform, result.data?.user, null
                    ) {
                        // The retry keeps the captcha but forces authorization to true.
                        emailLogin(
                            baseMeltaZaActivity, email, password,
                            captchaSigned, agreedAuthorization = true
                        )
                    }.show(baseMeltaZaActivity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                }
            } else {
                AccountAnalytics.reportAuthResult(
                    sceneType, getScreenName(), platform, platform, result.meta.code
                )
                // The callback signs the new captcha and retries with the caller's original
                // authorization flag.
                handleResultWithEmail(baseMeltaZaActivity, result.meta, email, null) { captcha, _ ->
                    emailLogin(
                        baseMeltaZaActivity, email, password,
                        AccountAppealHelper.buildSignature(captcha), agreedAuthorization
                    )
                }
            }
            // This runs after every branch. In the 45224 case, the loading dialog closes before
            // the user answers the authenticator dialog.
            baseMeltaZaActivity.dismissLoadingDialogSafely()
        }
    }
}
