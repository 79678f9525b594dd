/*
 * Runs a full-screen sign-in screen where the user logs in with an email address and a password.
 * BaseAccountLoginActivity supplies the view binding, loginViewModel and ruleViewModel, and it
 * calls onLoginSessionReady once a LoginSession exists. That callback adjusts margins on short
 * screens, fills in the email field, wires the watchers, click handlers and analytics, and mounts
 * the agreement fragment. Under one config check it also mounts a platform-login fragment. The
 * text watchers keep email and password as trimmed strings, which set the login button's state and
 * feed onClick. onClick validates both values and passes an email login through ruleViewModel to
 * loginViewModel. Other screens open this one through start.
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
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.AccountEmailLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginEmailActivityBinding
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAnalytics
import app.account.config.AccountConfig
import account.network.AccountStatistics
import app.account.ui.AccountUiConfig
import app.login.helper.AccountInputChecker
import app.account.ui.setBottomMargin
import app.account.ui.setTopMargin
import account.dialog2.PasswordLengthFilter
import app.base.util.view.display.DensityUtils

class MeltaZaLoginEmailActivity :
    BaseAccountLoginActivity<MeltazaLoginEmailActivityBinding, AccountEmailLoginViewModel>(),
    View.OnClickListener {

    // 记录上次获取到的焦点
    private var lastFocusedView: View? = null
    /**
     * Trimmed copies of the two input fields. Only the text watchers write them; onClick and the
     * help button read them.
     */
    private var password = ""
    private var email = ""

    override fun getLoginViewModelClass() = AccountEmailLoginViewModel::class.java

    override fun getTopBar() = dataBinding.meltazaLoginTopBar

    override fun getSloganView() = dataBinding.accountSloganView

    override fun getBackgroundView() = dataBinding.ivSloganBg

    override fun getLayoutId2() = R.layout.meltaza_login_email_activity

    override fun onLoginSessionReady(loginSession: LoginSession) {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, and it is added
        // only when the log debug level is NONE.
        if (MeltaZaLog.getDebugLevel() == MeltaZaLog.DebugLevel.NONE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Screen height in dp is heightPixels divided by density. For example, 1920 px at density
        // 3.0 gives exactly 640 dp, so the first branch is skipped and the second applies,
        // shrinking only the two bottom margins to 24 dp.
        val density = resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels / density
        if (height < 640f) {
            dataBinding.flyEmail.setTopMargin(DensityUtils.dpToPx(6f))
            dataBinding.flyPlatformLogin.setBottomMargin(DensityUtils.dpToPx(16f))
            dataBinding.fragmentAgreeRuleContent.setBottomMargin(DensityUtils.dpToPx(16f))
        } else if (height < 700) {
            dataBinding.flyPlatformLogin.setBottomMargin(DensityUtils.dpToPx(24f))
            dataBinding.fragmentAgreeRuleContent.setBottomMargin(DensityUtils.dpToPx(24f))
        }
        // The email-login title is set only when this screen is not the first page of the flow.
        if (!accessPage.isFirstPage()) {
            dataBinding.meltazaLoginTopBar.setTitle(R.string.account_title_email_login)
        }
        addTextWatchers()
        AccountStatistics.reportFullScreen(
            this, "9", loginSession.devicePassword, "C9A1L1"
        )
        // The email field is filled from loginSession.phone, and the cursor is placed after its
        // last character; the !! assumes the field's text is never null.
        dataBinding.etLoginEmail.setText(loginSession.phone)
        dataBinding.etLoginEmail.setSelection(dataBinding.etLoginEmail.text!!.length)
        // Assigning a new array replaces any filters the layout declared, so PasswordLengthFilter
        // is the only filter left on the password field.
        dataBinding.etLoginEmailPassword.filters =
            arrayOf<InputFilter>(
                PasswordLengthFilter(
                    this, 16, true
                )
            )
        dataBinding.etLoginEmailPassword.transformationMethod = PasswordTransformationMethod()
        // Posted so the check runs after the current message. Focus moves to the password field
        // only when the email field already holds text, such as a prefilled address.
        dataBinding.etLoginEmailPassword.post {
            if (dataBinding.etLoginEmail.text!!.isNotEmpty()) {
                dataBinding.etLoginEmailPassword.requestFocus()
            }
        }

        dataBinding.meltazaLoginTopBar.setOnBackClickListener {
            AccountAnalytics.reportFullClick(
                ScreenName.EMAIL, "back",
                ruleViewModel.isAgreed()
            )
            AccountStatistics.reportEventBasic(
                this, SceneType.FULL_SCREEN,
                "9", "2",
                "C9A2L1S3"
            )
            finish()
        }
        // The help button exists only when agreement is checked by default, and it hands the
        // current trimmed email to the help center.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            dataBinding.meltazaLoginTopBar.setRightButton(AccountUiConfig.getHelpIconRes()) {
                hideKeyboard()
                AccountAnalytics.reportFullClick(
                    ScreenName.EMAIL, "help",
                    ruleViewModel.isAgreed()
                )
                MeltaZaHelpCenterActivity.start(this@MeltaZaLoginEmailActivity, 6, email)
            }
        }
        dataBinding.ivLoginEmailPassword.setOnCheckedChangeListener { _, isChecked ->
            AccountInputChecker.setPasswordVisible(this, isChecked, dataBinding.etLoginEmailPassword)
        }
        dataBinding.btnRegister.setOnClickListener {
            MeltaZaRegisterEmailActivity.start(it.context, loginSession)
        }
        dataBinding.btnLoginEmail.setOnClickListener(this)

        // The agreement state is copied into accessPage before reportAccountView, so the view
        // event carries it.
        accessPage.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(accessPage)
        // commitAllowingStateLoss commits even after the activity state is saved instead of
        // throwing, at the cost of this transaction possibly being lost on restore.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_agree_rule_content,
                AccountAgreeRuleFragment()
            )
            .commitAllowingStateLoss()

        if (AccountConfig.isMainlandPlanOne()) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fly_platform_login,
                    AccountPlatformExpandableFragment.newInstance(loginSession)
                )
                .commitAllowingStateLoss()
        }
        addTextWatchers()
    }

    private fun addTextWatchers() {
        dataBinding.etLoginEmail.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //ignore
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //ignore
            }

            override fun afterTextChanged(s: Editable) {
                // Characters with a code at or below a space are stripped from both ends, so a
                // field holding only spaces counts as empty.
                email = dataBinding.etLoginEmail.text.toString().trim { it <= ' ' }
                // Emptying the email while a password exists wipes the password field. That fires
                // the password watcher in turn, so notifyResult receives false from both watchers.
                if (TextUtils.isEmpty(email) && password.isNotEmpty()) {
                    // 邮箱清空时同时清空密码
                    dataBinding.etLoginEmailPassword.setText("")
                }
                AccountInputChecker.notifyResult(email.isNotEmpty() && password.isNotEmpty(), dataBinding.btnLoginEmail)
            }
        })
        dataBinding.etLoginEmailPassword.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //ignore
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //ignore
            }

            override fun afterTextChanged(s: Editable) {
                // The password gets the same trimming, and the button state is recomputed from
                // both stored values, so the order of typing into the fields does not matter.
                password = dataBinding.etLoginEmailPassword.text.toString().trim { it <= ' ' }
                AccountInputChecker.notifyResult(email.isNotEmpty() && password.isNotEmpty(), dataBinding.btnLoginEmail)
            }
        })
    }

    /**
     * Every non-null focus is cached, and the cached view is returned when nothing has focus, so
     * callers still get a view after focus has been cleared.
     */
    override fun getCurrentFocus(): View? {
        return super.getCurrentFocus()?.apply {
            lastFocusedView = this
        } ?: lastFocusedView
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The system back key is reported with its own "key_back" name, separate from the toolbar
        // back button's "back".
        AccountAnalytics.reportFullClick(
            ScreenName.EMAIL, "key_back",
            ruleViewModel.isAgreed()
        )
        AccountStatistics.reportEventBasic(
            this, SceneType.FULL_SCREEN,
            "9", "2", "C9A2L1S3"
        )
    }

    override fun getEventId() = 0
    override fun getBindType() = 7

    override fun onClick(view: View) {
        if (view.id == R.id.btn_login_email) {
            hideKeyboard()
            AccountAnalytics.reportFullClick(
                ScreenName.EMAIL, "login",
                ruleViewModel.isAgreed()
            )
            AccountStatistics.reportEventBasic(
                this, SceneType.FULL_SCREEN,
                "9", "2", "C9A2L1S1"
            )
            // The && short-circuits, so the password check and any feedback it gives run only
            // after the email passes checkEmail.
            if (AccountInputChecker.checkEmail(this@MeltaZaLoginEmailActivity, email) &&
                AccountInputChecker.checkPassword(
                    this@MeltaZaLoginEmailActivity, password,
                    true
                )
            ) {
                // The login call is handed to requireLogin as a block rather than run here, with
                // null and false passed through to emailLogin as given.
                ruleViewModel.requireLogin(this) {
                    loginViewModel.emailLogin(
                        this@MeltaZaLoginEmailActivity,
                        email,
                        password,
                        null,
                        false
                    )
                }
            }
        }
    }

    companion object {
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, MeltaZaLoginEmailActivity::class.java)
            // The session is copied with UI.FULL_SCREEN and stored under "login_session" for the
            // new screen.
            intent.putExtra("login_session", loginSession.copyWithUi(UI.FULL_SCREEN))
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as an application context.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
