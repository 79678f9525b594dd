/*
 * Offers one-tap login with the carrier-detected phone number before authorising a cloud disk
 * account, and falls back to the SMS login screen when no carrier is found or it returns no
 * number. initView runs the two fallback checks first, then builds the layout and binds the back,
 * "change" and login buttons; every button reports a click to AccountAnalytics through the shared
 * accessPage object. The login button passes through ruleViewModel.requireLogin before
 * loginWithOperator fetches a base token and runs the quick login. A failed fetch or a failed
 * quick login clears the session's allowAutoLogin flag and opens the SMS screen.
 * QuickLoginNetworkMonitor is marked in progress once setup succeeds, and onDestroy clears that
 * mark.
 */
package com.renvozo.library.account.activity.clouddisk

import android.content.Intent

import androidx.databinding.DataBindingUtil

import com.renvozo.library.account.R
import meltaza.agreement.AgreementHelper
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskLoginBinding
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.login.CloudDiskLoginSession
import account.access.AccountAnalytics
import account.prefetch.OperatorManager
import app.account.ui.OperatorHelper

class AccountCloudDiskLoginActivity :
    BaseCloudDiskLoginActivity<AccountQuickLoginViewModel>() {

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> = AccountQuickLoginViewModel::class.java
    override fun getEventId(): Int = 0
    override fun getBindType(): Int = 18

    /**
     * Assigned only after both fallback checks pass, so code that can run after an early return
     * must not read it.
     */
    private lateinit var dataBinding: ActivityAccountCloudDiskLoginBinding

    override fun initView(loginSession: CloudDiskLoginSession) {
        val operator = OperatorHelper.getMobileOperator(this)
        // With no carrier, the SMS screen is opened and this activity finishes, so it does not
        // stay on the back stack.
        if (operator == null) {
            openSmsLoginActivity()
            finish()
            return
        }

        loginViewModel.applyScreenName(ScreenName.YunPanOnekeyLogin)
        loginViewModel.operator = operator

        // Despite its name, this holds the handler's phone number, which is later shown in
        // agreementText. An empty result sends the user to SMS login in the same way as a missing
        // carrier.
        val agreement = OperatorManager.getOrCreateHandler(operator).getPhoneNumber()
        if (agreement.isEmpty()) {
            openSmsLoginActivity()
            finish()
            return
        }

        // Reflection calls the no-argument constructor of the session's OAuth class, and it throws
        // if that class has none.
        loginViewModel.cloudDiskModel = loginSession.oauthClass.newInstance()
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_account_cloud_disk_login)
        initCommonView(dataBinding.cloudDiskLayout, dataBinding.logoImage, loginSession, operator)
        dataBinding.setChecked(isSmallScreen())
        dataBinding.cloudDiskLayout.titleBar.setOnBackClickListener {
            accessPage.elementName = "back"
            accessPage.agreed = ruleViewModel.isAgreed()
            accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)
            AccountAnalytics.reportAccountClick(accessPage)
            finish()
        }
        dataBinding.agreementText.text = agreement
        dataBinding.subtitleText.text = AgreementHelper.getLoginAgreement(this, operator.operatorName)
        loginViewModel.operator = operator
        ruleViewModel.mobileOperator = operator
        // Set only after both checks pass, but onDestroy clears it even when initView returned
        // early.
        QuickLoginNetworkMonitor.setLoginInProgress(true)
        dataBinding.titleText.setOnClickListener {
            accessPage.elementName = "change"
            accessPage.agreed = ruleViewModel.isAgreed()
            accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)
            AccountAnalytics.reportAccountClick(accessPage)
            // Unlike the early fallbacks, this opens the SMS screen without finishing, so back
            // returns here. The session's allowAutoLogin flag is cleared before it is handed to
            // the new screen.
            loginSession.allowAutoLogin = false
            openSmsLoginActivity()
        }

        dataBinding.loginButton.setOnClickListener {
            ruleViewModel.requireLogin(this) {
                loginWithOperator(operator)
            }
            // This report runs whether or not requireLogin invokes its callback, so it records the
            // agreed state at the moment of the click.
            accessPage.elementName = "login_auth"
            accessPage.agreed = ruleViewModel.isAgreed()
            accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)
            AccountAnalytics.reportAccountClick(accessPage)
        }
        accessPage.agreed = ruleViewModel.isAgreed()
        accessPage.carrierName = MobileOperator.getStaticsOperatorName(operator)
        AccountAnalytics.reportAccountView(accessPage)
        // commitAllowingStateLoss lets the swap happen even if the activity's state has already
        // been saved.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
    }

    private fun loginWithOperator(operator: MobileOperator) {
        // Each click starts a new fetch and observes it for this activity's lifecycle. A null
        // token goes to handleQuickLoginError, and a token goes to quickLoginAndOauthCloudDisk.
        // Both are given a fallback that turns off auto login and opens SMS login.
        loginViewModel.fetchBaseToken(this, operator, "full")
            .observe(this) {
                if (it == null) {
                    loginViewModel.handleQuickLoginError(this) {
                        loginSession.allowAutoLogin = false
                        openSmsLoginActivity()
                    }
                } else {
                    loginViewModel.quickLoginAndOauthCloudDisk(this, operator, it, null,
                        agreedAuthorization = false) {
                        loginSession.allowAutoLogin = false
                        openSmsLoginActivity()
                    }
                }
            }
    }

    private fun openSmsLoginActivity() {
        val intent = Intent(this, AccountCloudDiskLoginSMSActivity::class.java)
        // The session travels under the "login_session" extra key, so the SMS screen receives a
        // copy made by the Intent.
        intent.putExtra("login_session", loginSession)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // The default back handling runs first, and the "key_back" click is reported after it. The
        // operator is read from the view model because this method has no local operator.
        super.onBackPressed()
        accessPage.elementName = "key_back"
        accessPage.agreed = ruleViewModel.isAgreed()
        accessPage.carrierName =
            MobileOperator.getStaticsOperatorName(loginViewModel.operator)
        AccountAnalytics.reportAccountClick(accessPage)
    }

    override fun onDestroy() {
        super.onDestroy()
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }
}
