/*
 * Shows the accounts used before and lets the user log in again with one of them, clear an entry,
 * or switch to another account. onLoginSessionReady takes the item adapter from loginViewModel,
 * sizes the list from the screen height, and connects the top bar and buttons to companion helpers
 * that each receive this activity. Taps on history and SSO rows reach the activity through
 * listeners stored on loginViewModel, and both go through ruleViewModel.requireLogin before any
 * login call. loginViewModel.latestHistoryBean decides whether the clear button is enabled, and a
 * scroll listener fades and hides the bottom mask as the list nears its end.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginRecentActivityBinding
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import account.access.AccountAnalytics
import account.network.AccountStatistics
import app.login.helper.MeltaZaLoginRouter
import app.base.util.view.display.DensityUtils

/**
 * 历史登录界面
 */
class MeltaZaLoginRecentActivity : BaseAccountLoginActivity<MeltazaLoginRecentActivityBinding, MeltaZaRecentViewModel>() {
    companion object {
        /**
         * The session travels under the "login_session" extra. A context that is not an Activity
         * has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is set only in that case.
         */
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, MeltaZaLoginRecentActivity::class.java)
            intent.putExtra("login_session", loginSession)
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private fun getRuleViewModel(activity: MeltaZaLoginRecentActivity): MeltaZaRuleViewModel {
            return activity.ruleViewModel
        }

        private fun getBinding(activity: MeltaZaLoginRecentActivity): MeltazaLoginRecentActivityBinding {
            return activity.dataBinding
        }

        /**
         * itemCount is read after removeLoginHistory has run, so it counts whatever the adapter
         * holds at that point. When it is 3 or fewer, the list's maxHeight is set to 0 and the
         * mask is hidden. The activity finishes once dataBeans is empty, so clearing the last
         * entry leaves this screen.
         */
        private fun onClearClick(
            activity: MeltaZaLoginRecentActivity,
            loginSession: LoginSession,
            adapter: MeltaZaRecentViewModel.ItemAdapter,
            view: View
        ) {
            activity.loginViewModel.removeLoginHistory(activity, null, loginSession)
            val itemCount = adapter.itemCount
            if (itemCount <= 3) {
                getBinding(activity).recyclerView.maxHeight = 0
                getBinding(activity).recentMask.setVisibility(View.GONE)
            }
            // This uses the same rule as the first setup: the button stays enabled only while a
            // latest history entry remains.
            getBinding(activity).clearHistoryView.setEnabled(activity.loginViewModel.latestHistoryBean != null)
            if (adapter.dataBeans.size == 0) {
                activity.finish()
            }
            AccountAnalytics.reportFullClick(ScreenName.RECENT, "clear", activity.ruleViewModel.isAgreed())
        }

        private fun onLoginOtherClick(activity: MeltaZaLoginRecentActivity, loginSession: LoginSession, view: View) {
            AccountAnalytics.reportFullClick(ScreenName.RECENT, "login_other", activity.ruleViewModel.isAgreed())
            activity.loginViewModel.loginWithOtherAccount(activity, null, loginSession)
        }

