/*
 * Shows the half-screen third-party platform login. PlatformListView fills an expandable "other
 * platforms" section, and the same list view backs the recycler adapter that loginViewModel
 * returns. An AccountAgreeRuleFragment child is embedded below them. The page view is reported
 * only after the agreement state is copied into accessPage. The close button clears the host stack
 * when this fragment is in it and otherwise finishes the activity. The back key only clears the
 * stack, and returns false when this fragment is not in it so the caller handles back. Instances
 * come from newInstance, which puts the LoginSession into the arguments.
 */
package com.renvozo.library.account.activity.screen.fragment

import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.login.platform.PlatformListView
import app.login.navigation.KeyEventHandler
import app.account.ui.AccountUiConfig
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.viewmodel.AccountPlatformLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaPlatformLoginDialogFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.util.login.LoginSession

/**
 * 半屏弹窗的三方平台登录页面
 */
class PlatformLoginDialogFragment :
    BaseBindingAccountLoginFragment<MeltazaPlatformLoginDialogFragmentBinding, AccountPlatformLoginViewModel>(),
    KeyEventHandler {

    override val layoutId: Int
        get() = R.layout.meltaza_platform_login_dialog_fragment

    override val defaultLayoutId: Int
        get() = 2

    override fun getLoginViewModelClass(): Class<AccountPlatformLoginViewModel> = AccountPlatformLoginViewModel::class.java

    override fun onDestroy() {
        // The event is reported before super.onDestroy, while activity can still be read.
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.HALF_SCREEN,
            "2",
            "2",
            "C2A2L8"
        )
        super.onDestroy()
    }

    /**
     * Unlike the close button, this never finishes the activity; a false result leaves back
     * handling to the caller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        AccountAnalytics.reportHalfClick(
            ScreenName.PLATFORM, "key_back",
            ruleViewModel.isAgreed()
        )
        val host = sdkHost
        return if (host != null && host.containsFragment(this)) {
            host.clearStack()
            true
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When this is the first page, the back image shows the close icon.
        if (accessPage.isFirstPage()) {
            dataBinding.titleView.setBackImageResource(AccountUiConfig.getCloseIconRes())
        }

        val sceneType = SceneType.HALF_SCREEN
        loginViewModel.sceneType = sceneType
        val onBackClick = View.OnClickListener {
            AccountAnalytics.reportHalfClick(
                ScreenName.PLATFORM, "back",
                ruleViewModel.isAgreed()
            )
            val host = sdkHost
            if (host != null && host.containsFragment(this)) {
                host.clearStack()
            } else {
                finishActivity()
            }
        }
        dataBinding.titleView.setOnCloseListener(onBackClick)
        // The help button is added only when the agreement box is checked by default.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            val onHelpClick = View.OnClickListener { v: View ->
                AccountAnalytics.reportHalfClick(
                    ScreenName.PLATFORM, "help",
                    ruleViewModel.isAgreed()
                )
                MeltaZaHelpCenterActivity.start(v.context, 7)
            }
            dataBinding.titleView.setRightButton(AccountUiConfig.getHelpIconRes(), onHelpClick)
        }
        val listView = PlatformListView(
            requireActivity(), this,
            dataBinding.expandableFragment.otherPlatforms, ruleViewModel, loginSession
        )
        listView.populatePlatforms(3, null)
        // Expanding is one-way: the other platforms become visible and the expand button is
        // removed.
        val showAgreeRuleContent = View.OnClickListener {
            dataBinding.expandableFragment.otherPlatforms.visibility = View.VISIBLE
            dataBinding.expandableFragment.expandButton.visibility = View.GONE
        }
        dataBinding.expandableFragment.expandButton.setOnClickListener(showAgreeRuleContent)
        // With no main platforms, the whole expandable section is hidden.
        if (listView.isMainPlatformsEmpty) {
            dataBinding.expandableFragment.root.visibility = View.GONE
        }
        dataBinding.recyclerView.adapter = loginViewModel.getAdapter(listView)
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()

        // 将协议勾选状态同步到access page后再上报页面曝光
        val accountPage = accessPage
        accountPage.setAgreed(ruleViewModel.isAgreed())
        AccountAnalytics.reportAccountView(accountPage)

        // Unlike the page-view report above, this event also carries the session's login source
        // and account name.
        val loginSource = loginSession.loginSource
        val accountName = loginSession.accountName
        AccountStatistics.reportEvent(
            activity, sceneType,
            "2", null, "C2A1L0", null, loginSource, accountName
        )
    }

    companion object {
        /**
         * Stores the session in the arguments under "login_session", so it is kept with the
         * arguments bundle when the fragment is recreated.
         */
        fun newInstance(session: LoginSession): PlatformLoginDialogFragment {
            val fragment = PlatformLoginDialogFragment()
            val args = Bundle()
            args.putParcelable("login_session", session)
            fragment.arguments = args
            return fragment
        }
    }
}
