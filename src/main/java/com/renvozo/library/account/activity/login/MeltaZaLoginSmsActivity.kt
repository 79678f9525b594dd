/*
 * Runs SMS login as two fragments that swap inside fragment_content: an input step and a verify
 * step. A non-null value on verifyPhoneLiveData shows the verify step and puts it on the back
 * stack, and any bindFailLiveData value returns to the input step. The top-bar back and the
 * hardware back both go through handleBackKey: the shown fragment may consume the key, otherwise
 * the event is reported and onBackPressed either leaves the screen from the input step or goes
 * back to it. The default ViewModel factory builds MeltaZaSmsLoginViewModel whenever
 * MeltaZaSmsViewModel is requested.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsActivityBinding
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.login.navigation.KeyEventHandler
import app.account.ui.AccountUiConfig

/**
 * 快捷登录界面
 */
class MeltaZaLoginSmsActivity : BaseAccountLoginActivity<MeltazaLoginSmsActivityBinding, MeltaZaSmsViewModel>() {
    companion object {
        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            // The session travels under "login_session". NEW_TASK is added only for contexts that
            // are not an Activity, because those cannot start an activity inside an existing task.
            val intent = Intent(context, MeltaZaLoginSmsActivity::class.java)
            intent.putExtra(
                "login_session",
                loginSession
            )
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private fun onVerifyPhoneChanged(activity: MeltaZaLoginSmsActivity, it: MeltaZaVerifyPhoneDataBean?) {
            activity.showFragment(it)
        }

        /**
         * The posted value is ignored, and every emission resets the screen to the input step.
         */
        private fun onInputReset(activity: MeltaZaLoginSmsActivity, it: Int?) {
            activity.showFragment(null)
        }

        private fun onBackClick(activity: MeltaZaLoginSmsActivity, view: View) {
            // Runs the normal back path unless the shown fragment consumes the back.
            if (!activity.handleBackKey(KeyEvent.KEYCODE_BACK, null)) {
                activity.onBackPressed()
            }
        }

        /**
         * The screen name in the report depends on which step is shown. The country code falls
         * back to "86" and the phone to an empty value whenever phoneExtra or its field is null.
         */
        private fun onHelpClick(activity: MeltaZaLoginSmsActivity, view: View) {
            if (activity.isInputFragmentShown()) {
                AccountAnalytics.reportFullClick(ScreenName.SMS, "help", activity.ruleViewModel.isAgreed())
            } else {
                AccountAnalytics.reportFullClick(ScreenName.SMS_VERIFY, "help")
            }
            var code = "86"
            val phoneExtra = activity.loginViewModel.phoneExtra
            if (phoneExtra != null) {
                code = phoneExtra.countryCode?:"86"
            }
            var phone = ""
            val phoneExtra2 = activity.loginViewModel.phoneExtra
            if (phoneExtra2 != null) {
                phone = phoneExtra2.phoneNumber?:""
            }
            MeltaZaHelpCenterActivity.startWithPhone(activity, 2, code, phone)
        }
    }

    override fun getBackgroundView(): ImageView {
        return dataBinding.ivSloganBg
    }

    override fun getLayoutId2(): Int {
        return R.layout.meltaza_login_sms_activity
    }

    override fun getLoginViewModelClass(): Class<MeltaZaSmsViewModel> {
        return MeltaZaSmsViewModel::class.java
    }

