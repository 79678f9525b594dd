/*
 * Shows the half-screen carrier one-tap login. It resolves the device's operator, stores it in the
 * login and rule view models, wires the close, help, SMS and login buttons, and embeds
 * platform-login and agreement child fragments. Pressing login goes through the rule view model's
 * requireLogin, whose callback startQuickLogin fetches a carrier token and either logs in with it
 * or hands off to the error handler. Both paths get onDialogItemClick so their dialogs can switch
 * to SMS login, which replaces this fragment on the host. The login-in-progress flag is raised
 * once the operator check passes and is cleared in onDestroyView.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltaZaQuickLoginDialogBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAnalytics
import account.login.LoginLauncher
import account.network.AccountStatistics
import app.login.navigation.KeyEventHandler
import app.account.ui.AccountUiConfig
import app.account.ui.OperatorHelper

class QuickLoginFragment : BaseBindingAccountLoginFragment<MeltaZaQuickLoginDialogBinding, AccountQuickLoginViewModel>(),
    KeyEventHandler {

    companion object {
        /**
         * Stores the session as a parcelable argument under "login_session" before the fragment is
         * added.
         */
        fun newInstance(loginSession: LoginSession): QuickLoginFragment {
            val args = Bundle()
            args.putParcelable("login_session", loginSession)
            val fragment = QuickLoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val layoutId: Int
        get() = R.layout.account_sdk_quick_login_dialog

    override fun getLoginViewModelClass(): Class<AccountQuickLoginViewModel> {
        return AccountQuickLoginViewModel::class.java
    }

    override fun getDefaultLayoutId(): Int {
        return 3
    }

    /**
     * Reports the close with the session's devicePassword and the view model's operator, then
     * clears the host stack when the host holds this fragment, otherwise finishes through the base
     * class.
     */
    override fun finishActivity() {
        AccountStatistics.reportHalfScreenWithValue(activity, "10", loginSession!!.devicePassword,
            "C10A2L1S4", MobileOperator.getStaticsOperatorName(loginViewModel!!.operator))
        val sdkHost = getSdkHost()
        if (sdkHost == null || !sdkHost.containsFragment(this)) {
            super.finishActivity()
        } else {
            sdkHost.clearStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        QuickLoginNetworkMonitor.setLoginInProgress(false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an operator, quick login cannot proceed, so the fragment closes and skips all
        // wiring below, including raising the in-progress flag.
        val currentOperator = OperatorHelper.getMobileOperator(activity)
        if (currentOperator == null) {
            finishActivity()
            return
        }
        // On the first page there is nothing to return to, so the back icon becomes a close icon.
        if (accessPage!!.isFirstPage()) {
            dataBinding.titleView.setBackImageResource(AccountUiConfig.getCloseIconRes())
        }
        // finishActivity and onKeyDown later read the operator from loginViewModel, so it is set
        // before any listener can fire.
        loginViewModel!!.sceneType = SceneType.HALF_SCREEN
        loginViewModel!!.operator = currentOperator
        ruleViewModel!!.mobileOperator = currentOperator

        QuickLoginNetworkMonitor.setLoginInProgress(true)
        dataBinding.titleView.setOnCloseListener(View.OnClickListener {
            AccountAnalytics.reportHalfClick(ScreenName.QUICK, "back", currentAlert = ruleViewModel!!.getScreenName(),
                carrierName = MobileOperator.getStaticsOperatorName(currentOperator))
            finishActivity()
        })
        // The help button is added only when the agreement is checked by default.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            dataBinding.titleView.setRightButton(AccountUiConfig.getHelpIconRes(),
                View.OnClickListener { v: View ->
                    AccountAnalytics.reportHalfClick(ScreenName.QUICK, "help", currentAlert = ruleViewModel!!.getScreenName(),
                        carrierName = MobileOperator.getStaticsOperatorName(currentOperator))
                    MeltaZaHelpCenterActivity.startWithPhone(v.context, 1, "86", "")
                })
        }
        // This button leads to SMS login rather than closing the dialog.
        dataBinding.layoutQuickLogin.cancelButton.setOnClickListener {
            AccountAnalytics.reportHalfClick(ScreenName.QUICK, "phone", currentAlert = ruleViewModel!!.getScreenName(),
                carrierName = MobileOperator.getStaticsOperatorName(currentOperator))
            AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "10", "2",
                "C10A2L1S3", MobileOperator.getStaticsOperatorName(currentOperator))
            loginWithSms()
        }
        dataBinding.layoutQuickLogin.loginButton.setOnClickListener(View.OnClickListener {
            AccountAnalytics.reportHalfClick(ScreenName.QUICK, "login", currentAlert = ruleViewModel!!.getScreenName(),
                carrierName = MobileOperator.getStaticsOperatorName(currentOperator))
            // The activity may be gone when the click arrives; the click is then dropped after its
            // analytics report.
            val activity = activity as BaseMeltaZaActivity?
            if (activity == null) {
                return@OnClickListener
            }
            // startQuickLogin runs as the callback given to requireLogin, so the rule view model
            // decides whether and when the token fetch starts.
            ruleViewModel!!.requireLogin(activity) { startQuickLogin(activity, currentOperator) }
        })
        AccountStatistics.reportHalfScreenWithValue(activity, "10",
            loginSession!!.devicePassword, "C10A1L1",
            MobileOperator.getStaticsOperatorName(currentOperator))
        // Screen and carrier names are set on the page before reportAccountView so the view report
        // carries them.
        accessPage!!.setScreenName(ruleViewModel!!.getScreenName())
        accessPage!!.setCarrierName(MobileOperator.getStaticsOperatorName(currentOperator))
        AccountAnalytics.reportAccountView(accessPage)
        // Both child commits allow state loss, so they do not throw if the state has already been
        // saved.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fly_platform_login,
                AccountPlatformExpandableFragment.newInstance(loginSession!!)).commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment()).commitAllowingStateLoss()
    }

    /**
     * Reports the back key twice with the stored operator; unlike close, it does not call
     * finishActivity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AccountAnalytics.reportHalfClick(ScreenName.QUICK, "key_back",
            currentAlert = ruleViewModel!!.getScreenName(),
            carrierName = MobileOperator.getStaticsOperatorName(loginViewModel!!.operator))
        AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "10", "2",
            "C10A2L1S5", MobileOperator.getStaticsOperatorName(loginViewModel!!.operator))
        return false
    }

    /**
     * Given to both the error handler and quickLogin, so a dialog item on either path switches to
     * SMS login.
     */
    private val onDialogItemClick: () -> Unit = {
        loginWithSms()
    }

    private fun startQuickLogin(activity: BaseMeltaZaActivity, operator: MobileOperator) {
        AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "10", "2",
            "C10A2L1S1", MobileOperator.getStaticsOperatorName(operator))
        // Observed with the view lifecycle owner; a null token goes to handleQuickLoginError, a
        // non-null one to quickLogin.
        loginViewModel!!.fetchBaseToken(activity, operator, "half")
            .observe(viewLifecycleOwner) { token ->
                if (token == null) {
                    loginViewModel!!.handleQuickLoginError(activity, onDialogItemClick)
                } else {
                    loginViewModel!!.quickLogin(activity, operator, token, null, false, onDialogItemClick)
                }
            }
    }

    private fun loginWithSms() {
        // The swap to SmsLoginFragment runs inside the block given to LoginLauncher for the SMS
        // platform; with no host nothing is replaced.
        LoginLauncher.launch(activity, MeltaZaPlatform.SMS) {
            val sdkHost = getSdkHost()
            sdkHost?.replaceFragment(this@QuickLoginFragment,
                SmsLoginFragment.newInstance(loginSession!!))
        }
    }
}
