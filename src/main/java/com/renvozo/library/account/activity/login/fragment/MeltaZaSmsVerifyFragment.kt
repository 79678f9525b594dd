/*
 * Runs the SMS code verification step of login: it shows a code field, a countdown that turns into
 * a request-again link, an optional tv_login_voice_code view and a submit button. Typing reaches
 * submitVerifyCode automatically once the field holds at least four characters, and the button
 * calls it explicitly with isResend set. State is shared through MeltaZaSmsViewModel, scoped to
 * the parent fragment or the activity, whose countdown, loading and tip LiveData drive the views.
 * The back key is intercepted through onKeyDown, which shows an exit dialog that reports analytics
 * and then re-sends the back press to the activity.
 */
package com.renvozo.library.account.activity.login.fragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import app.account.ui.AgreementSpans
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import app.login.navigation.KeyEventHandler
import account.dialog2.BooleanResultCallback
import account.dialog2.MessageDialog

/**
 * Implements KeyEventHandler so the host can pass key presses to onKeyDown and let this screen
 * decide whether to consume them.
 */
class MeltaZaSmsVerifyFragment : MeltaZaBaseFragment(), View.OnClickListener, KeyEventHandler {

    companion object Factory {
        fun createInstance(): MeltaZaSmsVerifyFragment {
            return MeltaZaSmsVerifyFragment()
        }
    }

    private lateinit var btnStartVerify: TextView

    private lateinit var loginTimeText: TextView

    /**
     * Stays null until initInputView first runs, which is how that method knows whether to attach
     * its text watcher.
     */
    private var inputCode: EditText? = null

    private lateinit var viewModel: MeltaZaSmsViewModel

    /**
     * Cached so onCreateView returns the same view tree when the fragment's view is recreated,
     * which is also why the same EditText comes back later.
     */
    private var rootView: View? = null

    /**
     * Set to true once the user chooses to leave, so the back press re-sent afterwards is not
     * intercepted a second time; onViewCreated resets it.
     */
    private var dialogShowing = false

    private var firstResume: Boolean = true

    /**
     * Throws if called before initInputView has run.
     */
    override fun getKeyboardEditText(): EditText {
        return inputCode!!
    }

