/*
 * Shows a privacy-policy consent dialog whose behaviour comes from a view model that must be
 * assigned before the view is created; without one the dialog dismisses itself. Two config flags
 * pick the layout, the view model's operator and policy flags plus isRegister pick the button
 * texts, and AgreementSpans fills the clause text. Both buttons hand off to the view model and
 * clear reportBackPending, so onDestroyView logs a "key_back" click only when the dialog closed
 * some other way.
 */
package com.renvozo.library.account.activity.login.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.analytics.ScreenName
import account.access.AccountAnalytics
import account.api.MeltaZa
import app.account.ui.AgreementSpans

class AccountPolicyDialogFragment : DialogFragment() {
    var viewModel: MeltaZaRuleViewModel? = null

    var isRegister = false
    /**
     * Stays true until a button is tapped; while true, destroying the view is reported as a back
     * press.
     */
    private var reportBackPending = true

    override fun getTheme(): Int {
        // Only an exact match on this manufacturer string swaps in the compat alert style; all
        // other devices keep the default theme.
        return if (Build.MANUFACTURER == "Meitu") {
            R.style.AccountMDDialog_Compat_Alert
        } else {
            super.getTheme()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no view model the dialog dismisses itself and returns no view, so onViewCreated
        // never runs.
        return if (viewModel == null) {
            dismissAllowingStateLoss()
            null
        } else if (MeltaZa.getConfig().isEnabled("privacy_policy_ui_test")) {
            inflater.inflate(R.layout.account_policy_dialog_ab, container, false)
        } else if (MeltaZa.getConfig().isEnabled("privacy_policy_ui_contrast")) {
            inflater.inflate(R.layout.account_policy_dialog, container, false)
        } else {
            inflater.inflate(R.layout.account_policy_dialog, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Skipped after either button, and also skipped when the view model is null.
        if (reportBackPending) {
            viewModel?.let {
                AccountAnalytics.reportClick(it.sceneType, it.getScreenName(), "key_back", false, it.mobileOperator?.getStaticsOperatorName(), ScreenName.PRIVACY)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Taps outside the dialog do not cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.openPolicyPage(requireActivity())
        val operatorName = viewModel?.mobileOperator?.getOperatorName()
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvAgree = view.findViewById<TextView>(R.id.tv_agree)

        // Operator case uses the Chinese strings; a null policyEnabled counts as enabled here
        // because only an explicit false picks the oauth text.
        if (viewModel?.hasOperator == true) {
            view.findViewById<TextView>(R.id.tv_title).setText(R.string.account_terms_of_use_and_privacy_policy_zh)
            tvCancel.setText(R.string.meltaza_cancel_zh)
            if (viewModel?.policyEnabled == false) {
                tvAgree.setText(R.string.account_agree_and_oauth_zh)
            } else {
                if (isRegister) {
                    tvAgree.setText(R.string.account_agree_and_register_zh)
                } else {
                    tvAgree.setText(R.string.account_agree_and_login_zh)
                }
            }
        } else {
            // Without an operator, only registration changes the agree text; otherwise the
            // layout's own texts remain.
            if (isRegister) {
                tvAgree.setText(R.string.account_agree_and_register)
            }
        }
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        // The strict "== true" checks make a null view model or flag count as false.
        AgreementSpans.setPolicyTips(
            requireActivity(), tvContent, operatorName,
            viewModel?.policyBeans, viewModel?.hasOperator == true, viewModel?.policyEnabled == true
        )

        tvCancel.setOnClickListener {
            // 隐私政策点击取消并不是点击弹窗的“返回”，不需要reportBackPending
            viewModel?.onCancelClick()
            // Cleared before dismissing, because dismissing destroys the view and onDestroyView
            // would otherwise log a back press.
            reportBackPending = false
            dismissAllowingStateLoss()
        }
        tvAgree.setOnClickListener {
            // 隐私政策点击同意并不是点击弹窗的“返回”，不需要reportBackPending
            viewModel?.onAgreeClick(requireActivity())
            reportBackPending = false
            dismissAllowingStateLoss()
        }
    }
}
