/*
 * Configures the MeltaZa account SDK once at startup and keeps other SDKs in step with its
 * session. initMeltaZa builds the login UI style, platform list, environment, agreement and
 * LoginConfig, and calls MeltaZa.init. It then attaches an account event observer and the share
 * login handler. Each account event calls saveLoginState, which pushes the current MeltaZa uid and
 * access token, or empty strings, into the finance, web, TalneNix, share and analytics receivers,
 * then posts an AccountLiveEvent on EventBus. The userId, accessToken, avatar and screenName
 * getters read MeltaZa on every access, so they reflect whatever session the SDK holds at that
 * moment.
 */
package com.renvozo.dalvovia.init.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.fragment.app.FragmentActivity
import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelHolder
import app.account.login.ActivityLabelPair
import app.account.login.LoginLauncher
import app.account.login.SwitchAccountEvent
import app.account.ui.UiStyleConfig
import app.eva.channel.Eva
import app.finance.FinanceSdk
import app.helper.login.AccountLoginListener
import app.share.ShareManager
import app.sign.config.UrlConfig
import app.core.util.ToastUtils
import app.webbridge.WebConfig
import account.api.MeltaZa
import app.toast.ToastHelper
import com.renvozo.library.account.util.MeltaZaLog
import account.api.AccountStatusProvider
import account.api.LoginConfig
import account.api.LoginParams
import account.event.AccountLiveEvent
import analytics.core.Teemo
import mtcp.web.callback.ResultCallback
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.library.account.bean.MeltaZaAgreementBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.DeviceMessage
import com.renvozo.library.account.open.PublishStatus
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.application.BaseApplication
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.dalvovia.R
import com.renvozo.pushkit.sdk.MeituPush
import com.renvozo.webview.core.CommonWebView
import app.base.sns.framework.PlatformActionManager
import app.base.sns.framework.platform.IListener as SnsListener
import lib.modules.base.util.display.DensityUtils
import app.system.log.AppLogger
import org.greenrobot.eventbus.EventBus

/**
 * @description AccountHelper 账号 SDK 助手
 *
 * 封装 Account SDK 的初始化、登录状态管理、事件监听和订阅 SDK 联动
 */
object AccountHelper {

    /**
     * 协议检查回调
     */
    private class AgreementCallback : AccountStatusProvider {
        /**
         * Answers true whatever the session is, and refreshStatus is empty, so this provider keeps
         * no state of its own.
         */
        override fun isLoggedInStatus(): Boolean {
            return true
        }

        override fun refreshStatus() {
        }
    }

