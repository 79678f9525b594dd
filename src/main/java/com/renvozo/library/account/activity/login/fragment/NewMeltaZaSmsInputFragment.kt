/*
 * Collects an area code and phone number and requests an SMS login code for them. It shares
 * MeltaZaSmsViewModel and MeltaZaRuleViewModel with the parent fragment, or with the activity when
 * there is none, so the verified phone, the sendEnabled flag and loginSession are read from and
 * written to that shared owner. onViewCreated fills the area-code label and the number, then wires
 * the listeners and adds the agreement and third-party child fragments. Tapping send checks the
 * input and the network before requesting the code, and picker results arrive through
 * onActivityResult.
 */
package com.renvozo.library.account.activity.login.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.screen.fragment.AccountPlatformExpandableFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean
import com.renvozo.library.account.databinding.MeltazaLoginSmsInputFragmentBinding
import com.renvozo.library.account.fragment.BaseBindingAccountFragment
import com.renvozo.library.account.util.MeltaZaConfigurationUtil
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.account.widget.MeltaZaClearEditText
import app.account.ui.AccountUserStore
import app.account.ui.AgreementSpans
import app.account.ui.CaptchaDialogHelper
import app.login.helper.AccountAppealHelper
import app.login.helper.AccountInputChecker
import app.login.helper.MeltaZaLoginRouter

class NewMeltaZaSmsInputFragment : BaseBindingAccountFragment<MeltazaLoginSmsInputFragmentBinding>(), View.OnClickListener {

    /**
     * Lazy, so the owner is resolved on first use; requireActivity throws if that use happens
     * while the fragment is detached.
     */
    private val mViewModel: MeltaZaSmsViewModel by lazy {
        val viewModelStoreOwner: ViewModelStoreOwner = parentFragment ?: requireActivity()
        ViewModelProvider(viewModelStoreOwner).get(MeltaZaSmsViewModel::class.java)
    }

    //用于协议的viewModel
    private val agreeRuleViewModel: MeltaZaRuleViewModel by lazy {
        val viewModelStoreOwner: ViewModelStoreOwner = parentFragment ?: requireActivity()
        ViewModelProvider(viewModelStoreOwner).get(MeltaZaRuleViewModel::class.java)
    }

    /**
     * The cast fails when the fragment is detached or hosted by an activity that is not a
     * BaseMeltaZaActivity.
     */
    private val baseActivity: BaseMeltaZaActivity
        get() = activity as BaseMeltaZaActivity