    override fun onLoginSessionReady(loginSession: LoginSession) {
        val activity = this
        val binding = dataBinding
        // The SMS title is set only when this screen is not the first page of the flow.
        if (!accessPage.isFirstPage()) {
            binding.topBar.setTitle(R.string.account_title_sms_login)
        }
        loginViewModel.handleLoginSession(this, loginSession)
        // The rule view model is handed to the login view model before the observers start and
        // before the first fragment is shown.
        loginViewModel.ruleViewModel = ruleViewModel
        loginViewModel.sendEnabled = false
        loginViewModel.verifyPhoneLiveData.observe(this, ({ it: MeltaZaVerifyPhoneDataBean? ->
            onVerifyPhoneChanged(
                activity,
                it
            )
        }))
        loginViewModel.bindFailLiveData.observe(this, ({ it: Int? ->
            onInputReset(
                activity,
                it
            )
        }))
        AccountStatistics.reportFullScreen(this, "4", loginSession.devicePassword, "C4A1L1")
        binding.topBar.setOnBackClickListener { view -> onBackClick(activity, view) }
        // The help button is added only when this config call returns true. Otherwise the top bar
        // has no right button here.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            binding.topBar.setRightButton(
                AccountUiConfig.getHelpIconRes(),
                { view -> onHelpClick(activity, view) })
        }
        // The screen always opens on the input step.
        showFragment(null)
        val page = accessPage
        page.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(page)
    }

    fun isInputFragmentShown()= supportFragmentManager.findFragmentById(R.id.fragment_content) is NewMeltaZaSmsInputFragment

    /**
     * Returns true only when the shown fragment handles the key itself, and then nothing is
     * reported. Otherwise it reports and returns false so that the caller runs onBackPressed. A
     * real KeyEvent with a non-zero downTime is labelled "key_back", while the top bar passes null
     * and gets "back". On the verify step of a first page, the slogan and close icon are restored
     * before onBackPressed switches fragments.
     */
    fun handleBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        val contentFragment = supportFragmentManager.findFragmentById(R.id.fragment_content)
        if (contentFragment is KeyEventHandler) {
            val keyEventHandler: KeyEventHandler = contentFragment
            if (keyEventHandler.onKeyDown(keyCode, event)) {
                return true
            }
        }
        val event = if ((event != null && event.downTime != 0L)) {
            "key_back"
        } else {
            "back"
        }
        if (isInputFragmentShown()) {
            AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "4", "2", "C4A2L1S5")
            AccountAnalytics.reportFullClick(ScreenName.SMS, event, ruleViewModel.isAgreed())
        } else {
            if (!isInputFragmentShown()&& accessPage.isFirstPage()) {
                dataBinding.ivSloganBg.setVisibility(View.VISIBLE)
                dataBinding.sloganView.setVisibility(View.VISIBLE)
                dataBinding.topBar.setLeftImageResource(AccountUiConfig.getCloseIconRes())
            }
            AccountAnalytics.reportFullClick(ScreenName.SMS_VERIFY, event)
        }
        return false
    }

    /**
     * Every ViewModel this activity obtains without an explicit factory goes through this factory.
     * Class names other than MeltaZaSmsViewModel are left to AndroidViewModelFactory unchanged.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        return object : ViewModelProvider.AndroidViewModelFactory(this@MeltaZaLoginSmsActivity.application) {
            /**
             * Requests for MeltaZaSmsViewModel are built as MeltaZaSmsLoginViewModel. The
             * cast is unchecked, so that class has to be usable wherever MeltaZaSmsViewModel is
             * expected.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                var modelClass: Class<T> = modelClass
                if (modelClass == MeltaZaSmsViewModel::class.java) {
                    modelClass = MeltaZaSmsLoginViewModel::class.java as Class<T>
                }
                return super.create(modelClass)
            }
        }
    }

    /**
     * A null argument removes the verify step with an immediate pop and then replaces the
     * container with a new input fragment, which is not added to the back stack. A non-null
     * argument only decides the branch, because the bean itself is never passed to the new
     * fragment. The transaction is created before the pop but committed after it.
     */
    fun showFragment(verifyPhoneData: MeltaZaVerifyPhoneDataBean?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (verifyPhoneData == null) {
            supportFragmentManager.popBackStackImmediate()
            val fragment = NewMeltaZaSmsInputFragment.newInstance();
            transaction.replace(R.id.fragment_content, fragment)
            if (accessPage.isFirstPage()) {
                dataBinding.ivSloganBg.setVisibility(View.VISIBLE)
                dataBinding.sloganView.setVisibility(View.VISIBLE)
                dataBinding.topBar.setLeftImageResource(AccountUiConfig.getCloseIconRes())
            }
            // The left button is hidden on the input step and shown on the verify step only when
            // no exit confirmation is needed.
            if (!isExitConfirmationNeeded()) {
                dataBinding.topBar.hideLeftButton()
            }
        } else {
            if (accessPage.isFirstPage()) {
                dataBinding.ivSloganBg.setVisibility(View.GONE)
                dataBinding.sloganView.setVisibility(View.GONE)
                dataBinding.topBar.setLeftImageResource(AccountUiConfig.getBackIconRes())
            }
            if (!isExitConfirmationNeeded()) {
                dataBinding.topBar.showLeftButton()
            }
            // tipLiveData is reset before the verify fragment is created and shown.
            loginViewModel.tipLiveData.value = ""
            val fragment = NewMeltaZaSmsVerifyFragment.newInstance();
            AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.SMS_VERIFY))
            AccountStatistics.reportFullScreen(this, "4", loginSession.devicePassword, "C4A1L2")
            transaction.replace(R.id.fragment_content, fragment)
            // Adding the verify step to the back stack is what lets the later
            // popBackStackImmediate remove it.
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * From the verify step, back returns to input instead of leaving, and showFragment(null)
     * clears the back stack entry.
     */
    override fun onBackPressed() {
        if (isInputFragmentShown()) {
            super.onBackPressed()
        } else {
            showFragment(null)
        }
    }

    /**
     * Every BACK key is consumed here by returning true, so the system's default back handling
     * never runs as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!handleBackKey(keyCode, event)) {
                onBackPressed()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getEventId(): Int {
        return 4
    }
}
