/*
 * Shows the phone-number entry step of SMS login and asks for a code once the number passes its
 * checks. readPhoneInput copies the area-code label and the typed number into the static fields on
 * AccountAppealHelper. Validation, the Get SMS button state and the send request all read those
 * fields, so the copy must happen first. The SMS and rule view models are scoped to the parent
 * fragment, or else the activity, so other fragments under the same owner share their state. The
 * keyboard-restore flag round-trips through the SMS view model between pause and resume.
 */
package com.renvozo.library.account.activity.login.fragment

import account.api.LoginParams
import account.dialog2.BooleanResultCallback
import account.dialog2.MessageDialog
import app.account.ui.AgreementSpans
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import app.login.helper.AccountInputChecker
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.fragment.MeltaZaBaseFragment
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.widget.MeltaZaClearEditText

/**
 * 手机号登录界面
 */
class MeltaZaSmsInputFragment : MeltaZaBaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): MeltaZaSmsInputFragment {
            return MeltaZaSmsInputFragment()
        }
    }

    private lateinit var btnLoginGetSms: TextView
    private lateinit var tvLoginPhone: MeltaZaClearEditText
    private var areaCodeView: TextView? = null
    private var lastAreaCode: String? = null
    private var loginDialog: MessageDialog? = null

    /**
     * Scoped to parentFragment when there is one, otherwise to the activity. It is lazy, so the
     * first access must come after the fragment is attached or requireActivity() throws.
     */
    private val smsViewModel: MeltaZaSmsViewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity())[MeltaZaSmsViewModel::class.java]
    }
    private val agreeRuleViewModel: MeltaZaRuleViewModel by lazy {
        ViewModelProvider(parentFragment ?: requireActivity())[MeltaZaRuleViewModel::class.java]
    }

    /**
     * The host activity must be a BaseMeltaZaActivity, or this cast throws each time the property
     * is read.
     */
    private val baseActivity: BaseMeltaZaActivity
        get() = activity as BaseMeltaZaActivity

    override fun onClick(v: View) {
        val activity = baseActivity
        when (v.id) {
            R.id.tv_login_areacode -> {
                smsViewModel.attachFragment(activity, this)
            }

            R.id.btn_login_get_sms -> {
                // Refreshes the static area code and number from the views, so the checks below
                // and requestSmsCode see the current text.
                readPhoneInput()
                if (checkPhoneInput(
                        AccountAppealHelper.defaultCountryCode,
                        AccountAppealHelper.prefix
                    ) && AccountAppealHelper.checkNetwork(baseActivity, true)
                ) {
                    smsViewModel.releaseResources()
                    // When isCodeInputValid() is true, the code is only sent from inside the
                    // requireLogin callback. The same condition decides whether
                    // showAgreeRuleFragment adds the agreement fragment, so the gate and that
                    // fragment appear together.
                    if (smsViewModel.isCodeInputValid()) {
                        agreeRuleViewModel.requireLogin(activity) {
                            requestSmsCode(activity)
                        }
                    } else {
                        requestSmsCode(activity)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.meltaza_ad_login_screen_sms_input_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnLoginGetSms = view.findViewById(R.id.btn_login_get_sms)
        tvLoginPhone = view.findViewById<View>(R.id.et_login_phone) as MeltaZaClearEditText
        areaCodeView = view.findViewById(R.id.tv_login_areacode)
        // Sets the phone hint text, drawn at size 16.
        AgreementSpans.setHintWithSize(tvLoginPhone, getString(R.string.meltaza_login_phone), 16)
        // verifyType is set to 1 before the fields are filled and the first validation runs.
        smsViewModel.verifyType = 1
        initPhoneFields()
        areaCodeView?.setOnClickListener(this)

        // An optional session restyles the button. A non-empty title replaces the label, a
        // non-zero height value is applied as the text colour, and a non-null drawable replaces
        // the background.
        val adLoginSession = smsViewModel.adLoginSession
        if (adLoginSession != null) {
            if (adLoginSession.title.isNotEmpty()) {
                btnLoginGetSms.text = adLoginSession.title
            }
            if (adLoginSession.height != 0) {
                btnLoginGetSms.setTextColor(adLoginSession.height)
            }
            adLoginSession.createBackgroundDrawable()?.let {
                btnLoginGetSms.background = it
            }
        }
        // The text watcher is added only after initPhoneFields, so its setText does not fire it.
        // refreshGetSmsButton is therefore called directly to set the initial button state.
        btnLoginGetSms.setOnClickListener(this)
        refreshGetSmsButton()
        addPhoneTextWatcher()
        showAgreeRuleFragment()
        // Shown only when the view model returns agreement text. LinkMovementMethod makes the
        // clickable spans respond to taps.
        smsViewModel.buildAgreementText(baseActivity)?.let {
            val tvPhoneUnavailable = view.findViewById<TextView>(R.id.tv_phone_unavailable)
            tvPhoneUnavailable.movementMethod = LinkMovementMethod.getInstance()
            tvPhoneUnavailable.text = it
        }
        // Remembers the code whose input filter is applied, so onResume can skip reapplying it
        // when nothing changed.
        lastAreaCode = AccountAppealHelper.defaultCountryCode
        AccountInputChecker.setPhoneInputFilter(activity, lastAreaCode, tvLoginPhone)
    }

    override fun getKeyboardEditText(): EditText {
        return tvLoginPhone
    }

    override fun onResume() {
        // A false flag means the phone field takes focus. The flag is assigned before
        // super.onResume() runs.
        keyboardRestorePending = smsViewModel.sendEnabled
        if (!keyboardRestorePending) {
            tvLoginPhone.requestFocus()
        }
        super.onResume()
        // Keeps the current filter if a code was remembered and the current code is null or the
        // same. For example, last "86" and current "86" returns early, while last "86" and current
        // "1" reapplies the filter for "1".
        if (lastAreaCode != null
            && (AccountAppealHelper.defaultCountryCode == null
                    || lastAreaCode == AccountAppealHelper.defaultCountryCode)
        ) return
        lastAreaCode = AccountAppealHelper.defaultCountryCode
        AccountInputChecker.setPhoneInputFilter(activity, lastAreaCode, tvLoginPhone)
    }

    override fun onPause() {
        super.onPause()
        // Writes the flag back into the shared view model, so the next onResume reads it from
        // there.
        smsViewModel.sendEnabled = keyboardRestorePending
    }

    /**
     * The area code comes from phoneExtra first; verifyPhoneLiveData then overrides it and
     * supplies the number when present. A code without "+" is prefixed, so "86" is shown as "+86".
     * The cursor is then moved to the end of the text.
     */
    private fun initPhoneFields() {
        val meltaZaExtra = smsViewModel.phoneExtra
        if (meltaZaExtra != null) {
            val areaCode = meltaZaExtra.countryCode
            if (!areaCode.isNullOrEmpty()) {
                if (areaCode.startsWith("+")) {
                    areaCodeView?.text = areaCode
                } else {
                    areaCodeView?.text = String.format("+%s", areaCode)
                }
            }
        }
        val verifyData = smsViewModel.verifyPhoneLiveData.value
        if (verifyData != null) {
            val cc = verifyData.phoneCC
            if (!cc.isNullOrEmpty()) {
                if (cc.startsWith("+")) {
                    areaCodeView?.text = cc
                } else {
                    areaCodeView?.text = String.format("+%s", cc)
                }
            }
            val phoneNum = verifyData.phoneNum
            if (!phoneNum.isNullOrEmpty()) {
                tvLoginPhone.setText(phoneNum)
            }
        }
        val text = tvLoginPhone.text
        tvLoginPhone.setSelection(text?.length ?: 0)
    }

    private fun addPhoneTextWatcher() {
        tvLoginPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshGetSmsButton()
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Do nothing
            }
        })
    }

    /**
     * The button is enabled only when both the area code and the number are non-empty. The button
     * view from the layout must implement BooleanResultCallback for this cast to succeed.
     */
    private fun refreshGetSmsButton() {
        readPhoneInput()
        AccountInputChecker.notifyResult(
            !TextUtils.isEmpty(AccountAppealHelper.defaultCountryCode) && !TextUtils.isEmpty(AccountAppealHelper.prefix),
            btnLoginGetSms as BooleanResultCallback
        )
    }

    private fun readPhoneInput() {
        // Falls back to "+86" when there is no area-code view. Every "+" is removed and the result
        // trimmed, so "+44" becomes "44". Because this runs from the text watcher,
        // checkPhoneNumber is called on every keystroke.
        val currentCode = areaCodeView?.text?.toString() ?: "+86"
        AccountAppealHelper.defaultCountryCode = currentCode.replace("+", "").trim()
        AccountAppealHelper.prefix = tvLoginPhone.text.toString().trim()
        smsViewModel.checkPhoneNumber(
            AccountAppealHelper.defaultCountryCode,
            AccountAppealHelper.prefix
        )
    }

    private fun showAgreeRuleFragment() {
        // The agreement fragment is added only when the code input is valid. The existing-fragment
        // lookup stops a second copy being added after recreation.
        if (!smsViewModel.isCodeInputValid()) {
            return
        }
        val fragment =
            childFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) as AccountAgreeRuleFragment?
        if (fragment == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                .commitAllowingStateLoss()
        }
    }

    /**
     * In FULL_SCREEN scenes the check is delegated to AccountInputChecker.checkPhone. Otherwise an
     * empty number shows a toast and fails. For code 86 or +86 the number must start with "1" and
     * be 11 characters: "13812345678" passes, while "1381234567" opens the phone dialog. Any other
     * code accepts any non-empty number.
     */
    private fun checkPhoneInput(areaCode: String, phoneNum: String): Boolean {
        if (smsViewModel.sceneType === SceneType.FULL_SCREEN) {
            if (AccountInputChecker.checkPhone(baseActivity, areaCode, phoneNum)) {
                return true
            }
        } else {
            if (TextUtils.isEmpty(phoneNum)) {
                baseActivity.showCustomToast(
                    baseActivity.resources.getString(R.string.meltaza_login_phone_null)
                )
                return false
            }
            if (!TextUtils.isEmpty(areaCode) && ("86" == areaCode || "+86" == areaCode)) {
                if (!phoneNum.startsWith("1") || phoneNum.length != 11) {
                    showPhoneDialog(baseActivity)
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * The dialog is built once and reused on later failures. Its confirm button is handled by
     * LoginDialogListener.
     */
    private fun showPhoneDialog(activity: BaseMeltaZaActivity) {
        if (loginDialog == null) {
            val builder = MessageDialog.Builder(this.activity)
            builder.setTitle(activity.getString(R.string.meltaza_login_dialog_title))
            builder.setContent(activity.getString(R.string.meltaza_login_phone_dialog_content))
            builder.setCancelText(activity.getString(R.string.meltaza_cancel))
            builder.setConfirmText(activity.getString(R.string.meltaza_login_phone_dialog_confirm))
            builder.setHorizontalButtons(true)
            builder.setListener(LoginDialogListener(activity))
            loginDialog = builder.create()
        }
        loginDialog?.show()
    }

    /**
     * Sends using the static code and number set by readPhoneInput. The keyboard is hidden when
     * the captcha dialog prepares and restored when it finishes.
     */
    private fun requestSmsCode(activity: BaseMeltaZaActivity) {
        smsViewModel.sendSmsCode(
            activity,
            AccountAppealHelper.defaultCountryCode,
            AccountAppealHelper.prefix,
            object : CaptchaDialogHelper.DialogListener {
                override fun onPrepare() {
                    hideKeyboard(tvLoginPhone)
                }

                override fun onFinish() {
                    restoreKeyboard(tvLoginPhone)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MeltaZaLog.debug("onActivityResult : $requestCode , $resultCode")
        // Handles only request code 17 and reads the bean stored under "MOBILE_CODE_BEAN". The new
        // code is checked against the current number, then shown with a "+" prefix and stored in
        // the static field. Any exception is logged. A non-OK result that still carries data is
        // ignored without a log.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val mobileCodeBean =
                    data.getSerializableExtra("MOBILE_CODE_BEAN") as MeltaZaMobileCodeBean?
                MeltaZaLog.debug("onActivityResult -> mobileCodeBean is $mobileCodeBean")
                if (mobileCodeBean != null) {
                    try {
                        val defaultAreaNum = mobileCodeBean.code
                        smsViewModel.checkPhoneNumber(defaultAreaNum, tvLoginPhone.text.toString())
                        areaCodeView?.text = "+$defaultAreaNum"
                        AccountAppealHelper.defaultCountryCode = defaultAreaNum
                    } catch (e: Exception) {
                        MeltaZaLog.error(e.toString())
                    }
                } else {
                    MeltaZaLog.warn("onActivityResult ->  mobileCodeBean is null !")
                }
            } else if (data == null) {
                MeltaZaLog.warn("onActivityResult -> data is null ")
            }
        }
    }

    /**
     * Confirming opens MeltaZaLoginSmsActivity with a full-screen LoginSession; cancel and other
     * do nothing. As a nested class rather than an inner one, it holds only the activity passed
     * in.
     */
    class LoginDialogListener(private val activity: BaseMeltaZaActivity) :
        MessageDialog.ButtonListener {
        override fun onConfirm() {
            MeltaZaLoginSmsActivity.start(
                activity,
                LoginSession(LoginParams(UI.FULL_SCREEN))
            )
        }

        override fun onCancel() {
            // Do nothing
        }

        override fun onOther() {
            // Do nothing
        }
    }
}
