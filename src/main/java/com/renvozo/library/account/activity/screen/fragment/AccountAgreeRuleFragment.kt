/*
 * Shows the agreement checkbox and policy text on login screens, and shares the agreed state with
 * other fragments through a MeltaZaRuleViewModel scoped to an ancestor. onViewCreated fills the
 * policy text, sets the checkbox from the view model and wires a click handler. The click handler
 * flips the checkbox, writes the new value into agreedLiveData and reports a "check" click event.
 * An observer keeps the checkbox in step when other code changes agreedLiveData.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.login.fragment.MeltaZaSmsInputFragment
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsInputFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginAgreeLayoutBinding
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import app.account.ui.AccountUiConfig
import app.account.ui.AgreementSpans

/**
 * 协议
 */
class AccountAgreeRuleFragment : BaseBindingAccountFragment<MeltazaLoginAgreeLayoutBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.meltaza_login_agree_layout
    }

    /**
     * The owner chosen here decides which screens share the agreement. Inside an SMS input
     * fragment it skips one level: with Activity > X > MeltaZaSmsInputFragment > this, the store
     * owner is X. Otherwise it is the direct parent. Either way it falls back to the activity when
     * that fragment has no parent. The lambda is lazy, so it runs on first use, after attach.
     */
    private val viewModel by lazy {
        val parentFragment = parentFragment
        if ((parentFragment is MeltaZaSmsInputFragment ||
                        parentFragment is NewMeltaZaSmsInputFragment)) {
            ViewModelProvider((parentFragment).parentFragment
                ?: requireActivity()).get(MeltaZaRuleViewModel::class.java)
        } else {
            ViewModelProvider(parentFragment
                    ?: requireActivity()).get(MeltaZaRuleViewModel::class.java)
        }
    }

    override fun onDestroyView() {
        // Observers registered with this fragment as owner are dropped before the view is torn
        // down.
        viewModel.agreedLiveData.removeObservers(this)
        super.onDestroyView()
        // 从父节点移除这个View
        val view = view ?: return
        (view.parent as ViewGroup?)?.removeView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In the ad half-screen scene, the root's start and end margins are zeroed. The cast
        // assumes the container gives MarginLayoutParams. Reassigning layoutParams makes the view
        // lay out again.
        if (viewModel.sceneType == SceneType.AD_HALF_SCREEN) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 0
                marginEnd = 0
                view.layoutParams = this
            }
        }

        // The operator name passes as null when the view model has no mobile operator.
        AgreementSpans.setPolicyTips(requireActivity(),
            dataBinding.tvLoginAgreement,
            viewModel.mobileOperator?.operatorName,
            viewModel.policyBeans,
            viewModel.hasOperator,
            viewModel.policyEnabled)

        dataBinding.chbAgreeRule.setImageResource(AccountUiConfig.getAgreeRuleIcon())

        // The initial state comes from the view model, so a recreated view shows the stored
        // agreement.
        dataBinding.chbAgreeRule.isSelected = viewModel.isAgreed()
        dataBinding.chbAgreeRule.setOnClickListener {
            val newState = !dataBinding.chbAgreeRule.isSelected
            dataBinding.chbAgreeRule.isSelected = newState
            // The observer below also receives this write and sets isSelected to the same value.
            viewModel.agreedLiveData.value = newState
            val params = AccountAccessPage(viewModel.sceneType, viewModel.getScreenName()).apply {
                elementName = "check"
                agreed = !newState
                carrierName = viewModel.mobileOperator?.staticsOperatorName
                scenesEnter = viewModel.statisticsSource
            }
            AccountAnalytics.reportAccountClick(params)
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. Changes made
        // elsewhere to agreedLiveData are mirrored on the checkbox.
        viewModel.agreedLiveData.observe(viewLifecycleOwner) { isAgree ->
            dataBinding.chbAgreeRule.isSelected = isAgree
        }
    }
}
