/*
 * Runs the half-screen phone flow in two steps: an SMS input child page sits in
 * R.id.fragment_content, and it gives way to a verify child page each time verifyPhoneLiveData
 * emits a bean. A bind failure, or going back from the verify page, returns to the input page. The
 * hardware back key and every title-bar button go first to handleKeyEvent, so the child page or
 * the verify-to-input step can take them. Only after that does handleBackAction close the flow
 * according to viewModel.uiMode. viewModel and titleBar are set in onViewCreated, so onKeyDown,
 * handleBackAction and showFragment must not run before it.
 */
package com.renvozo.library.account.activity.screen.fragment

import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.network.AccountStatistics
import app.login.navigation.KeyEventHandler
import app.account.ui.AccountUiConfig
import app.account.ui.KeyboardUtils
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsBindViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.widget.AccountHalfScreenTitleView

/**
 * 半屏弹窗形式的手机号页面：先显示手机号输入页，获取验证码后切换到验证码输入页
 */
class NormalBindPhoneDialogFragment : MeltaZaBaseFragment(), KeyEventHandler {

    /**
     * Set in onViewCreated; reading either lateinit field before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MeltaZaSmsBindViewModel
    lateinit var titleBar: AccountHalfScreenTitleView

    /**
     * Requests for MeltaZaSmsViewModel get the MeltaZaSmsBindViewModel subclass, which the
     * cast in onViewCreated relies on. Every other class goes to the standard
     * AndroidViewModelFactory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (modelClass == MeltaZaSmsViewModel::class.java) {
                    val application = requireActivity().application
                    // The unchecked cast holds because the requested class is MeltaZaSmsViewModel
                    // and the bind subclass is assignable to it.
                    MeltaZaSmsBindViewModel(application) as T
                } else {
                    ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(
                        modelClass
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on the first creation, so recreating from saved state
        // does not report this event again.
        if (savedInstanceState == null) {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.HALF_SCREEN,
                "12",
                "1",
                "C12A1L1"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.meltaza_login_bind_dialog_fragment,
            container,
            false
        )
    }

    /**
     * Only the back key is offered to handleKeyEvent first; any other key goes straight to the
     * report and handleBackAction. Both paths return true, so every key that reaches this method
     * is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode && handleKeyEvent(keyCode, event)) {
            return true
        }
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.HALF_SCREEN,
            "12",
            "2",
            "C12A2L1S6"
        )
        handleBackAction(true)
        return true
    }

    /**
     * keyBackEvent is true for the hardware back key and false for title-bar clicks; it changes
     * the outcome only in IGNORE_AND_BIND. The method does nothing when sdkHost is null.
     */
    fun handleBackAction(keyBackEvent: Boolean) {
        val host = sdkHost ?: return
        when (viewModel.uiMode) {
            BindUIMode.CANCEL_AND_BIND -> {
                // Inside the host stack the whole stack is cleared; otherwise the activity
                // finishes with a false result.
                if (host.containsFragment(this)) {
                    host.clearStack()
                } else {
                    viewModel.finishWithResult(requireActivity(), false)
                }
            }
            BindUIMode.IGNORE_AND_BIND -> {
                // Example: in IGNORE_AND_BIND, a title-bar click (false) always calls
                // finishOrJumpToPlatform, even when this fragment is in the host stack.
                if (keyBackEvent && host.containsFragment(this)) {
                    host.clearStack()
                } else {
                    // The cast throws ClassCastException if the hosting activity is not a
                    // BaseMeltaZaActivity.
                    viewModel.finishOrJumpToPlatform(requireActivity() as BaseMeltaZaActivity)
                }
            }
            else -> {
                // Every other mode, UNBIND_PHONE, VERIFY_BIND_PHONE and CHANGE_PHONE included,
                // just closes the activity.
                finishActivity()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) uses this fragment's defaultViewModelProviderFactory, and that
        // factory is what makes this cast valid.
        viewModel = ViewModelProvider(this).get(
            MeltaZaSmsViewModel::class.java
        ) as MeltaZaSmsBindViewModel
        val sceneType = SceneType.HALF_SCREEN
        viewModel.sceneType = sceneType
        viewModel.handleLoginSession(requireActivity(), null)
        titleBar = view.findViewById(R.id.title_bar)
        // One listener serves the view model and both title-bar buttons, so all three routes share
        // the same back logic.
        val onBackClick = View.OnClickListener {
            // The keyboard is hidden only when neither the child page nor the verify-to-input step
            // took the event.
            if (handleKeyEvent(KeyEvent.KEYCODE_BACK, null)) {
                return@OnClickListener
            }
            KeyboardUtils.hideKeyboard(requireActivity())
            if (BindUIMode.CANCEL_AND_BIND == viewModel.uiMode) {
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "12",
                    "2",
                    "C12A2L1S3"
                )
            } else {
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "12",
                    "2",
                    "C12A2L1S4"
                )
            }
            // false means that in IGNORE_AND_BIND a click never clears the host stack.
            handleBackAction(false)
        }
        viewModel.setOnClickListener(onBackClick)
        titleBar.setOnCloseListener(onBackClick)
        titleBar.setOnRightBtnClickListener(onBackClick)
        // Modes not listed here report no page view.
        when {
            BindUIMode.CANCEL_AND_BIND == viewModel.uiMode
                || BindUIMode.IGNORE_AND_BIND == viewModel.uiMode -> {
                AccountAnalytics.reportAccountView(
                    AccountAccessPage(
                        sceneType,
                        ScreenName.SMS_BIND
                    )
                )
            }
            BindUIMode.UNBIND_PHONE == viewModel.uiMode -> {
                AccountAnalytics.reportAccountView(
                    AccountAccessPage(
                        sceneType,
                        ScreenName.SMS_UNBIND
                    )
                )
            }
            BindUIMode.VERIFY_BIND_PHONE == viewModel.uiMode -> {
                AccountAnalytics.reportAccountView(
                    AccountAccessPage(
                        sceneType,
                        ScreenName.SMS_VERIFY_PHONE
                    )
                )
            }
            BindUIMode.CHANGE_PHONE == viewModel.uiMode -> {
                AccountAnalytics.reportAccountView(
                    AccountAccessPage(
                        sceneType,
                        ScreenName.SMS_CHANGE_PHONE
                    )
                )
            }
        }
        // Both observers are tied to the view lifecycle. They fire only once the view is started,
        // which is after the showFragment(null) below, so a value already held in
        // verifyPhoneLiveData then replaces the input page with the verify page.
        viewModel.verifyPhoneLiveData.observe(viewLifecycleOwner) { showFragment(it) }
        viewModel.bindFailLiveData.observe(viewLifecycleOwner) { showFragment(null) }
        showFragment(null)
    }

    /**
     * Returns true if the child page consumed the key, or if the verify page was showing and has
     * been swapped back to input; otherwise returns false. Title-bar clicks pass a null event.
     */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = getChildFragmentManager().findFragmentById(R.id.fragment_content)
        if (fragment is KeyEventHandler && fragment.onKeyDown(keyCode, event)) {
            return true
        }
        if (fragment is NewMeltaZaSmsVerifyFragment) {
            showFragment(null)
            return true
        }
        return false
    }

    fun showFragment(verifyPhoneData: MeltaZaVerifyPhoneDataBean?) {
        if (verifyPhoneData == null) {
            // Turns sending back on each time the input page is shown again.
            viewModel.sendEnabled = true
            val inputFragment = NewMeltaZaSmsInputFragment.newInstance()
            // In IGNORE_AND_BIND the two title buttons swap: GONE/VISIBLE here and VISIBLE/GONE on
            // the verify page, with the second one using the close icon.
            if (BindUIMode.IGNORE_AND_BIND == viewModel.uiMode) {
                titleBar.setButtonVisibility(View.GONE, View.VISIBLE)
                titleBar.setRightImageResource(AccountUiConfig.getCloseIconRes())
            }
            val accountUIClient = MeltaZa.getNetworkConfig()
            // A subtitle resource id of 0, like a missing config, gives an empty subtitle.
            if (accountUIClient == null || accountUIClient.dialogBindSubTitle == 0) {
                titleBar.setSubTitle("")
            } else {
                titleBar.setSubTitle(getString(accountUIClient.dialogBindSubTitle))
            }
            // commitAllowingStateLoss lets this run from LiveData callbacks after the state is
            // saved, but the replace can then be lost when the fragment is restored.
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_content, inputFragment)
                .commitAllowingStateLoss()
        } else {
            if (BindUIMode.IGNORE_AND_BIND == viewModel.uiMode) {
                titleBar.setButtonVisibility(View.VISIBLE, View.GONE)
            }
            // The subtitle is built from the bean's phoneCC and phoneEncode fields.
            val title = getString(
                R.string.accoun_verification_code_sent_via_sms,
                verifyPhoneData.phoneCC,
                verifyPhoneData.phoneEncode
            )
            titleBar.setSubTitle(title)

            val verifyFragment = NewMeltaZaSmsVerifyFragment.newInstance()
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.HALF_SCREEN,
                "4",
                "1",
                "C12A1L2"
            )

            val transaction = childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragment_content,
                    verifyFragment
                )
            transaction.commitAllowingStateLoss()
        }
    }
}
