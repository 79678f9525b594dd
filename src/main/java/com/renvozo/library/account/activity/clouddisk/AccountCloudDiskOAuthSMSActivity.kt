/*
 * Lets the user authorize a cloud-disk login with a phone number and an SMS code. initView resets
 * agreement, creates the session's OAuth model and binds the layout. It then wires three handlers:
 * title-bar back, code request and authorize, and each records elementName and agreed into
 * accessPage and reports a click before doing anything else. The code request and the authorize
 * action both check the phone against the fixed areaCode first, and only then are they gated by
 * ruleViewModel.requireLogin. countDownLiveData from the view model drives the code button's label
 * and whether it can be clicked.
 */
package com.renvozo.library.account.activity.clouddisk

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.clouddisk.viewmodel.AccountOAuthViewModel
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskSmsLoginBinding
import com.renvozo.library.account.util.login.CloudDiskLoginSession
import account.access.AccountAnalytics
import app.login.helper.AccountInputChecker

class AccountCloudDiskOAuthSMSActivity : BaseCloudDiskLoginActivity<AccountOAuthViewModel>() {

    private lateinit var dataBinding: ActivityAccountCloudDiskSmsLoginBinding

    /**
     * Fixed area code passed to every phone check, SMS request and login call on this screen;
     * nothing here changes it.
     */
    private val areaCode = "86"

    override fun getEventId(): Int = -1

    override fun getBindType(): Int = 20

    override fun getLoginViewModelClass(): Class<AccountOAuthViewModel> = AccountOAuthViewModel::class.java

    override fun needsCloudDiskEvent(): Boolean = true

    override fun initView(loginSession: CloudDiskLoginSession) {
        ruleViewModel.agreedLiveData.value = false
        loginViewModel.cloudDiskModel = loginSession.oauthClass.newInstance()

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_account_cloud_disk_sms_login)
        dataBinding.setEnabled(isSmallScreen())
        dataBinding.quickLoginButton.text = "授权"
        initCommonView(dataBinding.cloudDiskBinding, dataBinding.sloganImage, loginSession)
        dataBinding.cloudDiskBinding.titleBar.setOnBackClickListener {
            accessPage.elementName = "back"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
            finish()
        }
        dataBinding.quickLoginButton.setOnClickListener {
            accessPage.elementName = "authorize"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)

            // Both fields are read at tap time, so edits made after a failed check are picked up
            // on the next tap.
            val phoneNum = dataBinding.phoneNumEdit.text.toString()
            val inputCode = dataBinding.passwordEdit.text.toString()

            // A failed phone check stops the handler without a message from this code; only the
            // code-length check shows its own message.
            if (!AccountInputChecker.checkPhone(this, areaCode, phoneNum)) {
                return@setOnClickListener
            }
            // The code must be exactly 4 characters: "123" or "12345" shows the message and stops,
            // while any 4 characters pass on to login.
            if (inputCode.length != 4) {
                showMessage("请输入4位验证码")
                return@setOnClickListener
            }
            // Validation runs before requireLogin, so the agreement gating is reached only with a
            // phone that passed the check and a 4-character code.
            ruleViewModel.requireLogin(this) {
                loginViewModel.oauthLogin(this, areaCode, phoneNum, inputCode, ScreenName.YunPanSmsAuth)
            }
        }
        dataBinding.smsButton.setOnClickListener {
            accessPage.elementName = "get"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)

            val phoneNum = dataBinding.phoneNumEdit.text.toString()
            if (!AccountInputChecker.checkPhone(this, areaCode, phoneNum)) {
                return@setOnClickListener
            }
            ruleViewModel.requireLogin(this) {
                // The phone is read from the field again here instead of reusing phoneNum, so the
                // request uses whatever the field holds when requireLogin runs the block.
                loginViewModel.getSmsVerifyCode(this, areaCode, dataBinding.phoneNumEdit.text.toString())
            }
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
        // Values are milliseconds left, and integer division truncates them: 59000 shows "59s" and
        // 999 shows "0s". Any negative value restores the retry label and makes the button
        // clickable again.
        loginViewModel.countDownLiveData.observe(this, Observer {
            if (it >= 0) {
                dataBinding.smsButton.text = "${it / 1000}s"
                dataBinding.smsButton.isClickable = false
            } else {
                dataBinding.smsButton.text = "重新获取"
                dataBinding.smsButton.isClickable = true
            }
        })

        // The view is reported once per initView, after the layout, the handlers, the fragment and
        // the observer are all set up.
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(accessPage)
    }

    override fun onBackPressed() {
        // The default back handling runs before the key_back report, as on the one-tap screen.
        super.onBackPressed()

        accessPage.elementName = "key_back"
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountClick(accessPage)
    }
}
