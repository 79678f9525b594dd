/*
 * Runs the operator one-click login screen on top of BaseAccountLoginActivity with its data
 * binding and AccountQuickLoginViewModel. It is started through start() with a LoginSession. Once
 * the base class calls onLoginSessionReady, it resolves the device's mobile operator and gives it
 * to both view models. It then marks the quick login as in progress until onDestroy, wires the top
 * bar and buttons, reports the view, and attaches the agreement and platform fragments. One-click
 * login passes through ruleViewModel.requireLogin, then fetchBaseToken, then onQuickLoginResult.
 * SMS login serves as the phone-button target and as the fallback passed into the view model.
 * Resources are forced to the ZHCN locale.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginQuickActivityBinding
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.AccountLanauageUtil
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import app.account.common.LocaleConfigHelper
import account.login.LoginLauncher
import account.prefetch.OperatorConfig
import account.network.AccountStatistics
import app.account.ui.AccountUiConfig
import app.account.ui.OperatorHelper
import java.util.Locale

/**
 * 运营商登录页面
 */
class MeltaZaLoginActivity :
    BaseAccountLoginActivity<MeltazaLoginQuickActivityBinding, AccountQuickLoginViewModel>() {

    companion object {
        /**
         * The session travels under the "login_session" extra. FLAG_ACTIVITY_NEW_TASK is added for
         * non-Activity contexts, because Android rejects startActivity from such a context without
         * it.
         */
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, MeltaZaLoginActivity::class.java)
            intent.putExtra("login_session", loginSession)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun getBindType(): Int {
        return 3
    }

    override fun getLayoutId2(): Int {
        return R.layout.meltaza_login_quick_activity
    }

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> {
        return AccountQuickLoginViewModel::class.java
    }

    override fun getTopBar(): MeltaZaNewTopBar {
        return dataBinding.meltazaLoginTopBar
    }

    override fun getBackgroundView(): ImageView {
        return dataBinding.ivSloganBg
    }

    /**
     * Called by the base class once the session is available. Without a detectable operator the
     * activity finishes before touching any view or flag.
     */
    override fun onLoginSessionReady(loginSession: LoginSession) {

        val operator = OperatorHelper.getMobileOperator(this)
        if (operator == null) {
            finish()
            return
        }

        dataBinding.sloganView.visibility = View.VISIBLE

        // Both view models get the same operator; onBackPressed later reads it back from
        // loginViewModel.
        loginViewModel.operator = operator

        ruleViewModel.mobileOperator = operator

        // Cleared in onDestroy. If the method finished early above, the flag was never set here,
        // yet onDestroy still writes false.
        QuickLoginNetworkMonitor.setLoginInProgress(true)

        dataBinding.meltazaLoginTopBar.setOnBackClickListener {
            onBackClick(operator, it)
        }

        // The help icon is shown, with its click handler, only when agreement is checked by default.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            dataBinding.meltazaLoginTopBar.setRightButton(AccountUiConfig.getHelpIconRes()) {
                onHelpClick(operator, it)
            }
        }

        // The layout's cancel button leads to phone/SMS login rather than simply closing the page.
        dataBinding.quickLoginLayout.cancelButton.setOnClickListener {
            onPhoneLoginClick(operator, it)
        }

        dataBinding.quickLoginLayout.loginButton.setOnClickListener {
            onOneClickLoginClick(operator, it)
        }

        // Reports the full-screen view through AccountStatistics, with the session's
        // devicePassword and the operator's statistics name.
        AccountStatistics.reportFullScreenWithValue(
            this,
            "10",
            loginSession.devicePassword,
            "C10A1L1",
            MobileOperator.getStaticsOperatorName(operator)
        )

        // The local copy shadows the inherited accessPage property; the agreement state and
        // carrier are filled in before the view report.
        val accessPage = accessPage
        accessPage.agreed = ruleViewModel.isAgreed()
        accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)
        AccountAnalytics.reportAccountView(accessPage)

        // Both fragments are committed with commitAllowingStateLoss, so a late commit after state
        // saving does not throw.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_agree_rule_content,
                AccountAgreeRuleFragment()
            )
            .commitAllowingStateLoss()

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fly_platform_login,
                AccountPlatformExpandableFragment.newInstance(loginSession)
            )
            .commitAllowingStateLoss()

    }

    /**
     * Same ZHCN override as the QR login page. It runs on every lookup and rewrites the shared
     * configuration only when the language differs.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val currentLocale = resources.configuration.locale
        if (currentLocale.language != AccountLanauageUtil.AccountLanuage.ZHCN.lanCode) {
            resources.updateConfiguration(
                LocaleConfigHelper.createConfiguration(
                    resources,
                    getChineseLocale()
                ),
                resources.displayMetrics
            )
        }
        return resources
    }

    fun getChineseLocale(): Locale {
        val lanuage = AccountLanauageUtil.AccountLanuage.ZHCN
        return Locale(lanuage.lanCode, lanuage.countryCode)
    }

    /**
     * Reports to both analytics channels before finishing, with the same operator name in each.
     */
    private fun onBackClick(operator: MobileOperator, view: View) {
        AccountAnalytics.reportFullClick(
            ScreenName.QUICK,
            "back",
            ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator)
        )
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S4",
            MobileOperator.getStaticsOperatorName(operator)
        )
        finish()
    }

    private fun onHelpClick(operator: MobileOperator, view: View) {
        AccountAnalytics.reportFullClick(
            ScreenName.QUICK,
            "help",
            ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator)
        )
        // The help center receives fixed arguments; no phone number is passed.
        MeltaZaHelpCenterActivity.startWithPhone(this, 1, "86", "")
    }

    private fun onPhoneLoginClick(operator: MobileOperator, view: View) {
        // Built from the view model rather than the accessPage property, then tagged as the
        // "phone" element.
        val accessPage: AccountAccessPage = loginViewModel.createAnalyticsHelper()
        accessPage.elementName = "phone"
        accessPage.agreed = ruleViewModel.isAgreed()
        accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)

        AccountAnalytics.reportAccountClick(accessPage)
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S3",
            MobileOperator.getStaticsOperatorName(operator)
        )
        startSmsLogin()
    }

    private fun onOneClickLoginClick(operator: MobileOperator, view: View) {
        // loginWithOperator runs only if requireLogin invokes the callback, while the click report
        // below is sent in every case.
        ruleViewModel.requireLogin(
            this
        ) {
            loginWithOperator(
                operator
            )
        }
        AccountAnalytics.reportFullClick(
            ScreenName.QUICK,
            "login",
            ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(operator)
        )
    }

    /**
     * One shared lambda, handed to the view model on both the error path and the token path as the
     * fallback into SMS login.
     */
    val smsLoginAction: () -> Unit = { startSmsLogin() }

    private fun onQuickLoginResult(
        operator: MobileOperator,
        operatorBaseToken: OperatorConfig?
    ) {
        // A null token goes to the view model's error handling; otherwise quickLogin runs with the
        // token, a null argument and false.
        if (operatorBaseToken == null) {
            loginViewModel.handleQuickLoginError(this, smsLoginAction)
        } else {
            loginViewModel.quickLogin(
                this,
                operator,
                operatorBaseToken,
                null,
                false,
                smsLoginAction
            )
        }
    }

    override fun onBackPressed() {
        // super finishes the activity first; both reports still run afterwards using the operator
        // stored in loginViewModel.
        super.onBackPressed()
        AccountAnalytics.reportFullClick(
            ScreenName.QUICK,
            "key_back",
            ruleViewModel.isAgreed(),
            MobileOperator.getStaticsOperatorName(loginViewModel.operator)
        )
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S5",
            MobileOperator.getStaticsOperatorName(loginViewModel.operator)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setLoginInProgress(true) in onLoginSessionReady.
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }

    fun loginWithOperator(operator: MobileOperator) {
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "10",
            "2",
            "C10A2L1S1",
            MobileOperator.getStaticsOperatorName(operator)
        )
        // The "full" label is passed with the token request. Each call adds a new observer, so
        // repeated taps each receive their own result.
        loginViewModel.fetchBaseToken(this, operator, "full")
            .observe(this) {
                onQuickLoginResult(operator, it)
            }
    }

    fun startSmsLogin() {
        // Whether openSmsLogin runs is decided by LoginLauncher for the SMS platform.
        LoginLauncher.launch(this, MeltaZaPlatform.SMS) {
            openSmsLogin()
        }
    }

    private fun openSmsLogin() {
        // Forwards the same LoginSession this screen was built with.
        MeltaZaLoginSmsActivity.start(this, loginSession)
    }
}
