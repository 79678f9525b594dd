/*
 * Holds the state of the privacy-policy consent step used by the login and register screens.
 * updateScene sets the scene and login type, which choose the screen name and policy statistics
 * codes for every report. checkLoginPolicy either runs the login action at once or, when consent
 * is not yet given, stores it and shows AccountPolicyDialogFragment with this view model.
 * onAgreeClick then runs the stored action and marks consent in agreedLiveData. openPolicyPage and
 * onCancelClick only send analytics.
 */
package com.renvozo.library.account.activity.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.account.config.AccountConfig
import com.renvozo.library.account.activity.login.fragment.AccountPolicyDialogFragment
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountPolicyBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.NonNullLiveData

class MeltaZaRuleViewModel(application: Application) : AndroidViewModel(application) {

    var mobileOperator: MobileOperator? = null
        set(value) {
            field = value
            // Every assignment to mobileOperator also updates hasOperator, so the two never
            // disagree.
            hasOperator = value != null
        }

    /**
     * 请使用mobileOperator做非空判断，此值同步的
     */
    var hasOperator = false

    /** A screen's own policies; else the app's (AccountConfig), which setPolicyTips adds itself where there is an operator. */
    var policyBeans: List<AccountPolicyBean>? = null
        get() = field ?: if (hasOperator) null else AccountConfig.getPolicyList()
    /**
     * Changed only by updateScene; getScreenName turns it into the analytics screen.
     */
    var loginType = 0
        private set

    private var policyType: String? = null
    private var agreeCode: String? = null
    private var disagreeCode: String? = null

    /**
     * Starts from AccountConfig.isPolicyCheckRequired() and is set true by onAgreeClick;
     * checkLoginPolicy reads it to choose between running the action and showing the dialog.
     */
    val agreedLiveData = NonNullLiveData(AccountConfig.isPolicyCheckRequired())

    /**
     * Time in milliseconds of the last accepted checkLoginPolicy call, used for its 1000 ms
     * debounce.
     */
    private var lastClickTime: Long = 0

    var policyEnabled = true

    var statisticsSource: String = ""

    /**
     * The login action held while the policy dialog is open; checkLoginPolicy replaces it and
     * onAgreeClick runs it.
     */
    private var loginBlock: () -> Unit = {}

    var sceneType: SceneType = SceneType.FULL_SCREEN
        private set

    fun openPolicyPage(activity: Activity) {
        AccountAnalytics.reportAccountView(AccountAccessPage(sceneType, getScreenName()).apply {
            setAgreed(false)
            setCurrentAlert(ScreenName.PRIVACY)
            setCarrierName(mobileOperator?.staticsOperatorName)
            setScenesEnter(statisticsSource)
        })
        // The page view is reported on every call, but the basic statistics event is sent only
        // when updateScene chose a policy type and agree code.
        if (policyType.isNullOrEmpty() || agreeCode.isNullOrEmpty()) {
            return
        }
        AccountStatistics.reportEventBasic(activity, sceneType, policyType, "1", agreeCode)
    }

    fun onAgreeClick(activity: Activity) {
        // The stored action runs before the click is reported and before agreedLiveData turns
        // true.
        loginBlock()
        AccountAnalytics.reportAccountClick(AccountAccessPage(sceneType, getScreenName()).apply {
            setAgreed(false)
            setCurrentAlert(ScreenName.PRIVACY)
            setElementName("agree")
            setCarrierName(mobileOperator?.staticsOperatorName)
            setScenesEnter(statisticsSource)
        })
        agreedLiveData.value = true
        // Sends action "2" with disagreeCode, only when updateScene set both policyType and
        // disagreeCode.
        if (policyType.isNullOrEmpty() || disagreeCode.isNullOrEmpty()) {
            return
        }
        AccountStatistics.reportEventBasic(activity, sceneType, policyType, "2", disagreeCode)
    }

    fun onCancelClick() {
        AccountAnalytics.reportAccountClick(AccountAccessPage(sceneType, getScreenName()).apply {
            setAgreed(false)
            setCurrentAlert(ScreenName.PRIVACY)
            setElementName("cancel")
            setCarrierName(mobileOperator?.staticsOperatorName)
            setScenesEnter(statisticsSource)
        })
    }

    fun getScreenName(): ScreenName {
        // Types without a branch, for example 9 or 15, give SMS, the same as type 4.
        return when (loginType) {
            14 -> ScreenName.RECENT
            0 -> ScreenName.SSO
            1 -> ScreenName.HISTORY
            2 -> ScreenName.PLATFORM
            3 -> ScreenName.QUICK
            4 -> ScreenName.SMS
            5 -> ScreenName.PASSWORD
            6 -> ScreenName.PHONE_REGISTER
            7 -> ScreenName.EMAIL
            8 -> ScreenName.EMAIL_REGISTER
            16 -> ScreenName.AUTH_LOGIN
            17 -> ScreenName.YunPanSmsLogin
            18 -> ScreenName.YunPanOnekeyLogin
            19 -> ScreenName.YunPanOnekeyAuth
            20 -> ScreenName.YunPanSmsAuth
            else -> ScreenName.SMS
        }
    }

    /**
     * 根据不同的场景设置政策埋点的Code
     */
    @SuppressLint("SwitchIntDef")
    fun updateScene(sceneType: SceneType, loginType: Int) {
        this.sceneType = sceneType
        this.loginType = loginType
        // Types not listed here clear policyType and the codes, including values set
        // by an earlier call.
        when (loginType) {
            //其它平台账号登录
            2 -> {
                policyType = "2"
                agreeCode = "C2A1L5"
                disagreeCode = "C2A2L5S1"
            }
            //手机号注册
            6 -> {
                policyType = "1"
                agreeCode = "C1A1L5"
                disagreeCode = "C1A2L5S1"
            }
            //邮箱注册
            8 -> {
                policyType = "8"
                agreeCode = "C8A1L3"
                disagreeCode = "C8A2L3S1"
            }
            // 手机号一键登录
            3 -> {
                policyType = "10"
                agreeCode = "C10A1L2"
                disagreeCode = "C10A2L2S1"
            }
            //验证码登录
            4 -> {
                policyType = "4"
                agreeCode = "C4A1L3"
                disagreeCode = "C4A2L3S1"
            }
            else -> {
                policyType = null
                agreeCode = null
                disagreeCode = null
            }
        }
    }

    fun isAgreed(): Boolean {
        return agreedLiveData.value
    }

    fun requireLogin(fragmentActivity: FragmentActivity, block: () -> Unit) {
        checkLoginPolicy(fragmentActivity, false, block)
    }

    fun checkLoginPolicy(fragmentActivity: FragmentActivity, isRegister: Boolean, block: () -> Unit) {
        // Calls within 1000 ms of the last accepted one are dropped and do not move lastClickTime.
        // For example, with an accepted call at t=1000, a call at t=1500 does nothing, while one
        // at t=2001 is handled.
        if (System.currentTimeMillis() - lastClickTime > 1000) {
            lastClickTime = System.currentTimeMillis()
            if (agreedLiveData.value) {
                block()
            } else {
                // Any earlier pending action is overwritten. The dialog gets this view model and
                // the isRegister flag.
                loginBlock = block
                AccountPolicyDialogFragment().also {
                    it.viewModel = this
                    it.isRegister = isRegister
                    it.show(fragmentActivity.supportFragmentManager, "AccountPolicyDialogFragment")
                }
            }
        }

    }
}
