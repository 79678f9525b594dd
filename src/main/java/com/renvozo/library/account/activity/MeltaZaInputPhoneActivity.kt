package com.renvozo.library.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.MeltaZaInputPhoneViewModel
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean

/**
 * Asks for the phone of the account being looked up (by id or name) and requests the SMS code that
 * the verify page checks.
 */
class MeltaZaInputPhoneActivity : BaseMeltaZaActivity() {

    companion object {
        private const val EXTRA_BEAN = "verify_phone_data"

        @JvmStatic
        fun start(context: Context, bean: MeltaZaVerifyPhoneDataBean) {
            val intent = Intent(context, MeltaZaInputPhoneActivity::class.java)
            intent.putExtra(EXTRA_BEAN, bean)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_input_phone_activity)
        val bean = intent.getSerializableExtra(EXTRA_BEAN) as MeltaZaVerifyPhoneDataBean? ?: run {
            finish()
            return
        }
        val viewModel = ViewModelProvider(this)[MeltaZaInputPhoneViewModel::class.java]
        val areaCodeView = findViewById<TextView>(R.id.tv_area_code)
        val phoneView = findViewById<EditText>(R.id.et_phone)
        if (!TextUtils.isEmpty(bean.phoneCC)) {
            areaCodeView.text = "+" + bean.phoneCC
        }
        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            val phone = phoneView.text.toString().trim()
            if (phone.isEmpty()) {
                return@setOnClickListener
            }
            bean.phoneCC = areaCodeView.text.toString().removePrefix("+")
            bean.phoneNum = phone
            viewModel.requestVerifyCode(this, bean, null, -1)
        }
    }
}
