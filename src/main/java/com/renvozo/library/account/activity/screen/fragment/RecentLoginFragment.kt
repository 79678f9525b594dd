/*
 * Shows a half-screen list of recent login choices, previous accounts and SSO entries, in a
 * horizontal RecyclerView and turns each tap into analytics reports followed by a login call on
 * MeltaZaRecentViewModel. The view model builds the adapter and receives two listener objects from
 * onViewCreated, so item clicks come back here. Both kinds of item login go through
 * ruleViewModel.requireLogin first. The back key and the title close button report the same event
 * code, but only the close button finishes the activity.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltaZaLoginScreenRecentFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountLoginFragment
import com.renvozo.library.account.util.login.LoginSession
import account.access.AccountAnalytics
import app.login.helper.MeltaZaLoginRouter
import app.login.navigation.FragmentNavigator
import app.login.navigation.KeyEventHandler
import account.network.AccountStatistics
import app.account.ui.AccountUiConfig

class RecentLoginFragment : BaseBindingAccountLoginFragment<MeltaZaLoginScreenRecentFragmentBinding, MeltaZaRecentViewModel>(),
    KeyEventHandler {
    override fun getLoginViewModelClass(): Class<MeltaZaRecentViewModel> = MeltaZaRecentViewModel::class.java

    companion object {
        /**
         * Stores the session in the arguments bundle under the "login_session" key, so it stays
         * with the fragment when Android recreates it.
         */
        fun newInstance(session: LoginSession): RecentLoginFragment {
            val fragment = RecentLoginFragment()
            val bundle = Bundle()
            bundle.putParcelable("login_session", session)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val defaultLayoutId: Int
        get() = 14

    override val layoutId: Int
        get() = R.layout.account_sdk_login_screen_recent_fragment

    /**
     * Does nothing when detached or when the host does not implement FragmentNavigator; otherwise
     * asks the host to show this fragment.
     */
    fun notifyActivity() {
        val activity = activity ?: return
        if (activity is FragmentNavigator) {
            activity.showFragment(this)
        }
    }

    /**
     * The trailing lambda shows this fragment and then starts quick login with the same session;
     * the view model decides when, or whether, it runs.
     */
    fun startHistoryLogin(activity: BaseMeltaZaActivity, bean: MeltaZaUserHistoryBean) {
        loginViewModel.loginByDevicePassword(activity, bean, null) {
            notifyActivity()
            MeltaZaLoginRouter.startQuickLogin(activity, this, loginSession)
        }
    }

    /**
     * Reports the back press to both analytics channels and returns false, so the event is not
     * marked as handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AccountStatistics.reportEventBasic(
            activity,
            SceneType.HALF_SCREEN,
            "14",
            "2",
            "C14A2L1S1"
        )
        AccountAnalytics.reportHalfClick(
            ScreenName.RECENT,
            "key_back",
            ruleViewModel.isAgreed()
        )
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On the first page the back icon becomes the close icon from AccountUiConfig.
        if (accessPage.isFirstPage()) {
            dataBinding.titleView.setBackImageResource(AccountUiConfig.getCloseIconRes())
        }
        dataBinding.titleView.setSubTitle(getString(R.string.account_sdk_click_rect_to_login))
        loginViewModel.sceneType = SceneType.HALF_SCREEN
        loginViewModel.applyScreenName(ScreenName.RECENT)
        // Passes the session's isShowDialog flag into the adapter the view model creates.
        val itemAdapter = loginViewModel.createItemAdapter(loginSession.isShowDialog)
        dataBinding.recyclerView.adapter = itemAdapter
        dataBinding.clearHistoryView.setOnClickListener {
            val activity = activity as BaseMeltaZaActivity? ?: return@setOnClickListener
            // If the list is already empty when clear is tapped, the fragment is shown again
            // before removal runs.
            if (itemAdapter.dataBeans.size == 0) {
                notifyActivity()
            }
            loginViewModel.removeLoginHistory(activity, this@RecentLoginFragment, loginSession)
            // After removal, clear stays enabled only while the view model still has a latest
            // history entry.
            dataBinding.clearHistoryView.isEnabled = loginViewModel.latestHistoryBean != null
            AccountAnalytics.reportHalfClick(
                ScreenName.RECENT,
                "clear",
                ruleViewModel.isAgreed()
            )
        }
        // Sets the same enabled rule once at creation, before any click.
        dataBinding.clearHistoryView.isEnabled = loginViewModel.latestHistoryBean != null
        dataBinding.loginOtherView.setOnClickListener {
            val activity = activity as BaseMeltaZaActivity? ?: return@setOnClickListener
            AccountAnalytics.reportHalfClick(
                ScreenName.RECENT,
                "login_other",
                ruleViewModel.isAgreed()
            )
            loginViewModel.loginWithOtherAccount(activity, this@RecentLoginFragment, loginSession)
        }
        dataBinding.titleView.setOnCloseListener {
            AccountStatistics.reportEventBasic(
                activity,
                SceneType.HALF_SCREEN,
                "14",
                "2",
                "C14A2L1S1"
            )
            finishActivity()
            AccountAnalytics.reportHalfClick(
                ScreenName.RECENT,
                "back",
                ruleViewModel.isAgreed()
            )
        }
        // Both reports use the outer activity before the local cast shadows it, so a click is
        // counted even when the fragment is detached; the login itself needs a BaseMeltaZaActivity
        // and the agreement check.
        loginViewModel.onHistoryLoginClickListener = object : MeltaZaRecentViewModel.OnHistoryLoginClickListener {
            override fun onClick(historyBean: MeltaZaUserHistoryBean) {
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "14",
                    "2",
                    "C14A2L1S2"
                )
                AccountAnalytics.reportHalfClick(
                    ScreenName.RECENT,
                    "history",
                    ruleViewModel.isAgreed()
                )

                val activity = activity as BaseMeltaZaActivity? ?: return

                ruleViewModel.requireLogin(activity) {
                    startHistoryLogin(activity, historyBean)
                }
            }
        }
        // Same flow as history clicks, but the analytics event also carries the SSO entry's app
        // name, and login goes through loginBySso.
        loginViewModel.onSsoItemClickListener = object : MeltaZaRecentViewModel.OnSsoItemClickListener {
            override fun onClick(ssoLoginData: MeltaZaLoginSsoCheckBean.DataBean) {
                AccountAnalytics.reportHalfClick(
                    ScreenName.RECENT,
                    "sso",
                    ruleViewModel.isAgreed(),
                    loginAppName = ssoLoginData.app_name
                )
                AccountStatistics.reportEventBasic(
                    activity,
                    SceneType.HALF_SCREEN,
                    "14",
                    "2",
                    "C14A2L1S3"
                )

                val activity = activity as BaseMeltaZaActivity? ?: return

                ruleViewModel.requireLogin(activity) {
                    loginViewModel.loginBySso(activity, ssoLoginData, null, false)
                }
            }
        }

        // Copies the current agreement state into accessPage before the page view is reported, so
        // the view event carries it.
        val accessPage = accessPage.apply {
            this.agreed = ruleViewModel.isAgreed()
        }
        AccountAnalytics.reportAccountView(accessPage)
        AccountStatistics.reportHalfScreenWithValue(
            activity,
            "14",
            null,
            "C14A1L1",
            null
        )

        dataBinding.recyclerView.layoutManager = object : LinearLayoutManager(view.context, HORIZONTAL, false) {
            override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                // Lay out extra screen widths ahead while one of the first items is visible
                val end = 3
                val firstVisibleItemPosition = findFirstVisibleItemPosition()
                if (firstVisibleItemPosition < end) {
                    // End-side extra space scales with distance from position 3: first visible
                    // item 0 gives 3 screen widths, 2 gives 1 width, and from 3 on only the
                    // default from super remains.
                    extraLayoutSpace[1] = (end - firstVisibleItemPosition) * resources.displayMetrics.widthPixels
                }
            }
        }

        // Puts the agreement fragment into its container; commitAllowingStateLoss does not throw
        // after state is saved, but the change can then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
    }
}
