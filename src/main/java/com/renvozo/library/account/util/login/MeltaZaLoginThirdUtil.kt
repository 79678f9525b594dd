/*
 * Runs a third-party platform login and routes its result. requestLogin calls
 * AccountLoginModel.thirdPartyLogin in the activity's lifecycle scope and branches on the response
 * meta code. A success goes to handleLoginSuccess, which reports analytics and then either starts
 * the bind-phone flow through startBindFlow or hands off to LoginSuccessHandler. Failures lead to
 * an authorization dialog, redirect dialogs, a verification web page, a captcha, or a plain
 * message. Retries call requestLogin again with a new captcha or with authorized set to true.
 * Messages go through notifyLoginMessage, which posts an EventBus event and shows a toast when the
 * text is non-empty.
 */
package com.renvozo.library.account.util.login

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import account.access.AccountAnalytics
import account.activity.AccountActivityStack
import com.renvozo.library.account.activity.MeltaZaWebViewActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.login.fragment.LoginAuthenticatorDialogFragment
import com.renvozo.library.account.activity.model.AccountLoginModel
import com.renvozo.library.account.analytics.ScreenName
import account.api.MeltaZa
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.bean.MeltaZaBindDataBean
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.common.enums.SceneType
import app.account.config.AccountConfig
import app.account.login.ValueHolder
import app.account.ui.CaptchaDialogHelper
import app.account.ui.DialogHelper
import app.account.ui.UserHistoryStore
import app.login.helper.AccountAppealHelper
import app.login.helper.LoginSuccessHandler
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.library.account.util.MeltaZaLog
import app.toast.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 处理三方登录相关的公共方法
 */
object MeltaZaLoginThirdUtil {

    /**
     * 发送登录消息事件，并在消息不为空时弹出提示
     * @param message 错误提示文案
     */
    @JvmStatic
    fun notifyLoginMessage(activity: Activity, message: String?) {
        // The event is posted even when message is null or empty; only the toast depends on the
        // text.
        dispatchLoginMessage(activity, message)
    }

    @JvmStatic
    fun startBindFlow(
            activity: Activity,
            mode: BindUIMode,
            platform: String,
            dataBean: MeltaZaLoginSuccessBean,
    ) {
        // Wraps the platform name and the full login response into the bind request that
        // MeltaZa.startBind receives.
        MeltaZaBindDataBean().apply {
            this.platform = platform
            loginData = dataBean
        }.also {
            MeltaZaLog.debug("loginData bind: $platform $dataBean")
            // CANCEL_AND_BIND is passed through unchanged, while any other mode first goes through
            // AccountConfig.resolveBindUiMode, which may change the mode that is shown.
            if (mode == BindUIMode.CANCEL_AND_BIND) {
                MeltaZa.startBind(activity, mode, it, true)
            } else {
                val resolvedMode = AccountConfig.resolveBindUiMode(mode)
                MeltaZa.startBind(activity, resolvedMode, it, true)
            }
        }
    }

    @JvmStatic
    fun hasBoundPhone(successBean: MeltaZaLoginSuccessBean?): Boolean {
        if (successBean == null) {
            return false
        }

        // A null bean, a null user or a false flag all give false.
        return successBean.user?.isHasPhone ?: false
    }

    @JvmStatic
    private fun dispatchLoginMessage(activity: Activity, message: String?) {
        // Posting happens on the caller's thread for every call, so subscribers learn the outcome
        // even when no toast follows.
        EventBus.getDefault().post(ValueHolder(message))
        if (!TextUtils.isEmpty(message)) {
            // The toast goes through runOnUiThread, so this may be called from any thread.
            activity.runOnUiThread {
                showLoginMessage(activity, message)
            }
        }
    }

    @JvmStatic
    private fun showLoginMessage(activity: Activity, message: String?) {
        ToastHelper.showCentered(activity.applicationContext, message)
    }

    @JvmStatic
    fun handleLoginSuccess(
            activity: FragmentActivity,
            history: MeltaZaUserHistoryBean?,
            sceneType: SceneType?,
            screenName: ScreenName?,
            thirdLoginType: String?,
            platform: String,
            responseBean: MeltaZaLoginSuccessBean
    ) {
        val user = responseBean.user
        // The !! casts mean a null sceneType, screenName or thirdLoginType throws here, before any
        // routing or binding happens.
        AccountAnalytics.reportLoginSuccess(sceneType!!, screenName!!, thirdLoginType!!, platform, responseBean)
        // An empty webview_token is only logged as an error; the login still continues.
        if (TextUtils.isEmpty(responseBean.webview_token)) {
            AccountLogReport.Companion.report(AccountLogReport.Level.E,
                    AccountLogReport.Sense.LOGIN,
                    AccountLogReport.Field.ERROR_INFO, "loginSuccess", " web_view_token is empty $platform ${AccountLogReport.Companion.convert2String(Exception())}")
        }

        // Need_phone is checked before the bind suggestion. Example: isNeed_phone true and
        // user.phone empty gives CANCEL_AND_BIND and returns. With the phone present it falls
        // through to default success. If isNeed_phone is false and isBind_phone_suggest is true,
        // the result is IGNORE_AND_BIND. If both are false, default success runs.
        if (responseBean.isNeed_phone) {
            if (user == null || TextUtils.isEmpty(user.phone)) {
                // The device password is stored only when a history entry is given; requestLogin
                // passes null, so logins started there never save it.
                if (history != null && !TextUtils.isEmpty(responseBean.device_login_pwd)) {
                    history.devicePassword = responseBean.device_login_pwd
                    UserHistoryStore.save(history)
                }
                startBindFlow(activity, BindUIMode.CANCEL_AND_BIND, platform, responseBean)
                // The return keeps the default success handler from running while binding is still
                // pending.
                return
            }

            // 账号已经绑定过手机号
            LoginSuccessHandler.handleLoginSuccessDefault(activity, platform, responseBean)
        } else if (responseBean.isBind_phone_suggest) {
            if (history != null && !TextUtils.isEmpty(responseBean.device_login_pwd)) {
                history.devicePassword = responseBean.device_login_pwd
                UserHistoryStore.save(history)
            }
            startBindFlow(activity, BindUIMode.IGNORE_AND_BIND, platform, responseBean)
        } else {
            LoginSuccessHandler.handleLoginSuccessDefault(activity, platform, responseBean)
        }
    }