    /**
     * 初始化 Account SDK
     */
    fun initMeltaZa(context: Context) {
        // 创建自定义 UI 样式
        val uiStyleBuilder = UiStyleConfig.Builder()
        uiStyleBuilder.setTitleColor(2131034237)
        uiStyleBuilder.setContentTextColor(2131034260)
        uiStyleBuilder.setHintColor(2131034241)
        uiStyleBuilder.setSubTitleColor(2131034259)
        uiStyleBuilder.setAgreementColor(2131034258)
        uiStyleBuilder.setContentTextColor(2131034260)
        // The background image is resolved from the context during init, so a missing drawable
        // throws Resources.NotFoundException here rather than when the login page is shown.
        uiStyleBuilder.setBackgroundImage(context.getDrawable(2131165639))
        uiStyleBuilder.setAgreementLinkColor(2131034258)
        uiStyleBuilder.setNavigationColor(2131034238)
        uiStyleBuilder.setCheckboxDrawable(2131165922)
        // dp2px converts density-independent units to pixels for the current screen; for example,
        // 4 dp becomes 8 px at density 2.0.
        uiStyleBuilder.setCornerRadius(DensityUtils.dp2px(4.0f))
        uiStyleBuilder.setCloseVisible(true)
        uiStyleBuilder.setBackgroundSpread(true)
        uiStyleBuilder.setButtonTextColor(2131034260)
        uiStyleBuilder.setThemeColor(2131034490)
        uiStyleBuilder.setCheckboxColor(2131034490)
        // 主按钮背景：实心圆角
        val buttonBackground = GradientDrawable()
        // Two separate GradientDrawable instances are used: the primary one is filled with the
        // theme color, and the secondary one is only outlined.
        buttonBackground.setColor(context.resources.getColor(2131034490))
        buttonBackground.cornerRadius = DensityUtils.dp2px(36.0f).toFloat()
        uiStyleBuilder.setPrimaryButtonBackground(buttonBackground)
        // 次按钮背景：描边圆角
        val outlineBackground = GradientDrawable()
        outlineBackground.cornerRadius = DensityUtils.dp2px(36.0f).toFloat()
        // The outline variant sets no fill color, so only the 0.5 dp stroke is drawn, in the same
        // color, around a transparent interior.
        outlineBackground.setStroke(DensityUtils.dp2px(0.5f), context.resources.getColor(2131034490))
        uiStyleBuilder.setSecondaryButtonBackground(outlineBackground)

        // 设置登陆页面登陆方式
        MeltaZa.setPlatforms(
            MeltaZaPlatform.APPLE,
            MeltaZaPlatform.EMAIL,
            MeltaZaPlatform.FACEBOOK,
            MeltaZaPlatform.QQ,
            MeltaZaPlatform.HUAWEI,
            MeltaZaPlatform.SINA,
            MeltaZaPlatform.GOOGLE,
            MeltaZaPlatform.SMS,
            MeltaZaPlatform.YY_LIVE
        )
        // build() runs after every style setter, so the config carries all the values above; it
        // reaches the SDK only later, through setLoginHandler.
        val uiStyleConfig = uiStyleBuilder.build()

        // 设置 WebView 日志打印
        CommonWebView.setWriteLog(false)

        // 设置环境
        when (UrlConfig.getEnvironment()) {
            // Environments 0, 1 and 2 map to the login type of the same number, and 3 and 4 share
            // type 1. Any other value leaves the SDK's login type unset.
            0 -> MeltaZa.setLoginType(0)
            1 -> MeltaZa.setLoginType(1)
            2 -> MeltaZa.setLoginType(2)
            3, 4 -> MeltaZa.setLoginType(1)
        }

        // 打开日志开关
        MeltaZaLog.setEnabled(true)

        // 设置各个平台登录监听器
        MeltaZa.setOnPlatformLoginListener(AccountLoginListener())

        // 设置使用 SDK profile
        MeltaZa.getClientConfigs().setUse_sdk_profile(true)
        // 设置协议弹窗样式（包含协议URL）
        val meltaZaAgreementBean = MeltaZaAgreementBean(
            context,
            UrlConfig.getUserServerUrl(),
            UrlConfig.getPrivacyPolicyUrl()
        )

        // 上报渠道默认值
        val channel = Eva.getChannel2(context) ?: "setup"

        // 使用 LoginConfig.Builder 配置
        val configBuilder = LoginConfig.Builder(channel, DeviceMessage(Teemo.getGid()))
        // The SDK's debug mode (the log switch above is its other half); MeltaZa.isSdkReady reads it
        configBuilder.debugMode = true
        // 设置隐私协议
        configBuilder.setAgreement(meltaZaAgreementBean, AgreementCallback())
        // 设置海外版本风格
        configBuilder.setOverseasVerify(false, false)
        // 设置正式环境
        configBuilder.setPublishStatus(PublishStatus.RELEASE)
        // 设置自定义UI样式
        configBuilder.setLoginHandler(uiStyleConfig)
        // This is the only place the built config is handed over, so every builder call must come
        // before it; the event subscription and share handler are registered afterwards.
        MeltaZa.init(context, configBuilder.build())

        // 监听账号事件
        subscribeAccountEvent()
        // 注册分享登录拦截回调
        registerLoginRequiredCallback()
    }

    /**
     * 检查登录状态
     */
    fun isLoggedIn(): Boolean {
        // Delegates to the SDK on each call; the helper caches nothing.
        return MeltaZa.isLoggedIn()
    }

    /**
     * 显示登录页面
     *
     * @param ui UI 类型
     */
    fun showLoginScreen(ui: UI) {
        // Returns early when a session already exists, so callers can invoke this without checking
        // the login state first.
        if (isLoggedIn()) return
        // The application context is used, so non-activity callers such as LoginRequiredListener
        // can open the login screen.
        MeltaZa.startLoginWithParams(BaseApplication.getApplication(), LoginParams(ui))
    }

