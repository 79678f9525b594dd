/*
 * Runs the full-screen login screen where a user enters a country code, phone number and password.
 * onLoginSessionReady sets up the views, listeners and the agreement and platform fragments. Text
 * watchers call updateSubmitButton, which enables the login button only when all three inputs are
 * non-blank. A login tap goes through ruleViewModel.requireLogin before submitLogin validates the
 * inputs and passes them to loginViewModel.login. The area-code picker opens with request code 17,
 * and onActivityResult writes the chosen code back into the prefix view and the phone input
 * filter.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountPhoneViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginPhoneActivityBinding
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import com.renvozo.library.account.widget.AccountSloganView
import account.access.AccountAnalytics
import account.dialog2.PasswordLengthFilter
import account.network.AccountStatistics
import app.account.config.AccountConfig
import app.account.ui.AccountUiConfig
import app.account.ui.KeyboardUtils
import app.login.helper.AccountInputChecker

class MeltaZaLoginPhoneActivity : BaseAccountLoginActivity<MeltazaLoginPhoneActivityBinding, AccountPhoneViewModel>(), View.OnClickListener {

    companion object Starter {

        @JvmStatic
        fun start(
            context: Context,
            loginSession: LoginSession
        ) {
            val intent = Intent(context, MeltaZaLoginPhoneActivity::class.java)
            // The extra under the key login_session holds the session as returned by copyWithUi
            // with UI.FULL_SCREEN, not the caller's value unchanged.
            intent.putExtra("login_session", loginSession.copyWithUi(UI.FULL_SCREEN))
            // Android rejects startActivity from a non-Activity context unless
            // FLAG_ACTIVITY_NEW_TASK is set, so application or service contexts need it.
            if (context !is Activity) {
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId2(): Int = R.layout.meltaza_login_phone_activity

    override fun getTopBar(): MeltaZaNewTopBar = dataBinding.meltazaLoginTopBar

    override fun getSloganView(): AccountSloganView = dataBinding.accountSloganView

    override fun getBackgroundView(): ImageView = dataBinding.ivSloganBg

    override fun getEventId(): Int = 0

    override fun onLoginSessionReady(loginSession: LoginSession) {
        // Block screenshots of the password screen unless debug logging is enabled
        if (MeltaZaLog.getDebugLevel() == MeltaZaLog.DebugLevel.NONE) {
            // FLAG_SECURE also blanks the window in the recent-apps preview.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        if (!accessPage.isFirstPage()) {
            dataBinding.meltazaLoginTopBar.setTitle(R.string.account_title_password_login)
        }

        AccountStatistics.reportFullScreen(this, "3", loginSession.devicePassword, "C3A1L1")

        val phoneExtra = loginSession.phoneExtra
        if (phoneExtra != null) {
            val countryCode = phoneExtra.countryCode
            // A code of "86" is shown as "+86" and "+44" is kept as is; a null or empty code
            // leaves the area-code view's text unchanged.
            if (!TextUtils.isEmpty(countryCode)) {
                if (countryCode!!.startsWith("+")) {
                    dataBinding.tvLoginPhoneAreacode.text = countryCode
                } else {
                    dataBinding.tvLoginPhoneAreacode.text = "+%s".format(countryCode)
                }
            }
        }

        dataBinding.etLoginPhoneNum.run {
            // Moves the cursor to the end of any prefilled number; the !! throws if the field's
            // text is null.
            setSelection(text!!.length)
        }

        dataBinding.etLoginPhonePassword.run {
            setText("")
            // Replaces any other filters on the field, capping password input at 16 characters.
            setFilters(arrayOf<InputFilter>(PasswordLengthFilter(this@MeltaZaLoginPhoneActivity, 16, true)))
            // Done hides the keyboard and consumes the action; every other action returns false so
            // default handling runs.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideSoftInput(this@MeltaZaLoginPhoneActivity)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            transformationMethod = PasswordTransformationMethod()
            // post defers the focus choice until the view is attached and laid out: the password
            // field gets focus if a number is already filled, otherwise the number field.
            post {
                if (dataBinding.etLoginPhoneNum.text!!.isNotEmpty()) {
                    dataBinding.etLoginPhonePassword.requestFocus()
                } else {
                    dataBinding.etLoginPhoneNum.requestFocus()
                }
            }
        }

        dataBinding.meltazaLoginTopBar.run {
            setOnBackClickListener {
                AccountAnalytics.reportFullClick(ScreenName.PASSWORD, "back", ruleViewModel.isAgreed())
                AccountStatistics.reportEventBasic(this@MeltaZaLoginPhoneActivity, SceneType.FULL_SCREEN, "3", "2", "C3A2L1S4")
                finish()
            }

            // The help button appears only when the agreement box is checked by default.
            if (AccountUiConfig.isAgreeCheckedByDefault()) {
                setRightButton(AccountUiConfig.getHelpIconRes()) {
                    AccountAnalytics.reportFullClick(ScreenName.PASSWORD, "help", ruleViewModel.isAgreed())
                    // If the text is null the code falls back to "+86"; replace removes every plus
                    // sign, so "+86" becomes "86".
                    val displayCountryCode = dataBinding.tvLoginPhoneAreacode.text?.toString()
                            ?: "+86"
                    val countryCode = displayCountryCode.replace("+", "").trim()
                    val phoneNumber = dataBinding.etLoginPhoneNum.text.toString().trim()
                    MeltaZaHelpCenterActivity.startWithPhone(this@MeltaZaLoginPhoneActivity, 4, countryCode, phoneNumber)
                }
            }
        }

        dataBinding.tvLoginPhoneAreacode.setOnClickListener(this)
        dataBinding.ivLoginPhonePassword.setOnCheckedChangeListener { _, isChecked ->
            AccountInputChecker.setPasswordVisible(this, isChecked, dataBinding.etLoginPhonePassword)
        }

        dataBinding.btnLogin.setOnClickListener(this)

        // The first check passes reset as false, so a prefilled password is never cleared at
        // setup.
        updateSubmitButton(false)

        addTextWatchers()

        // The agreement state is stored on accessPage before the view is reported, so the report
        // carries it.
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(accessPage)

        // commitAllowingStateLoss lets the fragment swap go through even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                .commitAllowingStateLoss()

        // The platform-login fragment is added only when isMainlandPlanOne is true; otherwise
        // fly_platform_login stays as laid out.
        if (AccountConfig.isMainlandPlanOne()) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fly_platform_login, AccountPlatformExpandableFragment.newInstance(loginSession))
                    .commitAllowingStateLoss()
        }
    }

    /**
     * The phone watcher passes reset as true so that erasing the number can clear the password;
     * the password watcher passes false.
     */
    fun addTextWatchers() {
        dataBinding.etLoginPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateSubmitButton(true)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        dataBinding.etLoginPhonePassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateSubmitButton(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Example: code "86", phone "" and password "abc" disable the button. With reset true, the
     * password is also cleared, and that setText fires the password watcher, which reruns this
     * method with reset false.
     */
    fun updateSubmitButton(reset: Boolean) {
        val displayCountryCode = dataBinding.tvLoginPhoneAreacode.text?.toString()
                ?: "+86"
        val countryCode = displayCountryCode.replace("+", "").trim()
        val phoneNumber = dataBinding.etLoginPhoneNum.text.toString().trim()
        // Trimming every character up to a space removes control characters and spaces at both
        // ends, so a password of only spaces counts as empty.
        val password: String = dataBinding.etLoginPhonePassword.text.toString().trim { it <= ' ' }

        val enable = !(countryCode.isEmpty() || phoneNumber.isEmpty() || password.isEmpty())
        AccountInputChecker.notifyResult(enable, dataBinding.btnLogin)
        dataBinding.root.requestLayout()

        // The phone filter is reapplied on every edit, so it always follows the code currently
        // shown.
        AccountInputChecker.setPhoneInputFilter(this, countryCode, dataBinding.etLoginPhoneNum)

        // Clear the password once the phone number has been erased
        if (reset && TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            dataBinding.etLoginPhonePassword.setText("")
        }
    }

    /**
     * checkPassword runs only if checkPhone passes, because && short-circuits. The trimmed
     * password is the one sent to login.
     */
    fun submitLogin() {
        val displayCountryCode = dataBinding.tvLoginPhoneAreacode.text?.toString()
            ?: "+86"
        val countryCode = displayCountryCode.replace("+", "").trim()
        val phoneNumber = dataBinding.etLoginPhoneNum.text.toString().trim()
        val password: String = dataBinding.etLoginPhonePassword.text.toString().trim { it <= ' ' }
        if (AccountInputChecker.checkPhone(this, countryCode, phoneNumber) && AccountInputChecker.checkPassword(this, password, true)) {
            loginViewModel.login(this, countryCode, phoneNumber, password, null, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 17 must match the request code used when opening MeltaZaMobilePhoneCodeActivity in
        // onClick.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The cast to a nullable type means a missing extra returns quietly instead of
                // throwing.
                val bean = data.getSerializableExtra("MOBILE_CODE_BEAN") as MeltaZaMobileCodeBean?
                            ?: return
                val countryCode = bean.code
                // The picked code is always given a plus prefix, so "44" is shown as "+44".
                dataBinding.tvLoginPhoneAreacode.text = "+%s".format(countryCode)
                AccountInputChecker.setPhoneInputFilter(this, countryCode, dataBinding.etLoginPhoneNum)
            }
        }
    }

    override fun onBackPressed() {
        // The hardware back key reports the same statistics event as the top-bar back button; only
        // the analytics label "key_back" tells them apart.
        super.onBackPressed()
        AccountAnalytics.reportFullClick(ScreenName.PASSWORD, "key_back", ruleViewModel.isAgreed())
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "3", "2", "C3A2L1S4")
    }

    /**
     * Only the area-code view and the login button are registered with this listener; other ids
     * fall through to the empty else branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_login_phone_areacode -> {
                AccountAnalytics.reportFullClick(ScreenName.PASSWORD, "area_code", ruleViewModel.isAgreed())
                AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "3", "2", "C3A2L1S2")
                startActivityForResult(Intent(this, MeltaZaMobilePhoneCodeActivity::class.java),
                        17)
            }
            R.id.btn_login -> {
                AccountAnalytics.reportFullClick(ScreenName.PASSWORD, "login", ruleViewModel.isAgreed())
                KeyboardUtils.hideKeyboard(this)
                AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "3", "2", "C3A2L1S1")
                // submitLogin runs only inside the requireLogin callback, so the rule view model
                // decides whether the login request goes out.
                ruleViewModel.requireLogin(this) {
                    submitLogin()
                }
            }
            else ->
            {
            }
        }
    }

    override fun getBindType(): Int = 5

    override fun getLoginViewModelClass(): Class<AccountPhoneViewModel> = AccountPhoneViewModel::class.java
}
