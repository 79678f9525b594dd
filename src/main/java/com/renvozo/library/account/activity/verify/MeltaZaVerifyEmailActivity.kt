/*
 * Runs the full-screen email verification step of sign-up. It reads the email, password and
 * register token from the Intent, takes a 4-character code and asks the view model to create the
 * account. The view model's countdown LiveData restarts CountdownHandler, which counts down once a
 * second on the main looper and then makes the timer label a clickable resend link. Both the timer
 * label and the "not received" dialog resend through resendCode. The activity is started for
 * result with request code 101, and the dialog's other button returns result 101.
 */
package com.renvozo.library.account.activity.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import com.renvozo.library.account.R
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import com.renvozo.library.account.activity.login.MeltaZaLoginBaseActivity
import com.renvozo.library.account.activity.viewmodel.AccountEmailRegisterViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import account.dialog2.MessageDialog
import account.network.AccountStatistics
import com.renvozo.library.account.widget.AccountHighLightTextView
import com.renvozo.library.account.widget.MeltaZaDialogContentGravity
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import com.renvozo.library.account.widget.AccountVerifyCodeView
import app.account.ui.CaptchaDialogHelper
import app.account.ui.KeyboardUtils
import app.login.helper.AccountAppealHelper

class MeltaZaVerifyEmailActivity : MeltaZaLoginBaseActivity<AccountEmailRegisterViewModel>(), View.OnClickListener, AccountVerifyCodeView.OnVerifyCodeCompleteListener {
   override fun getLoginViewModelClass() = AccountEmailRegisterViewModel::class.java

    private lateinit var meltaZaVerifyCode: AccountVerifyCodeView
    /**
     * These fields are filled in onCreate. If an extra is missing, the activity finishes before
     * they are set, so nothing after that early return may read them.
     */
    private lateinit var mEmail: String
    private lateinit var mPwd: String
    private lateinit var mRegisterToken: String

    override fun getEventId(): Int = 1

    override fun getBindType(): Int = 8

    /**
     * The handler is created on first use. onDestroy also forces its creation, which works because
     * setContentView runs before the early finish.
     */
    val mainThread: CountdownHandler by lazy { CountdownHandler(findViewById(R.id.tv_login_email_verify_time)) }

    class CountdownHandler : Handler {

        private val timeView: TextView

        constructor(tvLoginTime: TextView) : super(Looper.getMainLooper()) {
            this.timeView = tvLoginTime

        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val context = timeView.getContext()
            // Example: arg1 = 3 shows 3 and posts 2 a second later, 2 shows 2 and posts 1, then 1
            // restores the resend text and makes the label clickable. So the value 1 is never
            // shown, and 0 or less resets the label at once.
            if (msg.arg1 > 1) {
                timeView.text = context.getString(R.string.meltaza_count_down_seconds, msg.arg1)
                timeView.setClickable(false)
                // Every message uses what = 0, so removeMessages(0) cancels the whole chain.
                val message = obtainMessage(0)
                message.arg1 = msg.arg1 - 1
                sendMessageDelayed(message, 1000)
            } else {
                timeView.text = context.getString(R.string.meltaza_login_request_again)
                timeView.setClickable(true)
            }
        }


    }

    private fun showErrorText(errorTipView: TextView, errorMsg: String?) {
        errorTipView.text = errorMsg
    }

