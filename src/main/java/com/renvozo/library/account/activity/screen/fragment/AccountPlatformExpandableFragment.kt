/*
 * Shows alternative login platforms under a login screen, either as an expand entry that reveals
 * the list or as the list shown at once. onViewCreated reads the "login_session" argument. It
 * builds a PlatformListView over otherPlatforms with the rule view model found via
 * getBaseFragment, and fills it from getAvailablePlatforms. It then picks the expand entry, the
 * open list, or hiding the whole view. Tapping the entry reports statistics and analytics, then
 * swaps the entry for the list. Create through newInstance, otherwise the session passed on is
 * null.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.AccountPlatformExpandableFragmentBinding
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import account.network.AccountStatistics
import account.api.MeltaZa
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.util.login.LoginSession
import app.account.config.AccountConfig
import app.login.platform.PlatformListView

class AccountPlatformExpandableFragment : BaseBindingAccountFragment<AccountPlatformExpandableFragmentBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.account_platform_expandable_fragment
    }

    /**
     * The store owner is the topmost MeltaZaBaseFragment ancestor, or the activity when
     * getBaseFragment returns null. Resolved lazily, on first access after attach.
     */
    private val mRuleViewModel by lazy {
        ViewModelProvider(getBaseFragment() ?: requireActivity()).get(
                MeltaZaRuleViewModel::class.java)
    }

    /**
     * Climbs while the parent's parent is also an MeltaZaBaseFragment. With A > B > C > this,
     * it returns A. If the top is a NewMeltaZaSmsInputFragment, or the direct parent is not a
     * base fragment, the result is null and callers fall back to the activity or this fragment.
     */
    private fun getBaseFragment(): MeltaZaBaseFragment? {
        //逐级向上遍历直到父节点不是 MeltaZaBaseFragment
        var parent: Fragment? = parentFragment
        while (parent is MeltaZaBaseFragment &&
            parent.parentFragment is MeltaZaBaseFragment) {
            parent = parent.parentFragment
        }
        if (parent is NewMeltaZaSmsInputFragment) {
            parent = null
        }

        return parent as? MeltaZaBaseFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is null when the fragment was built without newInstance.
        val session = arguments?.getParcelable<LoginSession>("login_session")
        val platformListView = PlatformListView(requireActivity(),
            getBaseFragment() ?: this, dataBinding.otherPlatforms, mRuleViewModel, session)
        // The list holds MeltaZa's disabled platforms plus the entries added for the current
        // loginType.
        platformListView.populatePlatforms(0, getAvailablePlatforms())
        // The entry goes GONE once the list is shown, so this handler runs at most once per view.
        dataBinding.expandLayout.setOnClickListener {
            reportMoreClick()
            val params = AccountAccessPage(mRuleViewModel.sceneType, mRuleViewModel.getScreenName()).apply {
                elementName = "more"
                agreed = mRuleViewModel.isAgreed()
                // The carrier name is only set when an operator is known; otherwise the field
                // keeps its default.
                if (mRuleViewModel.mobileOperator != null) {
                    carrierName = MobileOperator.getStaticsOperatorName(mRuleViewModel.mobileOperator)
                }
            }
            AccountAnalytics.reportAccountClick(params)
            showLoginEntry()
        }
        // With an operator available, the entry uses the "other login way" label instead of the
        // layout's text.
        if (mRuleViewModel.hasOperator) {
            dataBinding.expandButton.text = getString(R.string.meltaza_other_login_way_zh)
        }

        val isPlanOne = AccountConfig.isMainlandPlanOne()
        // Trace: empty main platforms → the view is gone. HALF_SCREEN with plan one → also gone.
        // Otherwise, plan three or plan one → the list is opened at once. Any other plan → the
        // collapsed entry stays until tapped.
        if (!platformListView.isMainPlatformsEmpty &&
                (mRuleViewModel.sceneType != SceneType.HALF_SCREEN || !isPlanOne)) {
            if (AccountConfig.isMainlandPlanThree() || isPlanOne) {
                showLoginEntry()
            }
        } else {
            view.visibility = View.GONE
        }
    }

    private fun showLoginEntry() {
        dataBinding.expandLayout.visibility = View.GONE
        dataBinding.otherPlatforms.visibility = View.VISIBLE
    }

    private fun getAvailablePlatforms(): MutableList<MeltaZaPlatform> {
        // Starts from the disabled platforms in the client configs. loginType 4 appends SMS and
        // PHONE_PASSWORD, and 3 appends SMS. Any other type returns the list unchanged.
        val result = MeltaZa.getDisabledPlatforms(MeltaZa.getClientConfigs())
        when (mRuleViewModel.loginType) {
            4 -> {
                result.add(MeltaZaPlatform.SMS)
                result.add(MeltaZaPlatform.PHONE_PASSWORD)
            }
            3 -> {
                result.add(MeltaZaPlatform.SMS)
            }
        }
        return result
    }

    private fun reportMoreClick() {
        // Only login types 3 and 4 send a basic event, each with its own fixed codes; other types
        // report nothing here.
        when (mRuleViewModel.loginType) {
            3 -> {
                AccountStatistics.reportEventBasic(activity, SceneType.HALF_SCREEN, "10", "2", "C10A2L1S2")
            }
            4 -> {
                AccountStatistics.reportEventBasic(activity, SceneType.HALF_SCREEN, "4", "2", "C4A2L1S2")
            }
        }
    }

    companion object {

        fun newInstance(loginSession: LoginSession): AccountPlatformExpandableFragment {
            val fragment = AccountPlatformExpandableFragment()
            val arguments = Bundle()
            // This is stored under the same key that onViewCreated reads back.
            arguments.putParcelable("login_session", loginSession)
            fragment.arguments = arguments
            return fragment
        }
    }
}
