/*
 * Shows a confirmation page for a scanned QR login code and reports the outcome on MeltaZa's event
 * LiveData. onCreate needs a signed-in user and a non-empty "data" extra; it stores the code and
 * sends it to scanQrCode. On success, onQrLoginResult shows the user's avatar and nickname and the
 * target app name, reveals both buttons and adds the agreement fragment. On failure it posts a
 * result and finishes. The login button goes through ruleViewModel.requireLogin before authLogin
 * runs. Cancel and back both call cancelLogin. Each outcome is posted as an AccountLiveEvent of
 * type 15 wrapping an AccountAuthLoginResult code.
 */
package com.renvozo.library.account.activity.login

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.screen.fragment.AccountAgreeRuleFragment
import com.renvozo.library.account.activity.viewmodel.AccountAuthLoginViewModel
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.util.AccountLanauageUtil
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.api.MeltaZa
import account.event.AccountLiveEvent
import app.account.common.LocaleConfigHelper
import app.account.login.AccountAuthLoginResult
import app.util.QrStatus
import app.account.ui.AvatarLoader
import java.util.Locale

class AccountQrCodeAuthLoginActivity : BaseMeltaZaActivity(),
    HasDefaultViewModelProviderFactory {

    /**
     * Created on first access, and updateScene runs only then; it holds the agreement state and
     * statisticsSource that every analytics report here reads.
     */
    val ruleViewModel: MeltaZaRuleViewModel by lazy {
        ViewModelProvider(this).get(MeltaZaRuleViewModel::class.java).also {
            it.updateScene(SceneType.FULL_SCREEN, 16)
        }
    }

    val viewModel: AccountAuthLoginViewModel by lazy {
        ViewModelProvider(this).get(AccountAuthLoginViewModel::class.java)
    }

    /**
     * Assigned in onCreate only after validation, so every click, back and result handler depends
     * on onCreate having passed its guard.
     */
    lateinit var qrCode: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val user = MeltaZa.getUserBean(false)
        val data = intent.getStringExtra("data")
        // Finishing before setContentView means a rejected launch never inflates the layout or
        // starts a request.
        if (user == null || data == null || data.isEmpty()) {
            finish()
            return
        }

        qrCode = data

        setContentView(R.layout.account_auth_login_activity)

        val btnCancelLogin = findViewById<View>(R.id.btn_cancel_login)
        val btnAuthLogin = findViewById<View>(R.id.btn_auth_login)

        // The dialog is dismissed in onQrLoginResult, whether the scan succeeds or fails.
        showLoadingDialog()
        viewModel.scanQrCode(qrCode).observe(this) {
            onQrLoginResult(user, btnCancelLogin, btnAuthLogin, it)
        }

        btnCancelLogin.setOnClickListener {
            onCancelLoginClick(it)
        }

        btnAuthLogin.setOnClickListener {
            onLoginClick(it)
        }
    }

    /**
     * Runs on every resource lookup and mutates the shared Resources in place. Only the language
     * is compared, so a locale with the ZHCN language and any country passes unchanged. For
     * example, an en-US configuration is replaced by one built from chineseLocale.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val currentLocale = resources.configuration.locale
        if (currentLocale.language != AccountLanauageUtil.AccountLanuage.ZHCN.lanCode) {
            resources.updateConfiguration(
                LocaleConfigHelper.createConfiguration(resources, chineseLocale),
                resources.displayMetrics
            )
        }
        return resources
    }

    override fun onBackPressed() {
        // super finishes the activity first, yet the cancel call, the click report and the
        // result-2 event still run afterwards.
        super.onBackPressed()
        viewModel.cancelLogin(qrCode)
        AccountAnalytics.reportAccountClick(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN).also {
            it.elementName = "key_back"
            it.agreed = ruleViewModel.isAgreed()
            it.scenesEnter = ruleViewModel.statisticsSource
        })
        MeltaZa.getEventLiveData().postValue(
            AccountLiveEvent(
                15,
                AccountAuthLoginResult(2)
            )
        )
    }

    /**
     * The application-scoped AndroidViewModelFactory lets the ViewModelProvider(this) calls above
     * construct AndroidViewModel subclasses that need the Application.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        }

    private fun onQrLoginResult(
        user: AccountUserBean,
        btnCancelLogin: View,
        btnAuthLogin: View,
        apiResult: AccountApiResult<QrStatus>
    ) {
        // Called once per emission of the scan LiveData; success fills the page in, and any
        // failure ends the activity.
        dismissLoadingDialogSafely()
        if (apiResult.isSuccess()) {
            // Falls back to an empty string when the data or its source is null; later view and
            // click reports send this value as scenesEnter.
            ruleViewModel.statisticsSource = apiResult.getData()?.getSource().orEmpty()
            val tvLoginTo = findViewById<TextView>(R.id.meltaza_login_top_title)
            val ivAvatar = findViewById<ImageView>(R.id.iv_avatar)
            val tvNickName = findViewById<TextView>(R.id.tv_nick_name)
            AvatarLoader.loadAvatar(ivAvatar, user.avatar)
            tvNickName.text = user.screenName
            // If the app name is missing, an empty string is put into the title template instead.
            tvLoginTo.text = getString(
                R.string.account_auth_login_to_zh,
                apiResult.getData()?.getAppName().orEmpty()
            )
            btnCancelLogin.visibility = View.VISIBLE
            btnAuthLogin.visibility = View.VISIBLE
            // Set before the agreement fragment below is attached.
            ruleViewModel.hasOperator = true
            // commitAllowingStateLoss avoids an IllegalStateException when the result arrives
            // after the activity state has been saved.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_agree_rule_content, AccountAgreeRuleFragment())
                .commitAllowingStateLoss()
            AccountAnalytics.reportAccountView(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN).also {
                it.agreed = ruleViewModel.isAgreed()
                it.scenesEnter = ruleViewModel.statisticsSource
            })
        } else {
            // Code 90401 maps to result 3 and every other failure to result 4; both paths then
            // show a message and finish.
            if (apiResult.getMeta().code == 90401) {
                MeltaZa.getEventLiveData().postValue(
                    AccountLiveEvent(
                        15,
                        AccountAuthLoginResult(3)
                    )
                )
            } else {
                MeltaZa.getEventLiveData().postValue(
                    AccountLiveEvent(
                        15,
                        AccountAuthLoginResult(4)
                    )
                )
            }
            // The server message is preferred, with the generic request-error string used when msg
            // is null.
            showMessage(
                apiResult.getMeta().msg ?: getString(R.string.meltaza_login_request_error_zh)
            )
            finish()
        }
    }

    private fun onCancelLoginClick(view: View) {
        viewModel.cancelLogin(qrCode)
        AccountAnalytics.reportAccountClick(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN).also {
            it.elementName = "cancel_login"
            it.agreed = ruleViewModel.isAgreed()
            it.scenesEnter = ruleViewModel.statisticsSource
        })
        MeltaZa.getEventLiveData().postValue(
            AccountLiveEvent(
                15,
                AccountAuthLoginResult(2)
            )
        )
        finish()
    }

    private fun onLoginClick(view: View) {
        // The auth request starts only if requireLogin invokes the callback. The click report
        // below is sent in every case, with the agreement state as it is at click time.
        ruleViewModel.requireLogin(this) {
            observeAuthLoginResult()
        }
        AccountAnalytics.reportAccountClick(AccountAccessPage(SceneType.FULL_SCREEN, ScreenName.AUTH_LOGIN).also {
            it.elementName = "login"
            it.agreed = ruleViewModel.isAgreed()
            it.scenesEnter = ruleViewModel.statisticsSource
        })
    }

    /**
     * Each call starts a new authLogin request and attaches a new observer bound to this
     * activity's lifecycle.
     */
    fun observeAuthLoginResult() {
        showLoadingDialog()
        viewModel.authLogin(qrCode).observe(this) {
            onAuthRequestResult(it)
        }
    }

    private fun onAuthRequestResult(apiResult: AccountApiResult<QrStatus>) {
        dismissLoadingDialogSafely()
        // Success posts result 1 and closes the page. Code 90401 posts result 3 and closes it, but
        // the message is still shown. Other failures only show the message and leave the page and
        // its buttons in place.
        if (apiResult.isSuccess()) {
            MeltaZa.getEventLiveData().postValue(
                AccountLiveEvent(
                    15,
                    AccountAuthLoginResult(1)
                )
            )
            finish()
        } else {
            if (apiResult.getMeta().code == 90401) {
                MeltaZa.getEventLiveData().postValue(
                    AccountLiveEvent(
                        15,
                        AccountAuthLoginResult(3)
                    )
                )
                finish()
            }
            showMessage(
                apiResult.getMeta().msg ?: getString(R.string.meltaza_login_request_error_zh)
            )
        }
    }

    /**
     * A new Locale is built from the ZHCN language and country codes on every access.
     */
    val chineseLocale: Locale
        get() {
            val lanuage = AccountLanauageUtil.AccountLanuage.ZHCN
            return Locale(lanuage.lanCode, lanuage.countryCode)
        }
}