    private fun onBackClick(view: View) {
        AccountAnalytics.reportFullClick(ScreenName.EMAIL_VERIFY, "back")
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "8", "2", "C8A2L2S4")
        finish()
    }

    private fun onCountdownTick(countdown: Long) {
        // Pending ticks are cancelled first so only one chain runs, and each new value restarts
        // the count from that number.
        mainThread.removeMessages(0)
        val message = mainThread.obtainMessage(0)
        message.arg1 = countdown.toInt()
        mainThread.sendMessage(message)
    }

    fun resendCode() {
        if (AccountAppealHelper.checkNetwork(this, true)) {
            AccountStatistics.reportEventBasic(this@MeltaZaVerifyEmailActivity, SceneType.FULL_SCREEN, "8", "2", "C8A2L2S2")
            // The old code is cleared before the request so the next 4 characters start fresh.
            meltaZaVerifyCode.editText.setText("")
            loginViewModel.requestEmailVerifyCode(this, mEmail, mPwd, mRegisterToken, null, false,
                object : CaptchaDialogHelper.DialogListener {
                    override fun onFinish() {
                        KeyboardUtils.openSoftInput(this@MeltaZaVerifyEmailActivity, meltaZaVerifyCode.editText)
                    }

                    override fun onPrepare() {
                        KeyboardUtils.closeSoftInput(this@MeltaZaVerifyEmailActivity, meltaZaVerifyCode.editText)
                    }

                }
            )
        }
    }

    fun showNotReceivedDialog() {
        val builder = MessageDialog.Builder(this, MeltaZaDialogContentGravity.LEFT)
        // Touches outside the dialog do not dismiss it. The confirm button resends the code, the
        // other button returns result 101 and finishes, and cancel only closes the dialog.
        builder.setCancelOnTouchOutside(false)
        builder.setTitle(getString(R.string.meltaza_login_email_not_get))
        getHostActivity()
        builder.setContent(resources.getString(R.string.meltaza_login_email_not_get_content))
        getHostActivity()
        builder.setOtherText(resources.getString(R.string.meltaza_login_email_not_get_cancel))
        getHostActivity()
        builder.setConfirmText(resources.getString(R.string.meltaza_login_request_again))
        getHostActivity()
        builder.setCancelText(resources.getString(R.string.meltaza_cancel))
        builder.setHorizontalButtons(true)
        builder.setListener(object : MessageDialog.ButtonListener {
            override fun onConfirm() {
                resendCode()
            }

            override fun onOther() {
                setResult(101)
                finish()
            }

            override fun onCancel() {
            }
        })
        builder.create().show()
    }

    override fun onVerifyCodeComplete(verifyCode: String) {
        // Only a code of exactly 4 characters is acted on. The click is reported even when the
        // network check then stops createAccount.
        if (verifyCode.length == 4) {
            AccountStatistics.reportEventBasic(this@MeltaZaVerifyEmailActivity, SceneType.FULL_SCREEN, "8", "2", "C8A2L2S3")
            AccountAnalytics.reportFullClick(ScreenName.EMAIL_VERIFY, "auto_login")
            if (AccountAppealHelper.checkNetwork(this, true)) {
                loginViewModel.createAccount(this, mRegisterToken, verifyCode)
            }

        }
    }

    fun initView() {
        val tvEmail = findViewById<TextView>(R.id.tv_sub_title)
        meltaZaVerifyCode = findViewById(R.id.account_verify_code_view)
        val errorTipView = findViewById<TextView>(R.id.tv_error_hint)
        val tvEmailTip = findViewById<AccountHighLightTextView>(R.id.tv_email_error)
        val tvLoginTime = findViewById<TextView>(R.id.tv_login_email_verify_time)
        val topBar = findViewById<MeltaZaNewTopBar>(R.id.meltaza_login_top_bar)
        tvEmail.text = getString(R.string.meltaza_verification_email_sent_to_email, mEmail)
        topBar.setOnBackClickListener(this::onBackClick)
        tvLoginTime.setOnClickListener(this)
        tvEmailTip.setOnClickListener(this)
        meltaZaVerifyCode.setOnVerifyCodeCompleteLister(this)
        // Both observers follow the activity lifecycle, so they stop in onDestroy.
        loginViewModel.countdown.observe(this) { aLong -> this.onCountdownTick(aLong) }
        loginViewModel.errorMessage.observe(this) { errorMsg -> this.showErrorText(errorTipView, errorMsg) }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "8", "1", "C8A1L2")
        setContentView(R.layout.meltaza_login_verify_email_activity)
        val email = intent.getStringExtra("email")
        val pwd = intent.getStringExtra("pwd")
        val registerToken = intent.getStringExtra("token")
        // All three extras must be present and non-empty, or the activity closes before any view
        // is wired.
        if (email.isNullOrEmpty() || pwd.isNullOrEmpty() || registerToken.isNullOrEmpty()) {
            finish()
            return
        }
        mEmail = email
        mPwd = pwd
        mRegisterToken = registerToken
        initView()
        AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.EMAIL_VERIFY))
    }

    override fun onBackPressed() {
        // The reports run after super has already asked the activity to finish.
        super.onBackPressed()
        AccountAnalytics.reportFullClick(ScreenName.EMAIL_VERIFY, "key_back")
        AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "8", "2", "C8A2L2S4")
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_login_email_verify_time ->
                //重新获取验证码按钮
                {
                    AccountAnalytics.reportFullClick(ScreenName.EMAIL_VERIFY, "reget")
                    resendCode()
                }
            R.id.tv_email_error ->
                // 收不到邮箱验证码提示
                {
                    AccountAnalytics.reportFullClick(ScreenName.EMAIL_VERIFY, "no_email")
                    AccountStatistics.reportEventBasic(this, SceneType.FULL_SCREEN, "8", "2", "C8A2L2S5")
                    // Setting countdown to 0 goes through onCountdownTick to the handler, which
                    // makes the resend label clickable at once.
                    loginViewModel.countdown.setValue(0L)
                    showNotReceivedDialog()
                }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending ticks are dropped so the handler stops updating the label after the activity is
        // destroyed.
        mainThread.removeMessages(0)
    }

    companion object {
        fun start(act: Activity, email: String, pwd: String, token: String) {
            val intent = Intent(act, MeltaZaVerifyEmailActivity::class.java)
            intent.putExtra("email", email)
            intent.putExtra("pwd", pwd)
            intent.putExtra("token", token)
            // The caller's onActivityResult gets request code 101, and result 101 when the user
            // chose the dialog's other option.
            act.startActivityForResult(intent, 101)
        }
    }
}
