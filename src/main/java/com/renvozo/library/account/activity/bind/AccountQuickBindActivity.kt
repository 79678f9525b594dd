/*
 * Full-screen page that binds a phone number through operator number authentication. The companion
 * builders pack the mode, bind data, handle code and unbind option into the intent. onCreate marks
 * a login as in progress, resolves the mobile operator or closes, restores view-model state,
 * reports the view and wires the UI. The bind button fetches an operator token and passes it to
 * checkAndBind. Cancel, skip, close and back all run handleBackAction, whose outcome depends on
 * bindUiMode. A RESULT_OK from a started activity is forwarded to the caller and ends this page.
 */
package com.renvozo.library.account.activity.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import meltaza.agreement.AgreementHelper
import account.prefetch.OperatorConfig
import account.prefetch.OperatorManager
import account.network.AccountStatistics
import app.account.ui.AccountUiConfig
import app.account.ui.AgreementSpans
import app.account.ui.OperatorHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.viewmodel.AccountQuickBindViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.MobileOperator
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.MeltaZaNewTopBar

/**
 * 号码认证一键绑定
 */
class AccountQuickBindActivity : BaseAccountLoginRegisterActivity() {
    /**
     * Activity-scoped, so the same instance is returned on every access within this activity.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(AccountQuickBindViewModel::class.java)
    }
    override fun getBindType(): Int = 11

    /**
     * Assigned in onCreate before initView; if no operator is found the page finishes first and
     * nothing reads it.
     */
    private lateinit var mobileOperator: MobileOperator
    /**
     * Counts null token results in this instance. It is never reset, so earlier failures count
     * toward the dialog threshold.
     */
    private var bindFailCount = 0

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            uiMode: BindUIMode,
            bindData: MeltaZaBindDataBean?,
            handleCode: String?
        ): Intent {
            // Delegates with showUnbindOldPhone left at its default of true.
            return createIntentWithUnbindOption(context, uiMode, bindData, handleCode)
        }

        @JvmStatic
        fun createIntentWithUnbindOption(
            context: Context,
            uiMode: BindUIMode,
            bindData: MeltaZaBindDataBean?,
            handleCode: String? = null,
            showUnbindOldPhone: Boolean = true
        ): Intent {
            return Intent(context, AccountQuickBindActivity::class.java).apply {
                putExtra("UiMode", uiMode)
                putExtra("bind_data", bindData)
                putExtra("handle_code", handleCode)
                putExtra("show_unbind_old_phone", showUnbindOldPhone)
            }
        }

        @JvmStatic
        fun start(context: Context, uiMode: BindUIMode?, bindData: MeltaZaBindDataBean?) {
            // A null mode falls back to CANCEL_AND_BIND; no handle code is passed.
            val intent = createIntentWithUnbindOption(context, uiMode ?: BindUIMode.CANCEL_AND_BIND, bindData)
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_quick_bind_fullscreen)
        // Set before the operator check; if the page then finishes here, onDestroy still runs and
        // clears the flag.
        QuickLoginNetworkMonitor.setLoginInProgress(true)
        val mobileOperator = OperatorHelper.getMobileOperator(this)
        if (mobileOperator == null) {
            finish()
            return
        }
        this.mobileOperator = mobileOperator
        // Must precede the access report and initView, which read bindData and bindUiMode from the
        // view model.
        viewModel.restoreFromIntent(this)
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "13",
            "1",
            "C13A1L1",
            MobileOperator.getStaticsOperatorName(this.mobileOperator)
        )
        val accessPage = AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.QUICK_BIND)
        // Marks the view as part of a login flow when the bind data carries login data.
        accessPage.setLoginProcess(viewModel.bindData.loginData != null)
        AccountAnalytics.reportAccountView(accessPage)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        QuickLoginNetworkMonitor.setLoginInProgress(false)
    }

    fun initView() {
        val topBar = findViewById<MeltaZaNewTopBar>(R.id.meltaza_login_top_bar)
        val tvAgree = findViewById<TextView>(R.id.tv_login_agreement)
        val operatorManager = OperatorManager.getOrCreateHandler(mobileOperator)
        val maskedPhone = operatorManager.getPhoneNumber()
        val tvPhone = findViewById<TextView>(R.id.tv_login_quick_number)
        val btnSkipBind = findViewById<View>(R.id.btn_skip_bind)

        // In IGNORE_AND_BIND mode the top bar switches to a right-hand close icon and a skip
        // button appears.
        if (viewModel.bindUiMode == BindUIMode.IGNORE_AND_BIND) {
            topBar.setButtonVisibility(View.GONE, View.VISIBLE)
            topBar.setRightImageResource(AccountUiConfig.getCloseIconRes())
            btnSkipBind.visibility = View.VISIBLE
        }

        tvPhone.text = maskedPhone
        tvAgree.text = AgreementHelper.getLoginAgreement(this, mobileOperator.operatorName)
        AgreementSpans.setAgreementTips(this, tvAgree, mobileOperator.operatorName)

        // Back, the right button and skip share one listener, so all three report by mode and then
        // run handleBackAction.
        val listener: View.OnClickListener = View.OnClickListener {
            onBindCancelClick(it)
        }

        topBar.setOnBackClickListener(listener)
        topBar.setOnRightBtnClickListener(listener)
        btnSkipBind.setOnClickListener(listener)

        val btnNext = findViewById<AccountCustomButton>(R.id.btn_bind)
        findViewById<TextView>(R.id.tv_login_operator).text =
            AgreementHelper.getLoginService(this, mobileOperator.operatorName)
        val title = findViewById<TextView>(R.id.meltaza_login_top_content)
        if (viewModel.bindUiMode == BindUIMode.IGNORE_AND_BIND) {
            title.text = resources.getString(R.string.meltaza_bind_phone_second_tilte_zh)
        }
        btnNext.setText(R.string.meltaza_quick_bind_button)
        // The phone text read once in initView is passed on to the bind check.
        btnNext.setOnClickListener {
            onSecurityBindClick(maskedPhone)
        }

        val btnSms = findViewById<View>(R.id.btn_login_with_sms)
        btnSms.setOnClickListener {
            onSmsLoginClick(it)
        }
        btnSms.visibility = View.VISIBLE
    }

    fun onSecurityBindClick(maskedPhone: String) {
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S1",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )
        // The observer is tied to this activity's lifecycle, so results arriving after destruction
        // are not delivered.
        viewModel.fetchQuickToken(this, mobileOperator, "full")
            .observe(this) { config ->
                onQuickBindResult(maskedPhone, config)
            }
    }

    private fun onQuickBindResult(maskedPhone: String, config: OperatorConfig?) {
        if (config != null) {
            viewModel.checkAndBind(this, mobileOperator, config, maskedPhone)
        } else {
            // Pre-increment: the first and second failures show a toast, and the third and every
            // later one shows the fail dialog.
            if (++bindFailCount > 2) {
                viewModel.showQuickBindFailDialog(this)
            } else {
                showToast(resources.getString(R.string.meltaza_quick_bind_fail))
            }
        }
    }

    private fun onSmsLoginClick(v: View) {
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S7",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )
        viewModel.showBindPage(this)
    }

    private fun onBindCancelClick(v: View) {
        // Cancel mode and every other mode report different click codes before the same back
        // handling.
        if (viewModel.bindUiMode == BindUIMode.CANCEL_AND_BIND) {
            AccountStatistics.reportEventWithPage(
                this,
                SceneType.FULL_SCREEN,
                "13",
                "2",
                "C13A2L1S3",
                MobileOperator.getStaticsOperatorName(mobileOperator)
            )
        } else {
            AccountStatistics.reportEventWithPage(
                this,
                SceneType.FULL_SCREEN,
                "13",
                "2",
                "C13A2L1S4",
                MobileOperator.getStaticsOperatorName(mobileOperator)
            )
        }
        handleBackAction()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is forwarded with its data and ends the page; other results leave it
        // open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onBackPressed() {
        // The back report is sent after handleBackAction, even when that call has already finished
        // the page.
        handleBackAction()
        AccountStatistics.reportEventWithPage(
            this,
            SceneType.FULL_SCREEN,
            "13",
            "2",
            "C13A2L1S5",
            MobileOperator.getStaticsOperatorName(mobileOperator)
        )
    }

    /**
     * For modes other than the two handled here, this calls the parent's onBackPressed directly.
     * The override in this class and its report are not re-entered, so a cancel click in such a
     * mode sends no back report.
     */
    fun handleBackAction() {
        when (viewModel.bindUiMode) {
            BindUIMode.CANCEL_AND_BIND -> {
                viewModel.onBindCanceled(this)
            }

            BindUIMode.IGNORE_AND_BIND -> {
                viewModel.onContinueBind(this)
            }

            else -> {
                super.onBackPressed()
            }
        }
    }
}