    /**
     * 请求三方登录
     *
     * @param platformToken 平台Token
     * @param platform 平台
     * @param captcha 验证码
     * @param authorized 是否授权
     */
    @JvmStatic
    fun requestLogin(
        activity: FragmentActivity,
        platformToken: PlatformToken,
        platform: MeltaZaPlatform,
        captcha: String?,
        authorized: Boolean
    ) {
        // Runs on Main in the activity's lifecycle scope, so the work is cancelled if the activity
        // is destroyed. The loading dialog only exists for BaseMeltaZaActivity.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // The loading dialog is shown only for BaseMeltaZaActivity, which is why every
            // dismissal below is guarded by the same type check.
            if (activity is BaseMeltaZaActivity) {
                activity.showLoadingDialog()
            }
            // Scene and screen are read before the login call so that analytics and dialogs use
            // the context in which the login started.
            val sceneType = AccountActivityStack.getSceneType(activity)
            val screenName = AccountActivityStack.getScreenName(activity)
            val result: AccountApiResult<MeltaZaLoginSuccessBean> =
                AccountLoginModel(activity.application).thirdPartyLogin(
                    platformToken,
                    platform,
                    captcha,
                    authorized
                )

            if (result.isSuccess()) {
                // thirdLoginType is always the literal "platform" on this path. The !! assumes a
                // successful result always carries a response body.
                handleLoginSuccess(
                    activity,
                    null,
                    sceneType,
                    screenName,
                    "platform",
                    platform.value,
                    result.getResponse()!!
                )
            } else if (45224 == result.getMeta().code) {
                AccountAnalytics.reportLoginResult(
                    sceneType,
                    screenName,
                    "platform",
                    platform.value,
                    result.getMeta().code
                )
                // launchWhenResumed defers showing the dialog until the activity is resumed, so
                // the fragment transaction is not committed while the activity is stopped. The
                // outer coroutine does not wait for it.
                activity.lifecycleScope.launchWhenResumed {

                    val authorizeDialogFragment = LoginAuthenticatorDialogFragment(
                        sceneType,
                        screenName,
                        "platform",
                        platform.value,
                        result.getResponse()?.user,
                        null
                    ) { requestLogin(activity, platformToken, platform, captcha, true) }
                    authorizeDialogFragment
                        .show(activity.supportFragmentManager, "LoginAuthenticatorDialogFragment")
                }
            } else {
                // Code 44001 shows a dialog only for BaseMeltaZaActivity; other activities get
                // no feedback on this branch.
                if (result.getMeta().code == 44001) {
                    if (activity is BaseMeltaZaActivity) {
                        activity.dismissLoadingDialog()
                        DialogHelper.showRedirectDialog(activity, result.getMeta().msg, result.getMeta().sid)
                    }
                } else if (result.getMeta().code == 40719) {
                    if (activity is BaseMeltaZaActivity) {
                        activity.dismissLoadingDialog()
                    }
                    DialogHelper.showDialogWithRedirect(
                        activity,
                        result.getMeta().msg,
                        AccountAppealHelper.buildPhoneAppealUrl("", ""),
                        result.getMeta().sid
                    )
                } else if (result.getMeta().code == 26083) {
                    if (activity is BaseMeltaZaActivity) {
                        activity.dismissLoadingDialog()
                    }
                    // The message is posted and toasted before the verification page opens, which
                    // receives the sid and platform as extra params.
                    notifyLoginMessage(activity, result.getMeta().msg)
                    val loginProtectVerifyUrl = "&sid=${result.getMeta().sid}&platform=${platform.value}"
                    MeltaZaWebViewActivity.startByContextWithParams(
                        activity,
                        MeltaZa.getClientId(),
                        "/index.html#/client/dispatch?action=login_protect_verify",
                        loginProtectVerifyUrl
                    )
                } else if (result.getMeta().code == 10114 || result.getMeta().code == 24001) {
                    // The captcha result is passed back as the captcha argument of a new login,
                    // and the original authorized value is kept. Nothing happens unless the
                    // activity is a BaseMeltaZaActivity.
                    if (activity is BaseMeltaZaActivity) {
                        CaptchaDialogHelper.handleErrorCode(
                            activity,
                            result.getMeta().code,
                            result.getMeta().msg,
                            null
                        ) { token, validate ->
                            val signature = AccountAppealHelper.buildSignature(token)
                            requestLogin(activity, platformToken, platform, signature, authorized)
                        }
                    }
                } else {
                    notifyLoginMessage(activity, result.getMeta().msg)
                }

                // Every failure except 45224 is reported here, after its branch has run; 45224
                // reports earlier through the shorter overload.
                AccountAnalytics.reportLoginResult(
                    sceneType,
                    screenName,
                    "platform",
                    platform.value,
                    result.getMeta().code,
                    null
                )
            }

            // This dismissal runs after every branch, including success, branches that already
            // dismissed the dialog, and 45224 whose dialog may still be pending.
            if (activity is BaseMeltaZaActivity) {
                activity.dismissLoadingDialogSafely()
            }
        }

    }
}
