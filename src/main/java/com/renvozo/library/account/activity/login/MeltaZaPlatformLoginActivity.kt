/*
 * Shows a full-screen login page that offers third-party login platforms. In onLoginSessionReady a
 * PlatformListView is built over the expandable panel's container and populated. It is then passed
 * to the view model, which returns the RecyclerView adapter. The expandable panel shows an expand
 * row until tapped, and the whole panel is hidden when the list view reports no main platforms.
 * Back from the top bar or the system key reports to both analytics services.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginActivity
import com.renvozo.library.account.activity.help.MeltaZaHelpCenterActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountPlatformLoginViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaPlatformLoginActivityBinding
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import com.renvozo.library.account.widget.AccountSloganView
import account.access.AccountAnalytics
import app.login.platform.PlatformListView
import account.network.AccountStatistics
import app.account.ui.AccountUiConfig

private typealias PlatformBinding = MeltazaPlatformLoginActivityBinding
private typealias PlatformModel = AccountPlatformLoginViewModel

class MeltaZaPlatformLoginActivity : BaseAccountLoginActivity<PlatformBinding, PlatformModel>() {

    companion object {

        /**
         * Unlike the SSO screen's start, this one requires a non-null session.
         */
        fun start(context: Context, loginSession: LoginSession) {
            val starter = Intent(context, MeltaZaPlatformLoginActivity::class.java)
            starter.putExtra("login_session", loginSession)
            // Android requires a new task when an activity is started from a non-Activity context.
            if (context !is Activity) {
                starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(starter)
        }
    }

    private fun onBackClicked(view: View) {
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "2", "2", "C2A2L8")
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "back", ruleViewModel.isAgreed())
        finish()
    }

    private fun showSwitchPanel(view: View) {
        // The switch is one-way: the other platforms become visible and the expand row is removed.
        // Nothing here collapses the panel again.
        dataBinding.expandableFragment.otherPlatforms.visibility = View.VISIBLE
        dataBinding.expandableFragment.expandLayout.visibility = View.GONE
    }

    private fun onHelpClicked(view: View) {
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "help", ruleViewModel.isAgreed())
        // The help center is opened from this activity with the argument 7.
        MeltaZaHelpCenterActivity.start(this, 7)
    }

    override fun getTopBar(): MeltaZaNewTopBar = dataBinding.topBar
    override fun getBackgroundView(): ImageView = dataBinding.sloganBackground
    override fun getSloganView(): AccountSloganView = dataBinding.sloganView
    override fun getBindType(): Int = 2
    override fun getEventId(): Int = 0
    override fun getLoginViewModelClass(): Class<PlatformModel> = PlatformModel::class.java
    override fun getLayoutId2(): Int = R.layout.meltaza_platform_login_activity

    override fun onLoginSessionReady(loginSession: LoginSession) {
        // The view event carries the session's login source and account name, unlike the basic
        // events used elsewhere.
        AccountStatistics.reportEvent(this, SceneType.FULL_SCREEN, "2", null, "C2A1L0", null, loginSession.loginSource, loginSession.accountName)
        dataBinding.topBar.setOnBackClickListener(::onBackClicked)
        // The help button is only added when the agreement box is checked by default.
        if (AccountUiConfig.isAgreeCheckedByDefault()) {
            dataBinding.topBar.setRightButton(AccountUiConfig.getHelpIconRes(), ::onHelpClicked)
        }

        val platformListView = PlatformListView(
            this, null,
            dataBinding.expandableFragment.otherPlatforms,
            ruleViewModel,
            loginSession
        )
        // Populating the list must happen before isMainPlatformsEmpty is read and before the list
        // view is handed to getAdapter.
        platformListView.populatePlatforms(3, null)
        dataBinding.expandableFragment.expandLayout.setOnClickListener(::showSwitchPanel)
        if (platformListView.isMainPlatformsEmpty) {
            dataBinding.expandableFragment.root.visibility = View.GONE
        }

        val platformAdapter = loginViewModel.getAdapter(platformListView)
        dataBinding.recyclerView.adapter = platformAdapter
        // The slogan is re-anchored above the list with a 20dp top margin only when the adapter
        // has exactly 3 items and there are main platforms. For example, 3 items with a hidden
        // panel keeps the layout file's placement.
        if (platformAdapter.itemCount == 3 && !platformListView.isMainPlatformsEmpty) {
            // The params are changed in place, then assigned back so the view picks up the change
            // and lays itself out again.
            var lp = dataBinding.sloganView.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = resources.getDimensionPixelOffset(R.dimen.account_sdk_20_dp)
            lp.bottomToTop = dataBinding.recyclerView.id
            dataBinding.sloganView.layoutParams = lp
        }

        accessPage.run {
            agreed = ruleViewModel.isAgreed()
            AccountAnalytics.reportAccountView(this)
        }

        // The agreement fragment is replaced on every call, so it is only attached once per call.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment()).commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Same events as the top-bar back, sent after super has handled the press.
        super.onBackPressed()
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "2", "2", "C2A2L8")
        AccountAnalytics.reportFullClick(ScreenName.PLATFORM, "back", ruleViewModel.isAgreed())
    }
}
