/*
 * Shows a one-tap authorization screen for a cloud-disk login session when the current user has a
 * phone number, and otherwise hands off to the SMS screen. initView does its checks first: with no
 * user it just finishes, and with an empty phone it opens AccountCloudDiskOAuthSMSActivity and
 * finishes. Only after both checks does it build the layout, wire the listeners and attach the
 * agreement fragment. Every click handler and the back key write elementName and agreed into the
 * shared accessPage before reporting. Destroying the screen clears the in-progress flag on
 * QuickLoginNetworkMonitor.
 */
package com.renvozo.library.account.activity.clouddisk

import android.content.Intent
import androidx.databinding.DataBindingUtil
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.clouddisk.viewmodel.AccountOAuthViewModel
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskLoginBinding
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.login.CloudDiskLoginSession
import account.access.AccountAnalytics
import account.api.MeltaZa
import app.login.helper.QuickLoginHelper

class AccountCloudDiskOAuthActivity : BaseCloudDiskLoginActivity<AccountOAuthViewModel>() {

    private lateinit var dataBinding: ActivityAccountCloudDiskLoginBinding

    override fun getBindType(): Int = 19

    override fun getLoginViewModelClass(): Class<AccountOAuthViewModel> = AccountOAuthViewModel::class.java

    override fun needsCloudDiskEvent(): Boolean = true

    override fun initView(loginSession: CloudDiskLoginSession) {
        val user = MeltaZa.getUserBean(true)
        // The lambdas below pass this activity on and call openSmsLogin through listener rather
        // than through an implicit receiver.
        val listener = this
        if (user == null) {
            finish()
            return
        }
        if (user.phone.isEmpty()) {
            // SMS
            openSmsLogin()
            finish()
            return
        }
        ruleViewModel.agreedLiveData.value = false
        // A fresh instance of the session's oauthClass is created by reflection; newInstance
        // throws if that class has no accessible no-argument constructor.
        loginViewModel.cloudDiskModel = loginSession.oauthClass.newInstance()

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_account_cloud_disk_login)
        dataBinding.checked = isSmallScreen()
        dataBinding.agreementText.text = QuickLoginHelper.maskPhone(user.phone)
        dataBinding.loginButton.text = "一键授权"

        initCommonView(dataBinding.cloudDiskLayout, dataBinding.logoImage, loginSession)
        dataBinding.cloudDiskLayout.titleBar.setOnBackClickListener {
            accessPage.elementName = "back"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
            finish()
        }
        dataBinding.titleText.setOnClickListener {
            accessPage.elementName = "change"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)

            // Auto login is turned off on the shared session before the SMS screen opens, and this
            // activity stays open, unlike the empty-phone path, which finishes.
            loginSession.allowAutoLogin = false
            listener.openSmsLogin()
        }
        dataBinding.loginButton.setOnClickListener {
            // The analytics below run on every tap, since they sit outside the block, whether or
            // not requireLogin lets oauthLogin proceed.
            ruleViewModel.requireLogin(listener) {
                loginViewModel.oauthLogin(listener, ScreenName.YunPanOnekeyAuth)
            }
            accessPage.elementName = "authorize"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
        }

        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(accessPage)

        // commitAllowingStateLoss attaches the fragment even if instance state was already saved,
        // at the cost of that change not being restored.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
    }

    fun openSmsLogin() {
        val intent = Intent(this, AccountCloudDiskOAuthSMSActivity::class.java)
        // The current loginSession travels to the SMS screen as an Intent extra, so its type must
        // be storable in one.
        intent.putExtra("login_session", loginSession)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // super runs first, so the key_back report is sent after the default back handling, which
        // normally finishes the activity.
        super.onBackPressed()

        accessPage.elementName = "key_back"
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountClick(accessPage)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including the early finish paths in initView.
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }
}
