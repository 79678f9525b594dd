/*
 * Hosts a half-screen SMS login page that shows one child step at a time in R.id.fragment_content:
 * the number input step, then the code verify step. The view model's LiveData drive the swaps
 * through showFragment: a non-null verifyPhoneLiveData value opens the verify step, and any
 * bindFailLiveData value goes back to input. Back presses, from the key or the close button, go
 * through dispatchBackKey first, which lets the child handle them and otherwise steps back from
 * verify to input. Only an unhandled back on the input step reaches handleBackPressed, which
 * clears the SDK host stack or finishes the activity.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import account.network.AccountStatistics
import com.renvozo.library.account.util.login.LoginSession
import app.account.ui.AccountUiConfig
import app.account.ui.KeyboardUtils
import app.login.navigation.KeyEventHandler

/**
 * 短信登陆页
 * 包含 [NewMeltaZaSmsInputFragment] [NewMeltaZaSmsVerifyFragment]
 * ---------------------
 * | topbar            |
 * |                   |
 * |                   |
 * |    content        |
 * |                   |
 * |                   |
 * ---------------------
 *
 * 状态：inputState -> verifyState
 */
class SmsLoginFragment : BaseBindingAccountLoginFragment<MeltazaLoginSmsFragmentBinding, MeltaZaSmsViewModel>(),
    KeyEventHandler {
    /**
     * Back goes to dispatchBackKey first; an unconsumed back, and any other key code, runs
     * handleBackPressed. The method returns true in every case, so no key event passes on to the
     * caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && dispatchBackKey(keyCode, event)) return true
        handleBackPressed()
        return true
    }

    override fun getLoginViewModelClass(): Class<MeltaZaSmsViewModel> = MeltaZaSmsViewModel::class.java

    override val layoutId: Int = R.layout.meltaza_login_sms_fragment

    override val defaultLayoutId: Int = 4

    companion object {
        /**
         * The session is put into the arguments Bundle, which the framework keeps when the
         * fragment is recreated.
         */
        fun newInstance(loginSession: LoginSession): SmsLoginFragment {
            val fragment = SmsLoginFragment()
            val args = Bundle()
            args.putParcelable("login_session", loginSession)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Requests for MeltaZaSmsViewModel get MeltaZaSmsLoginViewModel instead; every other
     * class passes through unchanged. The cast is unchecked, so the substitute must stay a subtype
     * of the requested class. This needs an attached activity for its application.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        val application = requireActivity().application
        return object : ViewModelProvider.AndroidViewModelFactory(application) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return super.create(if (modelClass == MeltaZaSmsViewModel::class.java) MeltaZaSmsLoginViewModel::class.java as Class<T> else modelClass)
            }
        }
    }

    private fun finishSelf() {
        finishActivity()
    }

    private fun onCloseClick(view: View) {
        // A null event makes dispatchBackKey report the click type "back" instead of "key_back".
        if (!dispatchBackKey(KeyEvent.KEYCODE_BACK, null)) {
            handleBackPressed()
        }
    }

    private fun onHelpClick(view: View) {
        // Only the input step sends the agreement state with the help click.
        if (isInputFragmentShown()) {
            AccountAnalytics.reportHalfClick(ScreenName.SMS, "help", ruleViewModel.isAgreed())
        } else {
            AccountAnalytics.reportHalfClick(ScreenName.SMS_VERIFY, "help")
        }
        // The Elvis fallbacks apply when phoneExtra or either of its fields is null, so the help
        // page still opens before a number is known.
        MeltaZaHelpCenterActivity.startWithPhone(
            view.context,
            2,
            loginViewModel.phoneExtra?.countryCode ?: "86",
            loginViewModel.phoneExtra?.phoneNumber ?: ""
        )
    }

    private fun onVerifyDataChanged(verifyDataBean: MeltaZaVerifyPhoneDataBean?) {
        showFragment(verifyDataBean)
    }

    /**
     * The emitted Int is ignored; any emission returns to the input step.
     */
    private fun onInputReset(integer: Int?) {
        showFragment(null)
    }

    fun isInputFragmentShown(): Boolean {
        // The step is read from the type of the fragment now in the container. Commits are
        // asynchronous, so right after showFragment this can still see the previous child.
        return childFragmentManager.findFragmentById(R.id.fragment_content) is NewMeltaZaSmsInputFragment
    }

    fun handleBackPressed() {
        val host = sdkHost
        // When the SDK host holds this fragment, its stack is cleared and the activity stays open.
        if (host != null && host.containsFragment(this)) {
            host.clearStack()
        } else {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.HALF_SCREEN,
                "4",
                "2",
                "C4A2L1S3"
            )
            // If the keyboard was open, finishing is posted 60 ms later on the top bar so the
            // keyboard can close first. Otherwise the activity finishes at once.
            if (KeyboardUtils.closeSoftInputIfShown(requireActivity())) {
                dataBinding.meltazaLoginTopBar.postDelayed({ finishSelf() }, 60)
            } else {
                finishActivity()
            }
        }
    }

    fun dispatchBackKey(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_content)
        // The current child gets the first chance to consume the key; if it does, nothing is
        // reported.
        if (fragment is KeyEventHandler) {
            val handler = fragment as KeyEventHandler
            if (handler.onKeyDown(keyCode, event)) {
                return true
            }
        }
        // A real key event has a nonzero downTime. The close button passes null, so it is reported
        // as "back".
        val clickType = if (event != null && event.downTime != 0L) "key_back" else "back"
        // On the input step this returns false so the caller closes the page. On the verify step
        // it swaps back to input and consumes the key.
        if (isInputFragmentShown()) {
            AccountAnalytics.reportHalfClick(ScreenName.SMS, clickType, ruleViewModel.isAgreed())
            return false
        } else {
            AccountAnalytics.reportHalfClick(ScreenName.SMS_VERIFY, clickType)
            showFragment(null)
            return true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ruleViewModel and sceneType are set before handleLoginSession runs and before either
        // observer below is attached.
        loginViewModel.ruleViewModel = ruleViewModel
        loginViewModel.sceneType = SceneType.HALF_SCREEN
        loginViewModel.handleLoginSession(requireActivity(), loginSession)
        dataBinding.meltazaLoginTopBar.setOnCloseListener(this::onCloseClick)
        // The help button is added only when the agreement box is checked by default.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            dataBinding.meltazaLoginTopBar.setRightButton(AccountUiConfig.getHelpIconRes(), this::onHelpClick)
        }
        AccountStatistics.reportHalfScreen(activity, "4", loginSession.devicePassword, "C4A1L1")
        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and come back with a new view.
        loginViewModel.verifyPhoneLiveData.observe(viewLifecycleOwner) { this.onVerifyDataChanged(it) }
        loginViewModel.bindFailLiveData.observe(viewLifecycleOwner) { this.onInputReset(it) }
        // savedInstanceState is not consulted, so each view creation starts again on the input
        // step.
        showFragment(null)
        val accessPage = accessPage
        accessPage.setAgreed(ruleViewModel.isAgreed())
        AccountAnalytics.reportAccountView(accessPage)
    }

    fun showFragment(verifyPhoneDataBean: MeltaZaVerifyPhoneDataBean?) {
        val fragment: Fragment
        if (verifyPhoneDataBean == null) {
            // The top-left icon changes only on the first page: close on the input step, back on
            // the verify step.
            if (accessPage.isFirstPage()) {
                //设置左上角关闭按钮icon
                dataBinding.meltazaLoginTopBar.setBackImageResource(AccountUiConfig.getCloseIconRes())
            }
            fragment = NewMeltaZaSmsInputFragment.newInstance()
            // replace removes the previous child, so the container holds one step at a time.
            // commitAllowingStateLoss lets the swap run after state is saved, but that swap is not
            // kept if the state is restored.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss()
        } else {
            if (accessPage.isFirstPage()) {
                //设置左上角返回按钮icon
                dataBinding.meltazaLoginTopBar.setBackImageResource(AccountUiConfig.getBackIconRes())
            }
            // The verify step reports its own page view and clears tipLiveData, so a tip from the
            // input step is not shown on it.
            AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.HALF_SCREEN, ScreenName.SMS_VERIFY))
            AccountStatistics.reportHalfScreen(activity, "4", loginSession.devicePassword, "C4A1L2")
            loginViewModel.tipLiveData.setValue("")
            fragment = NewMeltaZaSmsVerifyFragment.newInstance()
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, fragment)
                .commitAllowingStateLoss()
        }
    }
}