    private fun initInputView(contentView: View) {
        // The cached root view hands back the same EditText, so adding the watcher on every call
        // would stack watchers and submit the code once per copy.
        val isFirstInitInputView = inputCode == null
        inputCode = contentView.findViewById<View>(R.id.et_input_code) as EditText
        if (isFirstInitInputView) {
            AgreementSpans.setHintWithSize(inputCode, getString(R.string.meltaza_login_verify), 16)
            inputCode?.addTextChangedListener(object : TextWatcher {

                // Example: "123" keeps the button disabled; "1234" enables it and submits with
                // isResend false; each further change while four or more characters remain submits
                // again.
                override fun afterTextChanged(s: Editable) {
                    (btnStartVerify as BooleanResultCallback).onResult(s.length >= 4)
                    btnStartVerify.isEnabled = s.length >= 4

                    if (s.length >= 4) {
                        submitVerifyCode(false)
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })
        }
    }

    private fun setupObservers() {
        // Only the ad half-screen scene recolours the countdown text, and a color of 0 means none
        // was set.
        if (viewModel.sceneType == SceneType.AD_HALF_SCREEN) {
            viewModel.adLoginSession?.backgroundColor?.let {
                if (it != 0) {
                    loginTimeText.setTextColor(it)
                }
            }
        }
        viewModel.countDownLiveData.observe(viewLifecycleOwner) { countDownMilliTime ->

            if (countDownMilliTime >= 0) {
                loginTimeText.text = resources.getString(
                    R.string.meltaza_count_down_seconds,
                    countDownMilliTime / 1000
                )
                loginTimeText.isClickable = false
            } else {
                loginTimeText.text = resources.getString(R.string.meltaza_login_request_again)
                loginTimeText.isClickable = true
            }
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // Clearing the field on every loading emission means a fresh four-character entry is
            // needed to trigger the next automatic submit.
            inputCode?.setText("")
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.tv_login_voice_code -> {
                inputCode?.setText("")
                activity?.let {
                    viewModel.onSmsRegisterClick(it as BaseMeltaZaActivity)
                }
            }
            R.id.tv_remain_time -> {
                // Reaches here only while the observer has left the text clickable, which is after
                // the countdown goes negative.
                viewModel.onSmsLoginClick(activity as BaseMeltaZaActivity)
            }

            R.id.btn_login_get_sms -> {
                submitVerifyCode(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 这里需要用父Fragment作为范围生命
        val viewModelScope: ViewModelStoreOwner = parentFragment ?: requireActivity()
        viewModel =
            ViewModelProvider(viewModelScope).get(MeltaZaSmsViewModel::class.java)

        // Inflates only once; later calls reuse the cached rootView.
        if (rootView == null) {
            val view = inflater.inflate(
                R.layout.meltaza_ad_login_screen_sms_verify_fragment,
                container,
                false
            )
            rootView = view
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.verifyType = 2
        dialogShowing = false
        btnStartVerify = view.findViewById(R.id.btn_login_get_sms)
        val voiceCodeBtn = view.findViewById<TextView>(R.id.tv_login_voice_code)
        loginTimeText = view.findViewById(R.id.tv_remain_time)
        // The session's title, height and width override the button text and the two text colors;
        // an empty title or 0 leaves the layout's values.
        viewModel.adLoginSession?.let { session ->
            if (session.title.isNotEmpty()) {
                btnStartVerify.text = session.title
            }
            if (session.height != 0) {
                btnStartVerify.setTextColor(session.height)
            }
            if (session.width != 0) {
                voiceCodeBtn.setTextColor(session.width)
            }
            session.createBackgroundDrawable()?.let {
                btnStartVerify.background = it
            }
        }
        (btnStartVerify as BooleanResultCallback).onResult(false)
        btnStartVerify.isEnabled = false

        // The tv_login_voice_code view is shown only when isPrivacyRequired returns true.
        val showOtherLoginBtn = viewModel.isPrivacyRequired()
        voiceCodeBtn.visibility = if (showOtherLoginBtn) View.VISIBLE else View.GONE

        voiceCodeBtn.setOnClickListener(this)
        loginTimeText.setOnClickListener(this)

        // Observers are attached before startCountDown(60) so the countdown values update the
        // text.
        setupObservers()

        viewModel.startCountDown(60)

        // Must run after btnStartVerify is assigned, because the text watcher uses it.
        initInputView(view)

        // getInt returns 0 when the key is absent, so 0 keeps the current title; otherwise this
        // argument wins over the session title.
        arguments?.getInt("text_btn_title")?.let {
            if (it != 0) {
                btnStartVerify.text = getString(it)
            }
        }
        btnStartVerify.setOnClickListener(this)

        viewModel.tipLiveData.observe(viewLifecycleOwner) {
            // Null or empty tips are ignored.
            if (!it.isNullOrEmpty()) {
                viewModel.showErrorMessage(requireActivity() as BaseMeltaZaActivity, it)
            }
        }
    }

    /**
     * 提交验证码
     */
    private fun submitVerifyCode(isResend: Boolean) {
        activity?.let {
            // With no network the request is not made at all.
            if (!AccountAppealHelper.checkNetwork(it as BaseMeltaZaActivity, true)) {
                return@let
            }

            // The listener hides the keyboard before the captcha dialog and restores it when the
            // dialog finishes.
            viewModel.requestSmsCode(it, inputCode!!.text.toString(), isResend, object : CaptchaDialogHelper.DialogListener {
                override fun onPrepare() {
                    hideKeyboard(inputCode)
                }

                override fun onFinish() {
                    restoreKeyboard(inputCode)
                }

            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only while canResend is true and the user has not yet chosen to
            // leave; returning false lets the host handle it.
            if (viewModel.canResend && !dialogShowing) {
                showExitDialog(requireActivity(), event)
                return true
            }
        }
        return false
    }

    private fun showExitDialog(activity: Activity, event: KeyEvent?) {
        val screenName = viewModel.getScreenName()
        var dialogPage: AccountAccessPage? = null
        // An analytics page exists only on the SMS_VERIFY screen; on other screens dialogPage
        // stays null and every report below is skipped.
        if (screenName == ScreenName.SMS_VERIFY) {
            val page = AccountAccessPage(viewModel.sceneType, screenName)
            page.setCurrentAlert(ScreenName.QUIT_SMS_ALERT)
            dialogPage = page
            AccountAnalytics.reportAccountView(page)
        }
        val builder = MessageDialog.Builder(activity)
        builder.setCancelOnTouchOutside(false)

        builder.setTitle(activity.resources.getString(R.string.meltaza_login_dialog_title))
        builder.setContent(activity.resources.getString(R.string.meltaza_login_verify_dialog_content))
        builder.setCancelText(activity.resources.getString(R.string.meltaza_back))
        builder.setConfirmText(activity.resources.getString(R.string.meltaza_login_verify_dialog_cancel))
        builder.setHorizontalButtons(true)
        builder.setListener(object : MessageDialog.ButtonListener {
            // Confirm reports "hold" and keeps the user on this screen.
            override fun onConfirm() {
                dialogPage?.setElementName("hold")
                dialogPage?.let { page ->
                    AccountAnalytics.reportAccountClick(page)
                }
                // Clearing dialogPage stops the dismiss listener from also reporting "key_back"
                // for the same dialog.
                dialogPage = null
            }

            override fun onOther() {
            }

            override fun onCancel() {
                dialogPage?.setElementName("back")
                dialogPage?.let { page ->
                    AccountAnalytics.reportAccountClick(page)
                }
                // Set before the back press is re-sent, so if it is routed back here onKeyDown
                // returns false and the host handles it.
                dialogShowing = true
                viewModel.onAgreeChanged(activity, event != null)
                // With no original event, one is built with action 0 (ACTION_DOWN) and the back
                // key code.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, event ?: KeyEvent(0, KeyEvent.KEYCODE_BACK))
                dialogPage = null
            }
        })
        val dialog = builder.create()
        dialog.setOnDismissListener {
            // Reached with a page still set only when the dialog closes without either button,
            // such as by the system back key.
            dialogPage?.setElementName("key_back")
            dialogPage?.let { page ->
                AccountAnalytics.reportAccountClick(page)
            }
            dialogPage = null
        }
        dialog.show()
    }

    override fun onResume() {
        // On the first resume only, the flag is set before super.onResume runs, so the base class
        // sees it there.
        if (firstResume) {
            keyboardRestorePending = true
            firstResume = false
        }
        super.onResume()
    }
}
