/*
 * Maps an account API error result to the matching dialog, web page or message, and runs the
 * shared steps after a successful login for screens built on BaseViewModel. The three
 * handleResultWith* methods only fill in phone or email data and pass it to handleMetaResult. That
 * method checks result codes in a fixed order and returns true once a code gets its own handling.
 * handleLoginSuccess hides the loading dialog and calls the onLoginSuccess hook on the caller's
 * context, then switches to the IO dispatcher for reporting and the remaining handling. Subclasses
 * supply getScreenName, which analytics reads together with the inherited sceneType.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import android.widget.ImageView
import androidx.lifecycle.viewModelScope
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPhoneExtra
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.util.login.MeltaZaLoginThirdUtil
import account.access.AccountAccessPage
import account.access.AccountAnalytics
import account.api.MeltaZa
import app.account.ui.CaptchaDialogHelper
import app.account.ui.DialogHelper
import app.login.helper.AccountAppealHelper
import app.login.helper.LoginSuccessHandler
import app.login.helper.PhoneLoginDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses must supply a screen name; the inherited sceneType decides full- or half-screen
 * messages and is also passed to analytics.
 */
abstract class BaseLoginRegisterViewModel(application: Application) :
    BaseViewModel(application) {
    /**
     * @return 当前 ViewModel 对应的 screenName
     */
    abstract fun getScreenName(): ScreenName

    /**
     * Builds a new AccountAccessPage on each call from the current sceneType, so a later change to
     * sceneType only reaches pages created after it.
     */
    fun createAnalyticsHelper(): AccountAccessPage {
        return AccountAccessPage(sceneType, getScreenName())
    }

    /**
     * 处理 metaBean 的结果
     */
    fun handleMetaResult(
        activity: BaseMeltaZaActivity,
        metaBean: AccountApiResult.MetaBean,
        verifyPhoneDataBean: MeltaZaVerifyPhoneDataBean,
        email: String?,
        showDefaultError: Boolean,
        listener: CaptchaDialogHelper.DialogListener?,
        block: (captcha: String, imageView: ImageView) -> Unit
    ): Boolean {
        // Checked before the captcha test and needs a non-empty message; with an empty message,
        // code 40719 falls through to the later checks. The appeal link prefers email, then phone,
        // then a plain link: a null email with a non-empty phoneCC gives the phone appeal link.
        if (metaBean.code == 40719 && !metaBean.msg.isNullOrEmpty()) {
            val appealUrl = if (email.isNullOrEmpty()) {
                if (verifyPhoneDataBean.phoneCC.isNullOrEmpty()) {
                    AccountAppealHelper.buildAppealUrl()
                } else {
                    AccountAppealHelper.buildPhoneAppealUrl(
                        verifyPhoneDataBean.phoneCC,
                        verifyPhoneDataBean.phoneNum
                    )
                }
            } else {
                // email is known non-empty here from the check above.
                AccountAppealHelper.buildEmailAppealUrl(email!!)
            }
            DialogHelper.showDialogWithRedirect(
                activity,
                metaBean.msg,
                appealUrl,
                metaBean.sid
            )
            // The loading dialog is dismissed only after the redirect dialog has been shown.
            activity.dismissLoadingDialog()
            return true
        }
        // Captcha errors go to CaptchaDialogHelper with the listener and a lambda that forwards
        // the entered captcha and its image view to block; this path leaves the loading dialog
        // showing.
        if (isCaptchaError(metaBean.code, metaBean.msg)) {
            CaptchaDialogHelper.handleErrorCode(
                activity,
                metaBean.code,
                metaBean.msg,
                listener
            ) { captcha, iv ->
                block(captcha, iv)
            }
            return true
        } else if (metaBean.code == 26083) {
            activity.dismissLoadingDialog()
            showErrorMessage(activity, metaBean.msg)
            // Appends the session id as an extra query parameter, so a sid of abc gives "&sid=abc"
            // after the fixed dispatch path.
            val params = "&sid=" + metaBean.sid
            MeltaZaWebViewActivity.startByContextWithParams(
                activity,
                MeltaZa.getClientId(),
                "/index.html#/client/dispatch?action=login_protect_verify", params
            )
            return true
        } else if (metaBean.code == 44001) {
            activity.dismissLoadingDialog()
            DialogHelper.showRedirectDialog(activity, metaBean.msg, metaBean.sid)
            return true
        } else if (metaBean.code == 21405 || metaBean.code == 21406) {
            activity.dismissLoadingDialog()
            showErrorMessage(activity, metaBean.msg)
            return true
        } else if (metaBean.code == 21407) {
            activity.dismissLoadingDialog()
            PhoneLoginDialogs.showLoginDialog(
                activity,
                MeltaZaPhoneExtra(verifyPhoneDataBean.phoneCC, verifyPhoneDataBean.phoneNum)
            )
            return true
        } else if (metaBean.code == 21304) {
            activity.dismissLoadingDialog()
            PhoneLoginDialogs.showSetPasswordDialog(
                activity,
                metaBean.msg,
                MeltaZaPhoneExtra(verifyPhoneDataBean.phoneCC, verifyPhoneDataBean.phoneNum)
            )
            return true
        } else if (metaBean.code != -1) {
            activity.dismissLoadingDialog()
        }
        // Unmatched codes show msg, or the generic request-error string when msg is null, only if
        // showDefaultError is set. Returning false tells the caller that no code-specific handling
        // took place.
        if (showDefaultError) {
            showErrorMessage(
                activity,
                metaBean.msg
                    ?: activity.getString(R.string.meltaza_login_request_error)
            )
        }
        return false
    }


    /**
     * Phone variant: passes a null email, so a 40719 result uses the phone appeal link or the
     * plain link.
     */
    fun handleResultWithPhoneData(
        activity: BaseMeltaZaActivity,
        metaBean: AccountApiResult.MetaBean,
        phoneDataBean: MeltaZaVerifyPhoneDataBean,
        showDefaultError: Boolean,
        listener: CaptchaDialogHelper.DialogListener?,
        block: (captcha: String, imageView: ImageView) -> Unit
    ): Boolean {
        return handleMetaResult(
            activity,
            metaBean,
            phoneDataBean,
            null,
            showDefaultError,
            listener,
            block
        )
    }

    /**
     * Email variant: passes an empty phone bean and always shows the default error for unmatched
     * codes.
     */
    fun handleResultWithEmail(
        activity: BaseMeltaZaActivity,
        metaBean: AccountApiResult.MetaBean,
        email: String,
        listener: CaptchaDialogHelper.DialogListener?,
        block: (captcha: String, imageView: ImageView) -> Unit
    ): Boolean {
        return handleMetaResult(
            activity,
            metaBean,
            MeltaZaVerifyPhoneDataBean(),
            email,
            true,
            listener,
            block
        )
    }

    /**
     * 处理接口返回的 metaBean 结果
     */
    fun handleResultWithPhoneNumber(
        activity: BaseMeltaZaActivity,
        metaBean: AccountApiResult.MetaBean,
        areaCode: String,
        phoneNum: String,
        captchaImageView: ImageView?,
        block: (captcha: String, imageView: ImageView) -> Unit
    ): Boolean {
        // Wraps the area code and number in a new bean; unmatched codes always show the default
        // error, and no captcha listener is passed on.
        val phoneDataBean = MeltaZaVerifyPhoneDataBean()
        phoneDataBean.phoneCC = areaCode
        phoneDataBean.phoneNum = phoneNum
        return handleResultWithPhoneData(
            activity,
            metaBean,
            phoneDataBean,
            true,
            null,
            block
        )
    }

    /**
     * 处理登录成功的结果
     */
    suspend fun handleLoginSuccess(
        baseActivity: BaseMeltaZaActivity,
        loginMethod: String,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
        // These two steps run on the calling coroutine's context, before the switch to IO.
        baseActivity.dismissLoadingDialog()
        onLoginSuccess(baseActivity, platform, loginSuccessBean)
        // The function suspends until this block ends, so the caller resumes only after success
        // handling finishes.
        withContext(Dispatchers.IO) {
            // Third-party platforms and the "sso" and "silence" methods go through
            // MeltaZaLoginThirdUtil. All other methods report analytics first, then run the
            // default handler. getScreenName() is called on the IO dispatcher here.
            if (MeltaZaPlatform.isThirdPartAccount(platform)
                || "sso" == loginMethod
                || "silence" == loginMethod
            ) {
                //第三方登录和SSO快捷登录
                MeltaZaLoginThirdUtil.handleLoginSuccess(
                    baseActivity,
                    null,
                    sceneType,
                    getScreenName(),
                    loginMethod,
                    platform,
                    loginSuccessBean
                )
            } else {
                AccountAnalytics.reportLoginSuccess(
                    sceneType,
                    getScreenName(),
                    loginMethod,
                    platform,
                    loginSuccessBean
                )
                LoginSuccessHandler.handleLoginSuccessDefault(
                    baseActivity,
                    platform,
                    loginSuccessBean
                )
            }
        }
    }

    /**
     * 登录成功的额外处理
     */
    open fun onLoginSuccess(
        activity: BaseMeltaZaActivity,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {
    }


    /**
     * 登出
     */
    protected fun logout(loginSuccessBean: MeltaZaLoginSuccessBean) {
        // Runs in viewModelScope, so the logout is cancelled if the ViewModel is cleared; a new
        // AccountLoginModel is built from the Application on each call.
        viewModelScope.launch {
            val accountLoginModel = AccountLoginModel(getApplication())
            accountLoginModel.logout(loginSuccessBean)
        }
    }
}
