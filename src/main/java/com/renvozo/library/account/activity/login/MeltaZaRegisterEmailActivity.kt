/*
 * Email registration screen on top of the login base activity, whose view model makes the
 * requests. The register click checks both fields, hides the keyboard and calls
 * requestIsPasswordStrong. onActivityResult reads the fields again and calls requestAccessToken
 * only after the captcha page returns OK under REQUEST_CAPTCHA. Both steps therefore rely on the
 * fields still holding what the user typed.
 */
package com.renvozo.library.account.activity.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.databinding.DataBindingUtil
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.viewmodel.AccountEmailRegisterViewModel
import com.renvozo.library.account.databinding.MeltazaRegisterEmailActivityBinding
import com.renvozo.library.account.util.login.LoginSession

/**
 * Email registration: the email and password are checked by the server (password strength), the
 * captcha page opens, and its answer requests the register token that the email verify page
 * completes.
 */
class MeltaZaRegisterEmailActivity : MeltaZaLoginBaseActivity<AccountEmailRegisterViewModel>() {

    companion object {
        /** Request code of the captcha page that requestIsPasswordStrong opens. */
        private const val REQUEST_CAPTCHA = 1000

        @JvmStatic
        fun start(context: Context, loginSession: LoginSession) {
            val intent = Intent(context, MeltaZaRegisterEmailActivity::class.java)
            intent.putExtra("login_session", loginSession)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var dataBinding: MeltazaRegisterEmailActivityBinding

    override fun getLoginViewModelClass() = AccountEmailRegisterViewModel::class.java

    override fun getEventId(): Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.meltaza_register_email_activity)
        // The key matches the one start writes; without the extra the email field starts empty.
        val session = intent.getParcelableExtra<LoginSession>("login_session")
        if (session != null) {
            // The session's phone value is what fills the email field.
            dataBinding.emailEdit.setText(session.phone)
        }
        dataBinding.topBar.setOnBackClickListener { finish() }
        dataBinding.passwordToggle.setOnCheckedChangeListener { _, isChecked ->
            dataBinding.passwordEdit.transformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
        }
        dataBinding.registerButton.setOnClickListener {
            val email = dataBinding.emailEdit.text.toString().trim()
            val password = dataBinding.passwordEdit.text.toString()
            // The password is not trimmed, so spaces in it count. If either field is empty, the
            // click does nothing and shows no message.
            if (email.isEmpty() || password.isEmpty()) {
                return@setOnClickListener
            }
            hideKeyboard()
            loginViewModel.requestIsPasswordStrong(this, password)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The captcha page answers with the signed captcha; registration goes on with it.
        if (requestCode == REQUEST_CAPTCHA && resultCode == RESULT_OK) {
            // Any other request code, or a cancelled captcha page, leaves the screen as it is. A
            // null data gives a null captcha token. The fields are trimmed the same way as in the
            // click handler, so both requests see the same email.
            loginViewModel.requestAccessToken(
                this,
                dataBinding.emailEdit.text.toString().trim(),
                dataBinding.passwordEdit.text.toString(),
                data?.getStringExtra("ResultToken"),
                null
            )
        }
    }
}