    override fun onClick(view: View) {
        val id = view.id
        val baseActivity = baseActivity
        when {
            id == R.id.tv_login_areacode -> {
                mViewModel.attachFragment(baseActivity, this)
            }
            id == R.id.btn_login_get_sms -> {
                // "+86" is used only when the label text is null; an empty label gives an empty
                // area code after the "+" is stripped.
                val areaCode =
                    dataBinding.firstLabel.text?.toString()?:"+86"
                // For example, a label of "+44 " becomes "44" here.
                val areaCodeText = areaCode.replace("+", "").trim()
                val number = dataBinding.etLoginPhone.text.toString().trim()

                // Short-circuit order: the network check runs only when the phone check passes,
                // and either failure ends the click with no request.
                if (!AccountInputChecker.checkPhone(this.baseActivity, areaCodeText, number) || !AccountAppealHelper.checkNetwork(this.baseActivity, true)) {
                    return
                }
                mViewModel.releaseResources()
                // When isCodeInputValid holds, the SMS request waits for the agreement step and
                // runs in the requireLogin callback; otherwise it is sent at once.
                if (mViewModel.isCodeInputValid()) {
                    agreeRuleViewModel.requireLogin(baseActivity) {
                        requestSmsCode(baseActivity)
                    }
                } else {
                    requestSmsCode(baseActivity)
                }
            }
            id == R.id.tv_login_by_password -> {
                val session = mViewModel.loginSession
                // A null loginSession makes this button do nothing.
                if (session != null) {
                    MeltaZaLoginRouter.startPhoneLogin(view.context,session)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stores the base class's keyboardRestorePending in the shared view model, which outlives
        // this fragment's view, so onResume can read it back.
        mViewModel.sendEnabled = keyboardRestorePending
    }

    override fun onResume() {
        // The phone field takes focus only when no keyboard restore is pending.
        keyboardRestorePending = mViewModel.sendEnabled
        if (!keyboardRestorePending) {
            dataBinding.etLoginPhone.requestFocus()
        }
        super.onResume()
        AccountInputChecker.setPhoneInputFilter(activity,dataBinding.firstLabel.text.toString(),dataBinding.etLoginPhone)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AgreementSpans.setHintWithSize(dataBinding.etLoginPhone, getString(R.string.meltaza_login_phone), 16)
        mViewModel.verifyType = 1

        //显示 areaCode
        //1. 外部传入
        //2. 选择活动结果
        //3. 之前登录用户的
        //4. 配置的
        //5.外部拼接的
        val phoneExtra = mViewModel.phoneExtra
        // Label priority when the extra has no phone number: the picker's selectedCode, then the
        // latest user's phone_cc (ignoring "0"), then the configured code, then the extra's
        // countryCode. When the extra has a number, its countryCode is used. A previously verified
        // phone below overrides all of these.
        if (phoneExtra?.phoneNumber.isNullOrEmpty()) {
            //选择活动结果
            if (!MeltaZaMobilePhoneCodeActivity.selectedCode.isNullOrEmpty()) {
                dataBinding.firstLabel.text = String.format("+%s", MeltaZaMobilePhoneCodeActivity.selectedCode)
            } else {
                val userBean = AccountUserStore.getLatestUserHistory()
                if (userBean != null && userBean.phone_cc?.isNotEmpty() == true && "0" != userBean.phone_cc) {
                    dataBinding.firstLabel.text = String.format("+%s", userBean.phone_cc)
                } else if (!MeltaZaConfigurationUtil.areaCode.isNullOrEmpty()) {
                    dataBinding.firstLabel.text = String.format("+%s", MeltaZaConfigurationUtil.areaCode)
                } else {
                    if (!phoneExtra?.countryCode.isNullOrEmpty()) {
                        // A code that already starts with "+" is used unchanged, so both "+1" and
                        // "1" display as "+1".
                        if (phoneExtra?.countryCode!!.startsWith("+")) {
                            dataBinding.firstLabel.text = phoneExtra.countryCode
                        } else {
                            dataBinding.firstLabel.text = String.format("+%s", phoneExtra.countryCode)
                        }
                    }
                }
            }
        } else {
            if (!phoneExtra!!.countryCode.isNullOrEmpty()) {
                if (phoneExtra.countryCode!!.startsWith("+")) {
                    dataBinding.firstLabel.text = phoneExtra.countryCode
                } else {
                    dataBinding.firstLabel.text = String.format("+%s", phoneExtra.countryCode)
                }
            }
        }

        //填写上次填写的手机号
        val verifyBean = mViewModel.verifyPhoneLiveData.value
        // Runs after the chain above, so a non-empty phoneCC replaces whatever label was chosen
        // there.
        if (verifyBean != null) {
            if (verifyBean.phoneCC?.isNotEmpty() == true) {
                if (verifyBean.phoneCC.startsWith("+")) {
                    dataBinding.firstLabel.text = verifyBean.phoneCC
                } else {
                    dataBinding.firstLabel.text = String.format("+%s", verifyBean.phoneCC)
                }
            }
            if (verifyBean.phoneNum?.isNotEmpty() == true) {
                dataBinding.etLoginPhone.setText(verifyBean.phoneNum)
            }
        }
        dataBinding.secondHighlightTextView.setOnClickListener(this)
        dataBinding.firstLabel.setOnClickListener(this)
        dataBinding.submitButton.setOnClickListener(this)
        // Each edit re-validates the number and updates the submit button.
        dataBinding.etLoginPhone.addTextChangedListener(object : MeltaZaClearEditText.SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateNextButtonState()
            }
        })
        // Sets the starting button state for a number restored above, because setText ran before
        // this watcher was added.
        updateNextButtonState()
        addChildFragments()
        dataBinding.sceneType = mViewModel.sceneType
        mViewModel.initBinding(baseActivity, dataBinding)
        val phoneNum = dataBinding.etLoginPhone
        // Puts the cursor after any restored digits; the length is 0 for an empty field.
        phoneNum.setSelection(dataBinding.etLoginPhone.text?.length ?: 0)
        val areaCode =
            dataBinding.firstLabel.text?.toString()?:"+86"
        val areaCodeText = areaCode.replace("+", "").trim()
        AccountInputChecker.setPhoneInputFilter(activity,areaCodeText,phoneNum)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MeltaZaLog.i("onActivityResult : $requestCode , $resultCode")
        // Only request code 17 is handled. RESULT_OK with null data just logs a warning, and any
        // other result code is ignored.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val mobileCodeBean =
                    data.getSerializableExtra("MOBILE_CODE_BEAN") as MeltaZaMobileCodeBean?

                MeltaZaLog.i("onActivityResult -> mobileCodeBean is $mobileCodeBean")
                if (mobileCodeBean != null) {
                    val code = mobileCodeBean.code
                    // The view model is given the new code directly, because the label still shows
                    // the old one until the next line runs.
                    mViewModel.checkPhoneNumber(code, dataBinding.etLoginPhone.text.toString())
                    dataBinding.firstLabel.text = String.format("+%s", code)
                }
            } else if (data == null) {
                MeltaZaLog.w("onActivityResult -> data is null ")
            }
        }
    }

    private fun updateNextButtonState() {
        //检测手机号是否符合规范
        val areaCode = dataBinding.firstLabel.text?.toString()?:"+86"
        val areaCodeText = areaCode.replace("+", "").trim()
        val number = dataBinding.etLoginPhone.text.toString().trim()

        mViewModel.checkPhoneNumber(areaCodeText, number)
        // Enabling the button requires only that both parts are non-empty; it does not depend on
        // the format check done by checkPhoneNumber.
        val canNext = !TextUtils.isEmpty(areaCodeText) && !TextUtils.isEmpty(number)
        AccountInputChecker.notifyResult(canNext,dataBinding.submitButton)
    }

    private fun requestSmsCode(activity: BaseMeltaZaActivity) {
        // The label and field are read when the request is made, so text edited while the
        // agreement prompt is shown is the text that gets sent.
        val areaCode = dataBinding.firstLabel.text?.toString()?:"+86"
        val areaCodeText = areaCode.replace("+", "").trim()
        val number = dataBinding.etLoginPhone.text.toString().trim()
        mViewModel.sendSmsCode(activity, areaCodeText, number, object : CaptchaDialogHelper.DialogListener {
            override fun onPrepare() {
                // The keyboard is hidden while the captcha dialog prepares and restored when it
                // finishes.
                hideKeyboard(dataBinding.etLoginPhone)
            }

            override fun onFinish() {
                restoreKeyboard(dataBinding.etLoginPhone)
            }
        })
    }

    private fun addChildFragments() {
        if (mViewModel.isCodeInputValid()) {
            //显示协议
            if (childFragmentManager.findFragmentById(R.id.fragment_agree_rule_content) == null) {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                        .commitAllowingStateLoss()
            }
        }
        if (mViewModel.isLoginReady()) {
            //显示第三方登录
            if (childFragmentManager.findFragmentById(R.id.fly_platform_login) == null) {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.fly_platform_login, AccountPlatformExpandableFragment.newInstance(mViewModel.loginSession!!))
                        .commitAllowingStateLoss()
            }
        }
    }

    override fun getKeyboardEditText(): EditText {
        return dataBinding.etLoginPhone
    }

    override fun getLayoutId(): Int {
        return R.layout.meltaza_login_sms_input_fragment
    }

    companion object {
        @JvmStatic
        fun newInstance(): NewMeltaZaSmsInputFragment {
            return NewMeltaZaSmsInputFragment()
        }
    }
}