    /**
     * 保存登录状态
     */
    fun saveLoginState(loggedIn: Boolean) {
        // The id and token are read from MeltaZa at call time, so the SDK must already hold the
        // new session. Logging out clears the same receivers with empty strings.
        if (loggedIn) {
            FinanceSdk.setUid(userId)
            FinanceSdk.setToken(accessToken)
            WebConfig.reportError(userId)
            WebConfig.recordEvent(accessToken)
            // TalneNix receives only the access token, while FinanceSdk and Teemo also receive the
            // uid.
            TalneNix.setUserIdAccessToken(accessToken)
            ShareManager.postLoginResult(true)
            Teemo.setUserId(userId)
        } else {
            FinanceSdk.setUid("")
            FinanceSdk.setToken("")
            WebConfig.reportError("")
            WebConfig.recordEvent("")
            TalneNix.setUserIdAccessToken("")
            ShareManager.postLoginResult(false)
            Teemo.setUserId("")
        }
    }

    /**
     * 打开个人页面
     */
    fun openAccountPage(activity: FragmentActivity?) {
        // A null activity returns without opening anything, including the login screen.
        if (activity == null) return
        // Logged-in users get the account web page on the given activity; otherwise the
        // half-screen login opens from the application context, and the activity is not used.
        if (isLoggedIn()) {
            // 已登录，显示个人页面
            MeltaZa.openAccountWebView(activity)
        } else {
            // 未登录，显示登录页面
            showLoginScreen(UI.HALF_SCREEN)
        }
    }

    /**
     * 使用指定平台登录
     */
    fun loginWithPlatform(
        activity: Activity,
        platform: MeltaZaPlatform?,
        listener: SnsListener
    ) {
        // Only WECHAT starts an authorization; null is ignored silently and every other platform
        // only writes a log line.
        when (platform) {
            MeltaZaPlatform.WECHAT -> {
                val snsPlatform = PlatformActionManager.getPlatform(
                    activity,
                    PlatformWeixin::class.java
                )
                // When getPlatform returns null, the not-installed toast is shown and the call
                // returns before the listener is attached, so the caller gets no callback.
                if (snsPlatform == null) {
                    ToastUtils.showToast(R.string.share_dialog_platform_not_installed)
                    return
                }
                // The listener is set before authorize so the authorization result reaches the
                // caller.
                snsPlatform.setListener(listener)
                snsPlatform.authorize(PlatformWeixin.AuthorizeRequest())
            }
            null -> Unit
            else -> AppLogger.info("AccountHelper", "Currently only supports WeChat ")
        }
    }

