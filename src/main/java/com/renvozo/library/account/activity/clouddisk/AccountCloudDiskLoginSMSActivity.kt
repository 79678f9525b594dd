/*
 * Logs in with a phone number and a 4-digit SMS code before authorising a cloud disk account. The
 * country code is fixed at "86". The "get" button checks the number and, through
 * ruleViewModel.requireLogin, asks the view model to send the SMS. The login button checks the
 * number and the code, then submits them through the same agreement gate. A countdown LiveData
 * from the view model switches the send button between a seconds display and a retry label. This
 * activity also acts as the captcha dialog listener: onPrepare hides the keyboard and onFinish
 * restores it, and onPause and onResume call the same pair.
 */
package com.renvozo.library.account.activity.clouddisk

import android.widget.EditText

import androidx.databinding.DataBindingUtil

import com.renvozo.library.account.R
import com.renvozo.library.account.activity.clouddisk.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.databinding.ActivityAccountCloudDiskSmsLoginBinding
import com.renvozo.library.account.util.login.CloudDiskLoginSession
import account.access.AccountAnalytics
import app.account.ui.CaptchaDialogHelper
import app.account.ui.KeyboardUtils
import app.login.helper.AccountInputChecker

class AccountCloudDiskLoginSMSActivity :
    BaseCloudDiskLoginActivity<MeltaZaSmsLoginViewModel>(),
    CaptchaDialogHelper.DialogListener {

    private lateinit var dataBinding: ActivityAccountCloudDiskSmsLoginBinding
    /**
     * The same fixed value is used for phone validation, for the SMS request and for the verify
     * bean.
     */
    private val countryCode = "86"
    /**
     * Holds what hideSoftInput returned, so onFinish reopens the keyboard only when onPrepare
     * actually hid it.
     */
    private var keyboardVisible = false

    override fun getLoginViewModelClass(): Class<MeltaZaSmsLoginViewModel> = MeltaZaSmsLoginViewModel::class.java

    override fun getEventId(): Int = 0
    override fun getBindType(): Int = 17

    override fun initView(loginSession: CloudDiskLoginSession) {
        // Reflection calls the no-argument constructor of the OAuth class, as on the one-tap
        // screen.
        loginViewModel.cloudDiskModel = loginSession.oauthClass.newInstance()
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_account_cloud_disk_sms_login)
        dataBinding.setEnabled(isSmallScreen())
        initCommonView(dataBinding.cloudDiskBinding, dataBinding.sloganImage, loginSession)
        dataBinding.cloudDiskBinding.titleBar.setOnBackClickListener {
            accessPage.elementName = "back"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
            finish()
        }
        dataBinding.quickLoginButton.setOnClickListener {
            accessPage.elementName = "login_auth"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
            val phoneNum = dataBinding.phoneNumEdit.text.toString()
            val inputCode = dataBinding.passwordEdit.text.toString()
            // Both checks run before the agreement gate. A code such as "123" or "12345" shows the
            // prompt and returns without reaching requireLogin.
            if (!AccountInputChecker.checkPhone(this, countryCode, phoneNum)) {
                return@setOnClickListener
            } else if (inputCode.length != 4) {
                showMessage("请输入4位验证码")
                return@setOnClickListener
            }
            ruleViewModel.requireLogin(this) {
                val cloudDiskDataBean = MeltaZaVerifyPhoneDataBean()
                cloudDiskDataBean.phoneCC = countryCode
                cloudDiskDataBean.phoneNum = phoneNum
                // The completion lambda is empty, so nothing happens here once the call finishes.
                loginViewModel.loginWithInputCode(this,
                    cloudDiskDataBean,
                    inputCode,
                    this) {
                }
            }
        }
        dataBinding.smsButton.setOnClickListener {
            accessPage.elementName = "get"
            accessPage.agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountClick(accessPage)
            if (AccountInputChecker.checkPhone(
                    this,
                    countryCode,
                    dataBinding.phoneNumEdit.text.toString()
                )
            ) {
                ruleViewModel.requireLogin(this) {
                    // The phone text is read again when the callback runs. The activity is passed
                    // as the dialog listener so the captcha dialog can call onPrepare and
                    // onFinish.
                    loginViewModel.sendLoginSms(this, countryCode, dataBinding.phoneNumEdit.text.toString(), this@AccountCloudDiskLoginSMSActivity)
                }
            }
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()

        // A non-negative value shows whole seconds by integer division (for example 59500 ms
        // becomes 59) and blocks taps. A negative value restores the retry label and allows taps
        // again.
        loginViewModel.countDownLiveData.observe(this) { millisUntilFinished ->
            if (millisUntilFinished >= 0) {
                dataBinding.smsButton.text =
                    resources.getString(R.string.meltaza_count_down_seconds, millisUntilFinished / 1000)
                dataBinding.smsButton.isClickable = false
            } else {
                dataBinding.smsButton.text =
                    resources.getString(R.string.meltaza_login_request_again)
                dataBinding.smsButton.isClickable = true
            }
        }

        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(accessPage)
    }

    override fun onPrepare() {
        (currentFocus as? EditText)?.also {
            // This does nothing unless an EditText has focus. The flag guard stops a repeat call
            // from overwriting a true result with the outcome of hiding an already hidden
            // keyboard.
            if (!keyboardVisible) {
                keyboardVisible = KeyboardUtils.hideSoftInput(this, it)
            }
        }
    }

    override fun onFinish() {
        (currentFocus as? EditText)?.also {
            if (keyboardVisible) {
                // The 100 ms delay defers showing the keyboard until after the current frame's
                // work. The flag is reset below whether or not any field has focus.
                it.postDelayed({
                    KeyboardUtils.showKeyboard(this, it)
                }, 100L)
            }
        }
        keyboardVisible = false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        accessPage.elementName = "key_back"
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountClick(accessPage)
    }

    override fun onPause() {
        super.onPause()
        // Pausing reuses the dialog-start logic, so the keyboard is hidden and its state recorded
        // before the screen goes to the background.
        onPrepare()
    }

    override fun onResume() {
        super.onResume()
        // Resuming reuses the dialog-end logic, so the keyboard reopens only if onPrepare hid it.
        onFinish()
    }
}