        /**
         * The screen finishes before the click is reported, and ruleViewModel is still readable at
         * that point.
         */
        private fun onBackClick(activity: MeltaZaLoginRecentActivity, view: View) {
            activity.finish()
            AccountAnalytics.reportFullClick(ScreenName.RECENT, "back", activity.ruleViewModel.isAgreed())
        }
    }

    override fun getTopBar(): MeltaZaNewTopBar {
        return dataBinding.meltazaLoginTopBar
    }

    override fun getBackgroundView(): ImageView {
        return dataBinding.ivSloganBg
    }

    override fun getLayoutId2(): Int {
        return R.layout.meltaza_login_recent_activity
    }

    override fun getLoginViewModelClass(): Class<MeltaZaRecentViewModel> {
        return MeltaZaRecentViewModel::class.java
    }

    override fun onLoginSessionReady(loginSession: LoginSession) {
        val activity = this
        loginViewModel.applyScreenName(ScreenName.RECENT)
        // isShowDialog from the session is passed on to the adapter the view model builds.
        val adapter = loginViewModel.createItemAdapter(loginSession.isShowDialog)
        val binding = dataBinding
        run {
            // The screen height is converted to dp as heightPixels / density. For example, 2400 px
            // at density 3.0 gives 800 dp, which is over 700, so 290 dp applies. 1920 px at 3.0
            // gives 640 dp, which matches neither bound, so 240 dp applies.
            val density: Float = getResources().getDisplayMetrics().density
            // 根据屏幕高度调整最大高度和最小高度
            val screenHeight: Float = getResources().getDisplayMetrics().heightPixels / density
            val defaultHeight: Int
            defaultHeight = if (screenHeight < 640f) {
                DensityUtils.densityDpDefault(200f)
            } else if (screenHeight > 700f) {
                DensityUtils.densityDpDefault(290f)
            } else {
                DensityUtils.densityDpDefault(240f)
            }
            // The minimum and maximum heights are the same value, so the list starts at one fixed
            // height for that screen class.
            binding.recyclerView.setMinimumHeight(defaultHeight)
            binding.recyclerView.maxHeight = defaultHeight
        }
        binding.recyclerView.setAdapter(adapter)
        // The click lambdas capture this adapter and this session, so onClearClick checks the same
        // list that is on screen.
        binding.clearHistoryView.setOnClickListener { view -> onClearClick(activity, loginSession, adapter, view) }
        binding.clearHistoryView.setEnabled(loginViewModel.latestHistoryBean != null)
        binding.loginOtherView.setOnClickListener { view -> onLoginOtherClick(activity, loginSession, view) }
        binding.meltazaLoginTopBar.setOnBackClickListener { view -> onBackClick(activity, view) }
        // A history row is reported first and then passes through requireLogin. The login itself
        // is loginByDevicePassword, whose trailing lambda opens the quick-login route with this
        // session and then finishes this screen.
        loginViewModel.onHistoryLoginClickListener = (MeltaZaRecentViewModel.OnHistoryLoginClickListener(fun(historyBean: MeltaZaUserHistoryBean) {
            AccountAnalytics.reportFullClick(ScreenName.RECENT, "history", getRuleViewModel(activity).isAgreed())
            AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "14", "2", "C14A2L1S2")
            getRuleViewModel(activity).requireLogin(activity, { ->
                activity.loginViewModel.loginByDevicePassword(
                    activity, historyBean, null
                ) { ->
                    MeltaZaLoginRouter.startQuickLogin(activity, null, loginSession)
                    activity.finish()
                }
            })
        }))
        // SSO clicks are reported with the app's name rather than the agreement state, and they
        // are also gated by requireLogin before loginBySso runs.
        loginViewModel.onSsoItemClickListener = (MeltaZaRecentViewModel.OnSsoItemClickListener({ ssoLoginData ->
            AccountAnalytics.reportFullClick(ScreenName.RECENT, "sso", loginAppName = ssoLoginData.app_name)
            AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "14", "2", "C14A2L1S3")
            getRuleViewModel(activity).requireLogin(activity) { ->
                loginViewModel.loginBySso(activity, ssoLoginData, null, false)
            }
        }))

        val page = accessPage
        // The agreement state is copied onto the page before it is reported, so the view event
        // carries it.
        page.agreed = ruleViewModel.isAgreed()
        AccountAnalytics.reportAccountView(page)

        AccountStatistics.reportFullScreenWithValue(this, "14", loginSession.devicePassword, "C14A1L1", null)
        // commitAllowingStateLoss does not throw if the state was already saved, but the fragment
        // change can then be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
            .commitAllowingStateLoss()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                updateRecentMask()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateRecentMask()
            }

            // 根据列表是否还能向下滚动调整底部遮罩
            fun updateRecentMask() {
                val manager: LinearLayoutManager = binding.recyclerView.getLayoutManager() as LinearLayoutManager
                val pos: Int = manager.findLastVisibleItemPosition()
                // When the last row is visible, alpha is (rowBottom − listHeight) / maskHeight.
                // For example, a bottom of 1100 in a 1000-high list with a 200-high mask gives
                // 0.5, and alpha falls to 0 as the row reaches the list bottom.
                if (pos == adapter.getItemCount() - 1) {
                    // If the last row has no laid-out view yet, the method returns early and
                    // neither alpha nor visibility changes.
                    val itemView: View = manager.findViewByPosition(pos) ?: return
                    binding.recentMask.setAlpha(
                        (itemView.getBottom() - binding.recyclerView.getHeight() + 0.0f)
                                / binding.recentMask.getHeight()
                    )
                } else {
                    binding.recentMask.setAlpha(1.0f)
                }
                // Visibility depends only on whether the list can still scroll down, separately
                // from the alpha set above.
                if (binding.recyclerView.canScrollVertically(1)) {
                    binding.recentMask.setVisibility(View.VISIBLE)
                } else {
                    binding.recentMask.setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * The base back handling runs first, and both reports are sent afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AccountAnalytics.reportFullClick(ScreenName.RECENT, "key_back", ruleViewModel.isAgreed())
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "14", "2", "C14A2L1S1")
    }

    override fun getBindType(): Int {
        return 0
    }

    override fun getEventId(): Int {
        return 14
    }
}