    /**
     * 监听账号事件
     */
    private fun subscribeAccountEvent() {
        // The observer is attached with observeForever and never removed. Each initMeltaZa call
        // therefore adds another listener, so init should run once per process.
        MeltaZa.getEventLiveData()
            .observeForever(object : AccountEventListener() {
                // Each success handler calls saveLoginState(true) first, so the receivers hold the
                // new uid and token before the EventBus event announces the login.
                override fun onLoginSuccess(loginSuccessEvent: ActivityLabelPair) {
                    super.onLoginSuccess(loginSuccessEvent)
                    AppLogger.info("AccountHelper", "loginSuccess")
                    saveLoginState(true)
                    ToastHelper.showTextWithDuration(BaseApplication.getApplication().getString(R.string.cp_login_success), 0)
                    // The AccountLiveEvent codes are 0 for login, 1 for register, 6 for account
                    // switch, 11 for an invalid token and 13 for logout; H5 notices pass their
                    // label as the code.
                    EventBus.getDefault().`post`(AccountLiveEvent(0, ""))
                    // The activity is nullable, and when the event carries none, nothing is
                    // finished.
                    loginSuccessEvent.activity?.finish()
                    // userId is parsed with toLong for the push binding, so this step depends on
                    // the SDK returning a numeric uid.
                    MeituPush.bindUid(userId.toLong())
                }

                override fun onRegisterSuccess(registerEvent: ActivityLabelArgs) {
                    super.onRegisterSuccess(registerEvent)
                    saveLoginState(true)
                    ToastHelper.showTextWithDuration(BaseApplication.getApplication().getString(R.string.cp_login_success), 0)
                    EventBus.getDefault().`post`(AccountLiveEvent(1, ""))
                    registerEvent.activity?.finish()
                }

                override fun onTokenInvalid() {
                    super.onTokenInvalid()
                    // renewed (still logged in) or dropped: the other parts get the stored session
                    saveLoginState(isLoggedIn())
                    EventBus.getDefault().`post`(AccountLiveEvent(11, ""))
                }

                override fun onUserLogout(meltaZaLogoutEvent: LoginLauncher) {
                    super.onUserLogout(meltaZaLogoutEvent)
                    saveLoginState(false)
                    EventBus.getDefault().`post`(AccountLiveEvent(13, ""))
                    // After the session is cleared, login is launched again from the application
                    // context, before the current activity is finished.
                    meltaZaLogoutEvent.launchLogin(BaseApplication.getApplication())
                    meltaZaLogoutEvent.activity?.finish()
                    // After logout, the push binding gets 0L in place of a real uid.
                    MeituPush.bindUid(0L)
                }

                override fun onSwitchAccountSuccess(
                    meltaZaEvent: SwitchAccountEvent
                ) {
                    super.onSwitchAccountSuccess(meltaZaEvent)
                    saveLoginState(true)
                    ToastHelper.showTextWithDuration(BaseApplication.getApplication().getString(R.string.cp_login_success), 0)
                    EventBus.getDefault().post(AccountLiveEvent(6, ""))
                    meltaZaEvent.activity?.finish()
                    MeituPush.bindUid(userId.toLong())
                }

                override fun onH5NoticeEvent(
                    meltaZaNoticeEvent: ActivityLabelHolder
                ) {
                    // Labels are compared as strings before toInt is called, so the conversion
                    // only ever sees "5004" or "5000"; other labels post nothing.
                    val label = meltaZaNoticeEvent.label
                    if (label == "5004") {
                        // 账号注销
                        AppLogger.info("AccountHelper", "账号注销")
                        // Label 5004 clears the session receivers like a logout, but unlike
                        // onUserLogout it does not launch login or change the push binding.
                        saveLoginState(false)
                        EventBus.getDefault()
                            .`post`(AccountLiveEvent(label.toInt(), "账号注销"))
                    } else if (label == "5000") {
                        AppLogger.info("AccountHelper", "更新用户信息")
                        // 更新用户信息
                        EventBus.getDefault()
                            .`post`(AccountLiveEvent(label.toInt(), "更新用户信息"))
                    }
                    // The activity is finished for every label, including unrecognized ones.
                    meltaZaNoticeEvent.activity?.finish()
                }
            })
    }

    /**
     * 注册分享登录拦截回调
     */
    private fun registerLoginRequiredCallback() {
        // Installs LoginRequiredListener, so every result the share manager reports through this
        // handler opens the half-screen login.
        ShareManager.getInstance().setShareHandler(LoginRequiredListener())
    }

    //region MeltaZa
    /**
     * MeltaZa 获取的用户 ID
     */
    val userId: String
        get() = MeltaZa.getUid()

    /**
     * MeltaZa 获取的 accessToken
     */
    val accessToken: String
        get() = MeltaZa.getAccessToken()

    /**
     * MeltaZa 获取的用户头像 Avatar
     */
    val avatar: String
        get() = MeltaZa.getUserBean(false)?.avatar ?: ""

    /**
     * MeltaZa 获取的用户名
     */
    val screenName: String
        get() = MeltaZa.getUserBean(false)?.screenName ?: ""
    //endregion

    /**
     * 登录拦截回调监听器
     */
    private class LoginRequiredListener : ResultCallback {
        /**
         * onPrepare is empty; only onResult reacts.
         */
        override fun onPrepare(context: Context) {
        }

        /**
         * The code and message are ignored. Every result calls showLoginScreen, which returns
         * early when a session already exists.
         */
        override fun onResult(context: Context, code: Int, message: String) {
            // 跳转到登录页面
            showLoginScreen(UI.HALF_SCREEN)
        }
    }
}
