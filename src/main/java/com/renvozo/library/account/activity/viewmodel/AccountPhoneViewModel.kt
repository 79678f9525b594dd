/*
 * Handles phone-number-and-password sign-in and reports statistics once a login succeeds. login
 * runs in viewModelScope: it shows a loading dialog, awaits loginModel.phoneLogin, then takes one
 * of three branches. Success goes to handleLoginSuccess, code 45224 opens an authenticator dialog,
 * and any other failure goes to handleResultWithPhoneNumber. Both retry paths call login again, so
 * each retry is a new coroutine with its own loading dialog. onLoginSuccess picks a statistics
 * event from the platform string and the success bean.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import kotlinx.coroutines.launch

class AccountPhoneViewModel(application: Application) : BaseLoginRegisterViewModel(application) {

    override fun getScreenName(): ScreenName = ScreenName.PASSWORD
    override fun onLoginSuccess(activity: BaseMeltaZaActivity, platform: String, loginSuccessBean: MeltaZaLoginSuccessBean) {
        // The bound-phone check becomes "HasPhone" or "NoPhone", but it goes into the map only
        // when platform is non-empty.
        val hasPhone = MeltaZaLoginThirdUtil.hasBoundPhone(loginSuccessBean)
        val value = if (hasPhone) "HasPhone" else "NoPhone"
        val keyValues = HashMap<String, String>()
        if (platform.isNotEmpty()) {
            keyValues["value"] = value
        }
        // Third-party platforms report with the map, and isRegister_process picks the event. Every
        // other platform reports a basic event under SceneType.FULL_SCREEN, so the map is not
        // sent.
        if (MeltaZaPlatform.isThirdPartAccount(platform)) {
            keyValues["platform"] = platform
            if (loginSuccessBean.isRegister_process) {
                AccountStatistics.reportEventWithMap(
                    activity,
                    sceneType,
                    "2",
                    "3",
                    "C2A3L1",
                    keyValues
                )
            } else {
                AccountStatistics.reportEventWithMap(
                    activity,
                    sceneType,
                    "2",
                    "3",
                    "C2A3L2",
                    keyValues
                )
            }
        } else {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.FULL_SCREEN,
                "3",
                "3",
                "C3A3L1"
            )
        }
    }

    /**
     * This model makes the network call for login.
     */
    private val loginModel = AccountLoginModel(application)
    fun login(
        baseMeltaZaActivity: BaseMeltaZaActivity,
        areaCode: String,
        phoneNum: String,
        password: String,
        captchaSigned: String?,
        agreedAuthorization: Boolean
    ) {
        viewModelScope.launch {
            baseMeltaZaActivity.showLoadingDialog()
            // The call suspends until the request returns. The coroutine is cancelled if the view
            // model is cleared.
            val result = loginModel.phoneLogin(areaCode, phoneNum, password, captchaSigned, agreedAuthorization)
            if (result.isSuccess()) {
                // On success the response is asserted non-null, so a successful result with no
                // body throws here.
                val result = result.response!!
                val platform = MeltaZaPlatform.PHONE_PASSWORD.value
                handleLoginSuccess(baseMeltaZaActivity, platform, "", result)
            } else if (45224 == result.meta.code) {
                val sceneType = sceneType
                val screenName = getScreenName()
                val platform = MeltaZaPlatform.PHONE_PASSWORD.value
                AccountAnalytics.reportAuthResult(sceneType, screenName, platform,"", result.meta.code)
                baseMeltaZaActivity.lifecycleScope.launchWhenResumed {
                    val dialog = LoginAuthenticatorDialogFragment(
                        this@AccountPhoneViewModel.sceneType, getScreenName(), MeltaZaPlatform.PHONE_PASSWORD.value,
                        "",
                        result.response?.user,
                        null
                    ) {
                        // The dialog's callback re-runs login with the same captcha and
                        // agreedAuthorization forced to true.
                        login(baseMeltaZaActivity, areaCode, phoneNum, password, captchaSigned, true)
                    }
                    dialog.show(baseMeltaZaActivity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                }
            } else {
                val sceneType = sceneType
                val screenName = getScreenName()
                val platform = MeltaZaPlatform.PHONE_PASSWORD.value
                AccountAnalytics.reportAuthResult(
                    sceneType,
                    screenName,
                    platform,
                    null,
                    result.meta.code
                )
                // All other codes are passed here with the area code and number. The callback
                // turns the captcha it receives into a signature and retries login with it as
                // captchaSigned, keeping agreedAuthorization as given.
                handleResultWithPhoneNumber(
                    baseMeltaZaActivity,
                    result.meta,
                    areaCode,
                    phoneNum,
                    null
                ) {
                        captcha, _ ->
                    login(
                        baseMeltaZaActivity, areaCode, phoneNum, password,
                        AccountAppealHelper.buildSignature(captcha),
                        agreedAuthorization
                    )
                }
            }
            // This runs after every branch. In the 45224 branch it runs before the deferred dialog
            // has been shown.
            baseMeltaZaActivity.dismissLoadingDialogSafely()
        }
    }
}
