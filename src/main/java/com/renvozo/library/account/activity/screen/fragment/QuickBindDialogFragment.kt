/*
 * Shows a half-screen dialog that binds the device's carrier phone number with one tap. It also
 * offers SMS binding and, depending on the bind UI mode, skip or cancel paths. onViewCreated
 * restores the view model from the activity, resolves the operator and wires each button, and the
 * quick-bind button passes the displayed number to startQuickBind, which fetches a carrier token
 * and hands it to the view model. Close, skip and hardware keys all exit through handleBack.
 * QuickLoginNetworkMonitor's login-in-progress flag is raised in onCreate and cleared in
 * onDestroy.
 */
package com.renvozo.library.account.activity.screen.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickBindViewModel
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountHalfScreenTitleView
import meltaza.agreement.AgreementHelper
import account.api.MeltaZa
import account.prefetch.OperatorManager
import account.network.AccountStatistics
import app.login.navigation.KeyEventHandler
import app.account.ui.AccountUiConfig
import app.account.ui.AgreementSpans
import app.account.ui.OperatorHelper

class QuickBindDialogFragment : MeltaZaBaseFragment(), KeyEventHandler {
    /**
     * Scoped to this fragment, so the same instance serves view setup, the token callback and
     * handleBack.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(AccountQuickBindViewModel::class.java) }

    /**
     * Assigned only in the non-null operator branch of onViewCreated; statistics reports and the
     * token fetch read it.
     */
    private lateinit var currentOperator: MobileOperator

    /**
     * Counts null token results for this fragment instance and is never reset, so once past two
     * every later failure shows the fail dialog.
     */
    private var failCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QuickLoginNetworkMonitor.setLoginInProgress(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.account_sdk_quick_bind_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before bindUiMode is read below, since the shared listener and the
        // IGNORE_AND_BIND setup both depend on the restored mode.
        viewModel.restoreFromIntent(requireActivity())

        val titleView: AccountHalfScreenTitleView = view.findViewById(R.id.title_view)
        val quickNumber: TextView = view.findViewById(R.id.tv_login_quick_number)
        val quickAgree: TextView = view.findViewById(R.id.tv_quick_login_agreement)
        val tvOperator: TextView = view.findViewById(R.id.tv_login_operator)
        val loginWithSms: View = view.findViewById(R.id.btn_login_with_sms)
        val skip: View = view.findViewById(R.id.btn_skip_bind)

        // One listener serves close, skip and, in IGNORE_AND_BIND mode, the title's right button;
        // it exits through handleBack first, then reports an event whose code differs for
        // CANCEL_AND_BIND.
        View.OnClickListener {
            handleBack()
            if (viewModel.bindUiMode == BindUIMode.CANCEL_AND_BIND) {
                AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "2",
                    "C13A2L1S3", MobileOperator.getStaticsOperatorName(currentOperator))
            } else {
                AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "2",
                    "C13A2L1S4", MobileOperator.getStaticsOperatorName(currentOperator))
            }
        }.let {
            titleView.setOnCloseListener(it)
            skip.setOnClickListener(it)
            // Only this mode swaps the title to a right-side close button and reveals skip; in
            // other modes skip keeps its layout visibility.
            if (viewModel.bindUiMode == BindUIMode.IGNORE_AND_BIND) {
                titleView.setOnRightBtnClickListener(it)
                titleView.setButtonVisibility(View.GONE, View.VISIBLE)
                titleView.setRightImageResource(AccountUiConfig.getCloseIconRes())
                skip.visibility = View.VISIBLE
            }
        }

        loginWithSms.setOnClickListener {
            AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "2",
                "C13A2L1S6", MobileOperator.getStaticsOperatorName(currentOperator))
            // Swaps this dialog for the SMS bind fragment through the host; with no host the click
            // only reports.
            sdkHost?.replaceFragment(this@QuickBindDialogFragment, NormalBindPhoneDialogFragment())
        }

        when (val operator = OperatorHelper.getMobileOperator(activity)) {
            // Without an operator nothing can be bound, so the dialog closes before any view is
            // filled.
            null -> finishActivity()
            else -> {
                currentOperator = operator
                val number = OperatorManager.getOrCreateHandler(operator).getPhoneNumber()
                quickNumber.text = number
                tvOperator.text = AgreementHelper.getLoginService(activity, operator.operatorName)
                // A null operator name becomes an empty string for the agreement text.
                AgreementSpans.setAgreementTips(activity, quickAgree, operator.operatorName ?: "")

                val button: AccountCustomButton = view.findViewById(R.id.btn_login_quick)
                button.setText(R.string.meltaza_quick_bind_button)

                val accountUIClient = MeltaZa.getNetworkConfig()
                // A zero resource id means no subtitle is configured, so the layout's own subtitle
                // stays.
                if (accountUIClient != null && accountUIClient.dialogBindSubTitle != 0) {
                    titleView.setSubTitle(getString(accountUIClient.dialogBindSubTitle))
                }

                button.setOnClickListener {
                    // The number shown on screen is the same one later passed to checkAndBind.
                    startQuickBind(number)
                }

                AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "1",
                    "C13A1L1", MobileOperator.getStaticsOperatorName(currentOperator))
            }
        }
    }

    /**
     * When the host holds this fragment, clearing the host's stack takes the place of finishing
     * the activity.
     */
    override fun finishActivity() {
        val sdkHost = sdkHost
        if (sdkHost != null && sdkHost.containsFragment(this)) {
            sdkHost.clearStack()
            return
        }
        super.finishActivity()
    }

    private fun startQuickBind(mobileNumber: String) {
        // Drops clicks within 300 ms of the previous one, so a double tap starts only one token
        // fetch.
        if (isRapidClick(300)) {
            return
        }
        val activity = activity as BaseMeltaZaActivity

        AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "2",
            "C13A2L1S1", MobileOperator.getStaticsOperatorName(currentOperator))

        // Observed with the view lifecycle owner, so the callback stops once the view is
        // destroyed.
        viewModel.fetchQuickToken(activity, currentOperator, "half").observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel.checkAndBind(activity, currentOperator, it, mobileNumber)
            } else if (++failCount > 2) {
                // Repeated token failures show the fail dialog instead of another toast
                viewModel.showQuickBindFailDialog(activity)
            } else {
                showToastMessage(resources.getString(R.string.meltaza_quick_bind_fail))
            }
        }
    }

    /**
     * CANCEL_AND_BIND reports the bind as canceled, IGNORE_AND_BIND continues the bind flow, and
     * any other mode just closes.
     */
    private fun handleBack() {
        when (viewModel.bindUiMode) {
            BindUIMode.CANCEL_AND_BIND -> viewModel.onBindCanceled(requireActivity())
            BindUIMode.IGNORE_AND_BIND -> viewModel.onContinueBind(requireActivity() as BaseMeltaZaActivity)
            else -> finishActivity()
        }
    }

    /**
     * The keyCode is not checked, so any key routed here reports a back event and exits like close
     * and skip.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AccountStatistics.reportEventWithPage(activity, SceneType.HALF_SCREEN, "13", "2",
            "C13A2L1S5", MobileOperator.getStaticsOperatorName(currentOperator))
        handleBack()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }
}
