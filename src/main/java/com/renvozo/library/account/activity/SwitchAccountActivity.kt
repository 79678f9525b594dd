/*
 * Shows the saved account history so the user can switch to another account, remove saved entries
 * or start a fresh login. onCreate builds the screen only once the SDK reports ready. A
 * SwitchAccountViewModel holds the list adapter, whose editMode switches between a browsing state,
 * with the login-other button shown, and an editing state, where the clear hint shows if more than
 * one entry exists. Item callbacks either delete an entry or try a device-password login through
 * MeltaZaRecentViewModel, falling back to startLogin, which picks email, platform or phone login
 * from the last stored user. AccountStatistics.sceneSwitch is set in onCreate and cleared in
 * onDestroy, and both onCreate and finish put RESULT_OK on the launch intent.
 */
package com.renvozo.library.account.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaRecentViewModel
import com.renvozo.library.account.activity.viewmodel.SwitchAccountAdapter
import com.renvozo.library.account.activity.viewmodel.SwitchAccountViewModel
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.analytics.ScreenName
import account.api.MeltaZa
import account.api.LoginParams
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import account.activity.AccountActivityStack
import account.history.UserHistoryListener
import account.dialog2.VerticalImageSpan
import account.network.AccountStatistics
import com.renvozo.library.account.open.UI
import app.account.ui.AccountUserStore
import app.account.ui.UserHistoryStore
import app.login.helper.MeltaZaLoginRouter
import com.renvozo.library.account.util.AccountLanauageUtil
import com.renvozo.library.account.util.login.LoginSession
import account.webjs.SwitchAccountJsHandler
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import app.base.util.view.display.DensityUtils

class SwitchAccountActivity : BaseAccountLoginRegisterActivity() {

    /**
     * Obtained lazily through ViewModelProvider, so the same instance, and the adapter stored on
     * it, is returned after a configuration change.
     */
    private val viewModel: SwitchAccountViewModel by lazy {
        ViewModelProvider(this).get(SwitchAccountViewModel::class.java)
    }

    /**
     * The screen name is applied once, when this lazy value is first read, which happens only when
     * the login callback runs for an entry.
     */
    private val loginViewModel: MeltaZaRecentViewModel by lazy {
        ViewModelProvider(this).get(MeltaZaRecentViewModel::class.java).apply {
            applyScreenName(ScreenName.SWITCH)
        }
    }

    /**
     * getEventId and getBindType return the same fixed value.
     */
    override fun getEventId(): Int {
        return 15
    }

    override fun getBindType(): Int {
        return 15
    }

    /**
     * These views are found lazily by id, so they must not be read before setContentView in
     * onCreate has inflated the layout.
     */
    private val topBar: MeltaZaNewTopBar by lazy {
        findViewById<MeltaZaNewTopBar>(R.id.account_sdk_new_top_bar)
    }

    private val loginOtherButton: TextView by lazy {
        findViewById<TextView>(R.id.btn_login_other_account)
    }

    private val clearHint: TextView by lazy {
        findViewById<TextView>(R.id.tv_clear_hint)
    }

    /**
     * Holds the time of the last login-other tap that was accepted. Because it starts at 0, the
     * first tap always passes the one-second check.
     */
    private var lastClickTime2: Long = 0

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the SDK is not ready the screen closes before any layout or flag is set. onDestroy
        // still runs and clears sceneSwitch.
        if (!MeltaZa.isSdkReady()) {
            finish()
            return
        }

