/*
 * SMS verification-code entry screen for login. It shares a view model with its parent fragment or
 * activity, shows the masked phone number, and runs a resend countdown whose ticks toggle the
 * resend link. The code is submitted when the code view reports a complete entry. While a resend
 * is possible, the back key is intercepted to show a confirm-quit dialog, with analytics clicks
 * reported per button. observeViewModel relies on viewLifecycleOwner, so it is only called from
 * onViewCreated.
 */
package com.renvozo.library.account.activity.login.fragment

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import app.login.navigation.KeyEventHandler
import account.dialog2.MessageDialog
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.databinding.MeltazaLoginSmsVerifyFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import com.renvozo.library.account.widget.AccountVerifyCodeView

/**
 * 短信-验证码输入
 */
class NewMeltaZaSmsVerifyFragment : BaseBindingAccountFragment<MeltazaLoginSmsVerifyFragmentBinding>(),
    View.OnClickListener, KeyEventHandler {
    /**
     * Set once the user picks "back" in the quit dialog, so the back key re-dispatched to the
     * activity is not intercepted again; reset on every view creation.
     */
    private var skipBackDialog = false
    /**
     * Scoped to the parent fragment when there is one, otherwise the activity, so other screens
     * under the same owner see the same instance; first access needs the fragment attached, or
     * requireActivity throws.
     */
    private val viewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity()).get(MeltaZaSmsViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.meltaza_login_sms_verify_fragment

    override fun getKeyboardEditText(): EditText {
        return dataBinding.verifyCodeView.editText
    }

    fun observeViewModel() {
        if (viewModel.sceneType == SceneType.AD_HALF_SCREEN) {
            // A missing session and a color of 0 both count as "not configured" and keep the
            // default text color.
            val color = viewModel.adLoginSession?.backgroundColor ?: 0
            if (color != 0) {
                dataBinding.remainTimeView.setTextColor(color)
            }
        }
        // 获取短信验证码倒计时变化：显示剩余秒数，倒计时结束后可重新获取
        viewModel.countDownLiveData.observe(viewLifecycleOwner) { millisUntilFinished ->
            if (millisUntilFinished >= 0) {
                // Integer division floors the value, e.g. 42500 ms shows 42.
                dataBinding.remainTimeView.text =
                    resources.getString(R.string.meltaza_count_down_seconds, millisUntilFinished / 1000)
                // Resend taps only reach onClick after the countdown reports a negative value.
                dataBinding.remainTimeView.isClickable = false
            } else {
                dataBinding.remainTimeView.text = resources.getString(R.string.meltaza_login_request_again)
                dataBinding.remainTimeView.isClickable = true
            }
        }
        // 收到通知时清空已输入的验证码
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // The emitted value is ignored; any emission clears the field.
            dataBinding.verifyCodeView.editText.setText("")
        }
    }

    private var firstResume = true
    override fun onResume() {
        if (firstResume) {
            // Only the first resume of this fragment instance sets the flag, and it is set before
            // super.onResume() runs.
            keyboardRestorePending = true
            firstResume = false
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.verifyType = 2
        skipBackDialog = false

        dataBinding.setSceneType(viewModel.sceneType)
        dataBinding.setAreaCode(viewModel.verifyPhoneLiveData.value?.phoneCC)
        dataBinding.setPhoneNumber(viewModel.verifyPhoneLiveData.value?.phoneEncode)
        // The countdown UI is enabled only when the shared view model is the login subclass.
        dataBinding.setCountdownEnabled(viewModel is MeltaZaSmsLoginViewModel)

        // 如果配置了语音验证码文字颜色，则进行设置
        val adLoginSession = viewModel.adLoginSession
        // A width of 0 leaves the voice-code text color unchanged; any other value is applied as
        // the color.
        if (adLoginSession != null && adLoginSession.width != 0) {
            dataBinding.voiceCodeView.setTextColor(adLoginSession.width)
        }
        // The voice-code link is shown only when isPrivacyRequired() returns true.
        dataBinding.voiceCodeView.isVisible = viewModel.isPrivacyRequired()
        dataBinding.voiceCodeView.setOnClickListener(this)
        dataBinding.remainTimeView.setOnClickListener(this)

        observeViewModel()
        // Observers are registered first, then a 60 countdown starts on every view creation,
        // including recreation.
        viewModel.startCountDown(60)

        // 初始化验证码输入框，回调设置
        dataBinding.verifyCodeView.setOnVerifyCodeCompleteLister(object : AccountVerifyCodeView.OnVerifyCodeCompleteListener {
            override fun onVerifyCodeComplete(verifyCode: String) {
                requestVerifyCode(verifyCode)
            }
        })

        viewModel.tipLiveData.observe(viewLifecycleOwner) {
            dataBinding.errorHintView.text = it
        }
    }

    /**
     * 提交输入的验证码
     */
    private fun requestVerifyCode(verifyCode: String) {
        // Returns when detached; a host that is not a BaseMeltaZaActivity makes the cast throw.
        val activity = activity as BaseMeltaZaActivity? ?: return
        if (AccountAppealHelper.checkNetwork(activity, true)) {
            // The keyboard is hidden when the captcha dialog prepares and restored when it
            // finishes, so it does not cover the dialog.
            viewModel.requestSmsCode(activity, verifyCode, false, object : CaptchaDialogHelper.DialogListener {
                override fun onPrepare() {
                    hideKeyboard(dataBinding.verifyCodeView.editText)
                }

                override fun onFinish() {
                    restoreKeyboard(dataBinding.verifyCodeView.editText)
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): NewMeltaZaSmsVerifyFragment {
            return NewMeltaZaSmsVerifyFragment()
        }

        fun createWithButtonTitle(titleRes: Int): NewMeltaZaSmsVerifyFragment {
            val bundle = Bundle().apply {
                // The title resource id is stored in the arguments under "text_btn_title".
                putInt("text_btn_title", titleRes)
            }
            return NewMeltaZaSmsVerifyFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_remain_time -> {
                // Resend path, reachable only once the remain-time view became clickable at the
                // end of the countdown.
                viewModel.onSmsLoginClick(activity as BaseMeltaZaActivity)
            }

            R.id.tv_login_voice_code -> {
                // 停止倒计时并清空已输入的验证码
                viewModel.stopCountDown()
                dataBinding.verifyCodeView.editText.setText("")
                if (activity != null) {
                    viewModel.onSmsRegisterClick(activity as BaseMeltaZaActivity)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key; any other key, or a back press with no resend
        // possible or already confirmed, passes through.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewModel.canResend && !skipBackDialog) {
            showBackDialog(requireActivity(), event)
            return true
        }

        return false
    }

    private fun showBackDialog(activity: Activity, event: KeyEvent?) {
        val screenName = viewModel.getScreenName()
        // Stays null unless the screen is SMS_VERIFY, so only that screen reports the alert view
        // and button clicks.
        var currentPage: AccountAccessPage? = null
        if (screenName == ScreenName.SMS_VERIFY) {
            val page = AccountAccessPage(viewModel.sceneType, screenName)
            page.setCurrentAlert(ScreenName.QUIT_SMS_ALERT)
            currentPage = page
            AccountAnalytics.reportAccountView(page)
        }
        val builder = MessageDialog.Builder(activity)
        builder.setCancelOnTouchOutside(false)
        builder.setTitle(activity.resources.getString(R.string.meltaza_login_dialog_title))
        builder.setContent(activity.resources.getString(R.string.meltaza_login_verify_dialog_content))
        builder.setCancelText(activity.resources.getString(R.string.meltaza_back))
        // The confirm button keeps the user on this screen (reported as "hold"); the cancel button
        // leaves (reported as "back").
        builder.setConfirmText(activity.resources.getString(R.string.meltaza_login_verify_dialog_cancel))
        builder.setHorizontalButtons(true)

        builder.setListener(object : MessageDialog.ButtonListener {
            override fun onConfirm() {
                currentPage?.let { page ->
                    page.elementName = "hold"
                    AccountAnalytics.reportAccountClick(page)
                }
                // Cleared so the dismiss listener cannot report a second click for the same
                // dialog.
                currentPage = null
            }

            override fun onCancel() {
                currentPage?.let { page ->
                    page.elementName = "back"
                    AccountAnalytics.reportAccountClick(page)
                }
                currentPage = null
                skipBackDialog = true
                // Receives whether a real key event triggered the dialog.
                viewModel.onAgreeChanged(activity, event != null)
                // With skipBackDialog set, this re-dispatched back key passes through onKeyDown; a
                // null event is replaced by a synthetic ACTION_DOWN back event.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, event ?: KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            }

            override fun onOther() {
            }
        })

        builder.create().apply {
            // If no button handler cleared currentPage first, the dismissal is reported as
            // "key_back".
            setOnDismissListener {
                currentPage?.let { page ->
                    page.elementName = "key_back"
                    AccountAnalytics.reportAccountClick(page)
                }
                currentPage = null
            }
        }.show()
    }
}
