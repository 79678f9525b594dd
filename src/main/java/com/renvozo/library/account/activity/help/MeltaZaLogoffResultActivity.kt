/*
 * Lets the user look up an account logoff result by phone number or by account id. onCreate picks
 * the area code from the code last chosen in the picker, then the latest user history entry, then
 * the configuration, and applies a phone input filter for it. The switch button toggles queryMode,
 * changing the hint, area-code visibility and filter. A query fills one shared verify bean
 * according to the mode: phone mode requests a verification code through the view model, and id
 * mode opens the phone input screen with the bean.
 */
package com.renvozo.library.account.activity.help

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaInputPhoneActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.viewmodel.MeltaZaInputPhoneViewModel
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean
import com.renvozo.library.account.util.MeltaZaConfigurationUtil
import com.renvozo.library.account.widget.MeltaZaClearEditText
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import app.account.ui.AccountUserStore
import app.login.helper.AccountInputChecker

/**
 * 注销结果页
 */
class MeltaZaLogoffResultActivity : BaseMeltaZaActivity() {

    companion object Launcher {

        fun start(context: Context) {
            val intent = Intent(context, MeltaZaLogoffResultActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Used here only to request the verification code in phone mode.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MeltaZaInputPhoneViewModel::class.java)
    }

    // 1:账号ID；2:手机号；默认为2
    private var queryMode = 2

    /**
     * One bean lives for the whole activity, marked with source 6 once. Each query overwrites all
     * three contact fields, so values from an earlier mode do not carry over.
     */
    private val verifyBean = MeltaZaVerifyPhoneDataBean().apply {
        setFrom(6)
    }

    private lateinit var tvAreaCode: TextView
    private lateinit var etPhoneNumber: MeltaZaClearEditText
    private lateinit var btnQuery: Button
    private lateinit var btnSwitch: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_logoff_result_activity)
        findViewById<MeltaZaNewTopBar>(R.id.account_sdk_new_top_bar).setOnBackClickListener {
            onBackClick()
        }
        tvAreaCode = findViewById(R.id.tv_area_code)
        // When all three sources are empty, the area code text from the layout stays as it is.
        if (MeltaZaMobilePhoneCodeActivity.selectedCode.isNullOrEmpty()) {
            val chosenAccount = AccountUserStore.getLatestUserHistory()
            if (chosenAccount?.phone_cc.isNullOrEmpty()) {
                if (MeltaZaConfigurationUtil.areaCode.isNullOrEmpty()) {
                    // 使用默认CODE码
                } else {
                    // Every branch adds a "+" prefix, so "86" becomes "+86"; onQueryClick strips
                    // it again.
                    tvAreaCode.text = String.format("+%s", MeltaZaConfigurationUtil.areaCode)
                }
            } else {
                tvAreaCode.text = String.format("+%s", chosenAccount?.phone_cc)
            }
        } else {
            tvAreaCode.text = String.format("+%s", MeltaZaMobilePhoneCodeActivity.selectedCode)
        }
        etPhoneNumber = findViewById(R.id.et_phone_number)
        btnQuery = findViewById(R.id.btn_query)
        btnSwitch = findViewById(R.id.btn_switch)
        // The filter is built from the displayed text with its "+", whereas onActivityResult
        // passes the bare code.
        AccountInputChecker.setPhoneInputFilter(this, tvAreaCode.text.toString(), etPhoneNumber)
        btnSwitch.setOnClickListener {
            onSwitchClick()
        }
        tvAreaCode.setOnClickListener {
            onAreaCodeClick()
        }
        btnQuery.setOnClickListener {
            onQueryClick()
        }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onSwitchClick() {
        if (queryMode == 1) {
            queryMode = 2
            tvAreaCode.visibility = View.VISIBLE
            btnSwitch.setText(R.string.meltaza_account_query_by_id)
            etPhoneNumber.setHint(R.string.meltaza_account_input_logoff_phone_number)
            // Id mode cleared the filters, so returning to phone mode rebuilds the filter for the
            // current area code.
            AccountInputChecker.setPhoneInputFilter(this, tvAreaCode.text.toString(), etPhoneNumber)
        } else {
            queryMode = 1
            tvAreaCode.visibility = View.GONE
            btnSwitch.setText(R.string.meltaza_account_query_by_contact_method)
            etPhoneNumber.setHint(R.string.meltaza_please_input_account_id)
            // An empty filter array removes the phone filter, so account ids are not limited by
            // it.
            etPhoneNumber.filters = arrayOf()
        }
    }

    private fun onAreaCodeClick() {
        // Request code 1000 is matched in onActivityResult.
        startActivityForResult(
            Intent(this, MeltaZaMobilePhoneCodeActivity::class.java),
            1000
        )
    }

    private fun onQueryClick() {
        val phoneNumber = etPhoneNumber.text.toString()
        if (TextUtils.isEmpty(phoneNumber)) {
            // The toast reuses the field's current hint, so the message follows the active mode.
            showCustomToast(etPhoneNumber.hint.toString())
            return
        }
        if (queryMode == 2) {
            // 通过手机号码查询
            verifyBean.setPhoneCC(tvAreaCode.text.toString().replace("+","").trim { it <= ' ' })
            verifyBean.setPhoneNum(phoneNumber)
            verifyBean.setAccountId("")
        } else {
            // 通过账号ID查询
            verifyBean.setPhoneCC("")
            verifyBean.setPhoneNum("")
            verifyBean.setAccountId(phoneNumber)
        }
        // The mode is checked a second time here to choose the action once the bean has been
        // filled.
        if (queryMode == 2) { // 手机查询，请求验证码
            viewModel.requestVerifyCode(this, verifyBean, null, -1)
        } else { // 账号ID查询，跳转到手机号输入界面
            MeltaZaInputPhoneActivity.start(this, verifyBean)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the area code unchanged. A missing bean
        // ends the method early.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val mobileCodeBean = data?.getSerializableExtra("MOBILE_CODE_BEAN") as MeltaZaMobileCodeBean?
                ?: return
            val code = mobileCodeBean.getCode()
            // The chosen code is shown with a "+" prefix, and the filter is rebuilt from the bare
            // code.
            tvAreaCode.text = "+$code"
            AccountInputChecker.setPhoneInputFilter(this, code, etPhoneNumber)
        }
    }
}