        // Portrait orientation is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Flag stays set while this screen is alive
        AccountStatistics.sceneSwitch = true
        setContentView(R.layout.account_sdk_switch_account_activity)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val loginOtherView = findViewById<TextView>(R.id.btn_login_other_account)
        // Without the editable extra the right title is cleared, so the edit toggle shows no text.
        // start() always passes false here.
        if (!intent.getBooleanExtra(KEY_EDITABLE, false)) {
            topBar.setRightTitle("")
        }
        // The adapter is created before the list is requested, attached to the RecyclerView or
        // given its listener.
        viewModel.adapter = SwitchAccountAdapter(this)
        val showVip = intent.getBooleanExtra(KEY_ONLY_SHOW_VIP, false)
        viewModel.getAvailableHistoryBeanList(showVip)
        topBar.setOnBackClickListener {
            AccountStatistics.reportEventBasic(
                this,
                SceneType.FULL_SCREEN,
                "15",
                "2",
                "C15A2L1S1"
            )
            AccountAnalytics.reportFullClick(
                ScreenName.SWITCH, "back"
            )
            finish()
        }
        // Both branches read editMode before it is flipped at the end. The first branch therefore
        // leaves edit mode and the second enters it.
        topBar.setOnRightTitleClickListener {
            if (viewModel.adapter.editMode) {
                topBar.setRightTitle(getString(R.string.account_edit))
                AccountAnalytics.reportFullClick(
                    ScreenName.SWITCH, "done"
                )
                clearHint.visibility = View.GONE
                loginOtherView.visibility = View.VISIBLE
                AccountStatistics.reportEventBasic(
                    this,
                    SceneType.FULL_SCREEN,
                    "15",
                    "2",
                    "C15A2L1S3"
                )
            } else {
                AccountAnalytics.reportFullClick(
                    ScreenName.SWITCH, "edit"
                )
                // The clear hint shows only with more than one entry. For example, 3 items make it
                // visible and 1 item hides it.
                clearHint.visibility = if (viewModel.adapter.itemCount > 1) View.VISIBLE else View.GONE
                topBar.setRightTitle(getString(R.string.meltaza_crop_complete))
                loginOtherView.visibility = View.GONE
                
                AccountStatistics.reportEventBasic(
                    this,
                    SceneType.FULL_SCREEN,
                    "15",
                    "2",
                    "C15A2L1S2"
                )
            }
            viewModel.adapter.editMode = !viewModel.adapter.editMode
        }
        recyclerView.adapter = viewModel.adapter
        viewModel.adapter.setOnItemClickListener(object : UserHistoryListener {
            // This callback removes the entry from both UserHistoryStore and the adapter, then
            // rechecks the hint. Deleting down to a single entry hides the clear hint.
            override fun onHistoryClick(historyBean: MeltaZaUserHistoryBean) {
                AccountStatistics.reportEventBasic(
                    this@SwitchAccountActivity,
                    SceneType.FULL_SCREEN,
                    "15",
                    "2",
                    "C15A2L1S7"
                )
                AccountAnalytics.reportFullClick(
                    ScreenName.SWITCH, "clear"
                )
                UserHistoryStore.deleteHistory(historyBean)
                viewModel.adapter.removeAccount(historyBean)
                clearHint.visibility = if (viewModel.adapter.itemCount > 1) View.VISIBLE else View.GONE
            }

            // Logs into the chosen entry. With no device password, a failure dialog is shown whose
            // action runs startLogin. Otherwise a device-password login is started with a lambda
            // that reports an event and calls startLogin. The final event below is reported at
            // once in both cases, without waiting for the login.
            override fun onHistoryDelete(bean: MeltaZaUserHistoryBean) {
                AccountAnalytics.reportFullClick(
                    ScreenName.SWITCH, "login"
                )
                val devicePassword = bean.devicePassword
                if (devicePassword.isNullOrEmpty()) {
                    loginViewModel.showLoginFailedDialog(this@SwitchAccountActivity) { startLogin() }
                } else {
                    loginViewModel.loginByDevicePassword(this@SwitchAccountActivity, bean, null) {
                        AccountStatistics.reportEventBasic(
                            this@SwitchAccountActivity,
                            SceneType.FULL_SCREEN,
                            "15",
                            "2",
                            "C15A2L2S1"
                        )
                        startLogin()
                    }
                }
                AccountStatistics.reportEventBasic(
                    this@SwitchAccountActivity,
                    SceneType.FULL_SCREEN,
                    "15",
                    "2",
                    "C15A2L1S4"
                )
            }
        })
        // If the drawable cannot be loaded, the button keeps the text from the layout.
        val drawable = ContextCompat.getDrawable(this, R.drawable.icon_account_add_white)
        if (drawable != null) {
            val size = DensityUtils.dp2px(36f)
            drawable.setBounds(0, 0, size, size)
            // The leading space is the character that the image span covers, from index 0 up to
            // index 1. The 36dp icon therefore sits in front of the label.
            val spannableString =
                SpannableString(" " + getString(R.string.meltaza_login_other_account))
            spannableString.setSpan(
                VerticalImageSpan(drawable),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            loginOtherView.text = spannableString
        }
        loginOtherView.setOnClickListener {
            // The event is reported on every tap. Only startLogin is guarded by the one-second
            // window, so a second tap 0.4 s later is reported but starts no login.
            AccountStatistics.reportEventBasic(
                this@SwitchAccountActivity,
                SceneType.FULL_SCREEN,
                "15",
                "2",
                "C15A2L1S6"
            )
            // Ignore repeated taps within one second
            if (System.currentTimeMillis() - lastClickTime2 > 1000) {
                lastClickTime2 = System.currentTimeMillis()
                startLogin()
            }
            AccountAnalytics.reportFullClick(
                ScreenName.SWITCH, "login_other"
            )
        }

        AccountStatistics.reportFullScreenWithValue(
            this@SwitchAccountActivity,
            "15",
            null,
            "C15A1L1",
            null
        )
        // RESULT_OK is set at once, so any way of closing returns OK with this intent. finish sets
        // it again after attaching the switch script.
        setResult(Activity.RESULT_OK, intent)
        // In a non-default language the button text is reduced to 14sp.
        if (!AccountLanauageUtil.isDefaultLanguage()) {
            loginOtherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        AccountAnalytics.reportAccountView(
            AccountAccessPage(
                SceneType.FULL_SCREEN,
                ScreenName.SWITCH
            )
        )
    }

    /**
     * Routes to a half-screen login that allows SMS. With no last-login user, it uses platform
     * login if enabled, otherwise phone login with the current access token. With a stored user,
     * email login is used only for a non-third-party account that has an email but no phone.
     * Platform login is used if enabled and the account is third-party or has neither phone nor
     * email. Every other case goes to phone login.
     */
    private fun startLogin() {
        val params = LoginParams(UI.HALF_SCREEN)
        params.isAllowSms = true
        val session = LoginSession(params)
        // A fixed devicePassword value is set on the session before any route is chosen.
        session.devicePassword = "switch"
        val userHistoryBean = AccountUserStore.lastLoginUser()
        if (userHistoryBean == null) {
            if (MeltaZa.isPlatformLoginEnabled()) {
                MeltaZaLoginRouter.startPlatformLogin(this@SwitchAccountActivity, session, null)
            } else {
                session.sessionToken = MeltaZa.getAccessToken()
                MeltaZaLoginRouter.startPhoneLogin(this@SwitchAccountActivity, session)
            }
        } else {
            // Example: a non-third-party user with phone empty and email set goes to email login.
            // The same user with both empty goes to platform login if enabled, otherwise to phone
            // login.
            val phoneNotExist = TextUtils.isEmpty(userHistoryBean.phone)
            val emailNotExist = TextUtils.isEmpty(userHistoryBean.email)
            val isThirdLogin =
                MeltaZaPlatform.isThirdLogin(userHistoryBean.platform, MeltaZa.getClientConfigs())
            if (!isThirdLogin && !emailNotExist && phoneNotExist) {
                MeltaZaLoginRouter.startEmailLogin(this@SwitchAccountActivity, session)
            } else {
                if (MeltaZa.isPlatformLoginEnabled()
                    && (isThirdLogin || (phoneNotExist && emailNotExist))
                ) {
                    MeltaZaLoginRouter.startPlatformLogin(
                        this@SwitchAccountActivity,
                        session,
                        null
                    )
                } else {
                    // Only the phone route copies the access token into the session; the platform
                    // and email routes leave it unset.
                    session.sessionToken = MeltaZa.getAccessToken()
                    MeltaZaLoginRouter.startPhoneLogin(
                        this@SwitchAccountActivity,
                        session
                    )
                }
            }
        }
    }

    override fun finish() {
        // The switch script is attached to the intent before setResult, so the caller receives it
        // in the result.
        SwitchAccountJsHandler.attachSwitchScript(intent)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
        // The slide-out animation is skipped when AccountActivityStack reports this activity as
        // top-pending.
        if (!AccountActivityStack.isTopPending(this)) {
            overridePendingTransition(0, R.anim.meltaza_slide_out_right)
        }
    }

    /**
     * In edit mode, back leaves edit mode the same way the Done title does instead of closing.
     * "key_back" is reported in both cases.
     */
    override fun onBackPressed() {
        if (viewModel.adapter.editMode) {
            clearHint.visibility = View.GONE
            loginOtherButton.visibility = View.VISIBLE
            topBar.setRightTitle(getString(R.string.account_edit))
            AccountStatistics.reportEventBasic(
                this,
                SceneType.FULL_SCREEN,
                "15",
                "2",
                "C15A2L1S3"
            )
            // Flipping editMode here resets the adapter to browsing, matching the visibility
            // changes above.
            viewModel.adapter.editMode = !viewModel.adapter.editMode
        } else {
            AccountStatistics.reportEventBasic(
                this,
                SceneType.FULL_SCREEN,
                "15",
                "2",
                "C15A2L1S1"
            )
            super.onBackPressed()
        }
        AccountAnalytics.reportFullClick(
            ScreenName.SWITCH, "key_back"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the flag even when onCreate closed early without setting it.
        AccountStatistics.sceneSwitch = false
    }

    companion object {
        private const val KEY_EDITABLE: String = "editable"
        private const val KEY_ONLY_SHOW_VIP: String = "only_show_vip"

        /**
         * Builds the launch intent. Only the editable extra is set; callers add KEY_ONLY_SHOW_VIP
         * themselves.
         */
        fun createIntent(context: Context, isEditable: Boolean): Intent {
            return Intent(context, SwitchAccountActivity::class.java).putExtra(
                KEY_EDITABLE,
                isEditable
            )
        }

        @JvmStatic
        fun start(
            context: Context,
            onlyShowVip: Boolean
        ) {
            // start() always launches in non-editable mode and passes through the VIP-only filter
            // used by getAvailableHistoryBeanList.
            val intent = createIntent(context, false).putExtra(KEY_ONLY_SHOW_VIP, onlyShowVip)
            val isActivity = context is Activity
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. The
            // slide-in transition can only be applied when the context is an Activity.
            if (!isActivity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            if (isActivity) {
                (context as Activity).overridePendingTransition(
                    R.anim.meltaza_slide_in_right,
                    R.anim.meltaza_slide_out_left
                )
            }
        }
    }
}
