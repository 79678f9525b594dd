/*
 * Chooses which login screen to open and opens it, based on the stored recent and current users,
 * the SSO account, the phone number the device reports for one-key login, and config flags. The
 * public entries startLogin, resumeLogin and routeLogin lead into routeLogin or
 * routeLoginByHistory. These end in small start helpers that pass a numeric page type to
 * launchLoginScreen, which either shows the page inside an existing half-screen container or
 * starts one activity per type. The LoginSession passed along is shared mutable state: routing
 * writes channel, phone, loginSource and accountName onto it, so those writes must come before the
 * launch call that hands the session to the screen.
 */
package app.login.helper

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.renvozo.library.account.activity.login.MeltaZaLoginActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginEmailActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginPhoneActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginRecentActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity
import com.renvozo.library.account.activity.login.MeltaZaLoginSsoActivity
import com.renvozo.library.account.activity.login.MeltaZaPlatformLoginActivity
import com.renvozo.library.account.activity.screen.MeltaZaAdLoginScreenActivity
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.open.AdLoginSession
import com.renvozo.library.account.open.DefaultLoginScene
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.renvozo.library.account.util.login.LoginSession
import app.login.navigation.FragmentNavigator
import app.account.config.AccountConfig
import account.api.MeltaZa
import account.api.LoginParams
import account.network.AccountStatistics
import app.account.ui.AccountUserStore
import app.account.ui.GsonUtil

/**
 * 登录路由门面，封装所有登录入口的决策逻辑。
 *
 * 核心职责：根据用户历史、设备状态、场景偏好等条件，自动选择最合适的登录方式并拉起对应界面。
 *
 * 调用方通常通过 [startLogin] 传入 [LoginParams] 触发，内部自动路由。
 */
internal object MeltaZaLoginRouter {

    // ──────────────────────── 广告登录 ────────────────────────

    /**
     * 展示广告登录页（半屏）。
     *
     * 根据重试次数与用户设备状态计算展示的页面类型。
     *
     * @param needDialog 为 true 时上报页面曝光统计
     */
    @JvmStatic
    @JvmOverloads
    fun showAdLoginScreen(
        context: Context,
        adLoginSession: AdLoginSession,
        retryCount: Int,
        needDialog: Boolean = false,
    ) {
        // Empty when the device offers no number for one-key login; below, only its emptiness
        // matters, checked together with retryCount.
        val phone = QuickLoginHelper.getQuickLoginPhone(context)
        // Read for its devicePassword and uid, both here and in the SSO override after the when
        // block.
        val currentBean = AccountUserStore.getCurrentUser()

        // 0 为 SSO 页，1 为历史账号页
        var showPage = when {
            // A negative retryCount with an SSO account selects page 0; with no SSO account, a
            // negative count also satisfies retryCount < 1 and drops into the next check.
            retryCount < 0 && MeltaZaLoginSsoUtil.currentBean != null -> {
                0
            }

            // Example: retryCount 0, silent login allowed and a stored devicePassword give page 1;
            // retryCount 1 skips this branch even with a device password.
            retryCount < 1
                    && AccountConfig.isSilentLoginAllowed()
                    && !TextUtils.isEmpty(currentBean?.devicePassword) -> {
                1
            }

            // Example: retryCount 2 with a quick-login phone gives 3; retryCount 3, or any count
            // at or above 1 with no phone, gives 4.
            retryCount >= 3 || TextUtils.isEmpty(phone) -> {
                4
            }

            else -> {
                3
            }
        }

        // SSO 账号即为可静默登录的当前账号时，改为展示历史账号页
        if (showPage == 0
            && AccountConfig.isSilentLoginAllowed() && !TextUtils.isEmpty(currentBean?.devicePassword)
            && MeltaZaLoginSsoUtil.currentUid == currentBean?.uid
        ) {
            // Only page 0 can be overridden, and only when the SSO uid equals the current user's
            // uid and that user could log in silently.
            showPage = 1
        }

        // 广告半屏登录的页面曝光埋点
        if (needDialog) {
            // The final page number is reported unchanged, so the override above must run before
            // this call.
            AccountStatistics.reportPage("C0A0L1", showPage, SceneType.AD_HALF_SCREEN)
        }

        // When the host implements FragmentNavigator, a fragment is built for the page and handed
        // to hideFragment, and adLoginSession is not used. Every other context starts the ad login
        // activity with the session.
        if (context is FragmentNavigator) {
            val fragment =
                MeltaZaAdLoginScreenActivity.createFragment(showPage)
            context.hideFragment(fragment)
        } else {
            MeltaZaAdLoginScreenActivity.start(context, adLoginSession, showPage)
        }
    }

    // ──────────────────── 核心登录路由（基于 LoginSession） ────────────────────

    /**
     * 核心登录路由方法，根据手机号/邮箱/历史登录状态自动分发到对应的登录页。
     *
     * 决策层次（依次降级）：
     * 1. 弹窗模式下注册或短信登录关闭时 → 最近登录页
     * 2. 自动登录 → 最近用户可静默登录或存在 SSO 账号时走最近登录页
     * 3. SSO 登录 → SSO 账号可用且不是可静默登录的最近用户时走 SSO 登录页
     * 4. 按最近登录账号的类型（邮箱/第三方/手机号）分发到对应登录页
     */
    @JvmStatic
    @JvmOverloads
    fun routeLogin(
        context: Context,
        loginSession: LoginSession,
        fragment: Fragment? = null,
    ) {
        // In dialog mode, a disabled register or a disabled SMS login sends the user straight to
        // the recent-login page before anything else is checked.
        if (loginSession.isShowDialog) {
            // 注册关闭或短信登录关闭时跳转到最近登录
            if (MeltaZa.isRegisterDisabled() || MeltaZa.isSmsLoginDisabled()) {
                startRecentLogin(context, fragment, loginSession)
                return
            }
            // The flag is cleared on the session itself, so passing the same session through
            // routeLogin again skips the dialog check.
            loginSession.isShowDialog = false
        }

        val recentUser = AccountUserStore.getRecentUser()
        val hasDevicePassword = !TextUtils.isEmpty(recentUser?.devicePassword)
        // Silent login needs all four conditions: a recent user, that user marked isShowInRecent,
        // the config allowing silent login, and a non-empty device password.
        val allowSilentLogin = recentUser != null && recentUser.isShowInRecent &&
                AccountConfig.isSilentLoginAllowed() && hasDevicePassword
        val isMainlandPlanOne = AccountConfig.isMainlandPlanOne()
        val isPhoneAccountLocked = MeltaZa.isPhoneAccountLocked()
        val isContainLoginHistory = recentUser != null

        // 自动登录
        if (!isPhoneAccountLocked && !isMainlandPlanOne && loginSession.isAutoLogin && loginSession.isKeepLoggedIn) {
            // 最近用户可静默登录或存在 SSO 账号时，走最近登录
            if (allowSilentLogin || !MeltaZaLoginSsoUtil.getSsoBeans(false).isEmpty()) {
                startRecentLogin(context, fragment, loginSession)
                return
            }
        }

        // 处理是否可以使用 SSO 登录
        if (loginSession.isAutoLogin) {
            val sso = MeltaZaLoginSsoUtil.currentBean
            if (sso != null) {
                // 最近用户不可静默登录，或 SSO 账号与最近用户不同时，走 SSO 登录
                if (!allowSilentLogin || MeltaZaLoginSsoUtil.currentUid != recentUser?.uid) {
                    // 跳转到 SSO 登录
                    startSsoLogin(context, loginSession)
                    return
                }
            }
        }

        // With no recent user, routeLoginByHistory gets a null recentUser, so its target phone can
        // only come from phoneExtra or the quick-login number.
        if (recentUser == null) {
            if (isMainlandPlanOne) {
                setLoginMode(loginSession, isMainlandPlanOne, isContainLoginHistory, hasDevicePassword, false)
                startPlatformLogin(context, loginSession, fragment)
            } else {
                routeLoginByHistory(
                    context = context,
                    loginSession = loginSession,
                    fragment = fragment,
                    recentUser = recentUser,
                    isToSmsLogin = AccountConfig.isOperatorsAfter()
                )
            }
            return
        }

        val phone = recentUser.phone
        val email = recentUser.email
        val platform = recentUser.platform
        val phoneNumber: String? = email
        loginSession.phone = phoneNumber

        // Used only to decide whether the recent platform counts as third-party login.
        val clientConfigs = MeltaZa.getClientConfigs()
        // Branches are tested in order. An email platform wins even if a phone is stored, and the
        // phone branch runs only when the platform is neither email nor third-party.
        when {
            // 若用户最近的登录账号是邮箱，则直接跳转到邮箱登录页
            MeltaZaPlatform.EMAIL.value == platform -> {
                startEmailLogin(context, loginSession)
            }

            // 若用户的登录账号是第三方，则跳转到平台登录页或按历史记录路由
            MeltaZaPlatform.isThirdLogin(platform, clientConfigs) -> {
                // The platform page opens only if one of three conditions holds (the phone account
                // is locked, the plan one flag is on, or silent login is on with a device
                // password) and the session asks for auto login or keep-logged-in. Every other
                // case goes to history routing.
                if ((isPhoneAccountLocked || isMainlandPlanOne || (AccountConfig.isSilentLogin() && hasDevicePassword)) &&
                    (loginSession.isAutoLogin || loginSession.isKeepLoggedIn)
                ) {
                    setLoginMode(loginSession, isMainlandPlanOne, isContainLoginHistory, hasDevicePassword, true)
                    startPlatformLogin(context, loginSession, fragment)
                } else {
                    routeLoginByHistory(
                        context = context,
                        loginSession = loginSession,
                        fragment = fragment,
                        recentUser = recentUser,
                        isToSmsLogin = AccountConfig.isOperatorsAfter()
                    )
                }
            }

            // 若用户的登录账号是手机号，则跳转到短信或一键登录页
            !TextUtils.isEmpty(phone) -> {
                // 支持本机号码登录的话，走一键登录
                val mobile = QuickLoginHelper.getQuickLoginPhone(context)
                // With no device number, the stored phone is never compared and the SMS page opens
                // directly.
                if (mobile.isNotEmpty()) {
                    // 会话中无手机号时，比较用户上次的登录手机号与当前手机卡，一致则跳转到一键登录页，否则跳转到短信登录页
                    if (loginSession.sessionToken.isNullOrEmpty()) {
                        if (QuickLoginHelper.isSamePhone(mobile, phone)) {
                            // channel carries the device number to the one-key page and is set
                            // only on the paths that open page type 3.
                            loginSession.channel = mobile
                            startAccountLogin(context, loginSession, fragment)
                        } else {
                            startSmsLogin(context, loginSession, fragment)
                        }
                    } else {
                        if (QuickLoginHelper.isSamePhone(mobile, loginSession.sessionToken)) {
                            // 会话中的手机号与当前手机卡一致，则跳转到短信登录页
                            startSmsLogin(context, loginSession, fragment)
                        } else {
                            // 会话中的手机号与当前手机卡不一致，则跳转到一键登录页
                            loginSession.channel = mobile
                            startAccountLogin(context, loginSession, fragment)
                        }
                    }
                } else {
                    // 不支持一键登录的话，走短信登录
                    startSmsLogin(context, loginSession, fragment)
                }
            }

            // 最近登录既无手机号也无邮箱，且手机号账号未锁定时，走平台登录页或按历史记录路由
            TextUtils.isEmpty(email) && !MeltaZa.isPhoneAccountLocked() -> {
                if (isMainlandPlanOne) {
                    setLoginMode(loginSession, isMainlandPlanOne, isContainLoginHistory, hasDevicePassword, false)
                    startPlatformLogin(context, loginSession, fragment)
                } else {
                    routeLoginByHistory(
                        context = context,
                        loginSession = loginSession,
                        fragment = fragment,
                        recentUser = recentUser,
                        isToSmsLogin = AccountConfig.isOperatorsAfter()
                    )
                }
            }

            // 其他情况跳转到邮箱登录页
            else -> {
                // Reached when an email exists but the platform is neither email nor third-party,
                // or when the phone account is locked.
                startEmailLogin(context, loginSession)
            }
        }
    }

    // ──────────────────── 对外便捷入口 ────────────────────

    /**
     * 外部统一调用入口：从 [LoginParams] 构建 [LoginSession] 并触发对应登录流程。
     *
     * 根据 scene 分发：SMS_LOGIN → 短信登录，PHONE → 手机号登录（含历史），其他 → 通用路由。
     */
    @JvmStatic
    fun startLogin(context: Context, params: LoginParams) {
        // The level is checked first, so params is not formatted into a string when logging is
        // off.
        if (MeltaZaLog.getLevel() != MeltaZaLog.DebugLevel.NONE) {
            logDebug("login $params")
        }

        // Each branch builds its own LoginSession from params, so nothing written during routing
        // carries over to the next call.
        when (params.scene) {
            DefaultLoginScene.SMS_LOGIN -> {
                startSmsLogin(context, LoginSession(params), null)
            }

            DefaultLoginScene.PHONE -> {
                // The PHONE scene skips routeLogin's dialog, auto-login and SSO checks and goes
                // straight to history routing with SMS as the fallback.
                startLoginWithHistory(
                    context = context,
                    loginSession = LoginSession(params),
                    fragment = null,
                    recentUser = AccountUserStore.getRecentUser()
                )
            }

            else -> {
                routeLogin(context, LoginSession(params))
            }
        }
    }

    // ──────────────────── 快捷登录 ────────────────────

    /**
     * 快捷登录方式 — 尝试用本机手机号直接一键登录，失败时降级。
     *
     * 逻辑：
     * - 有本机号码 → 一键登录页
     * - 无本机号码但运营商校验已启用 → 短信登录页
     * - 无本机号码且运营商校验已关闭 → 平台登录页
     */
    @JvmStatic
    internal fun startQuickLogin(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        // With a device number, page type 3 opens with that number in channel. Without one, page
        // type 4 opens when the operators-after flag is on; otherwise the platform page opens,
        // which also fills an empty loginSource.
        if (!TextUtils.isEmpty(QuickLoginHelper.getQuickLoginPhone(context))) {
            loginSession.channel = QuickLoginHelper.getQuickLoginPhone(context)
            launchLoginScreen(context, 3, fragment, loginSession)
        } else {
            if (AccountConfig.isOperatorsAfter()) {
                launchLoginScreen(context, 4, fragment, loginSession)
            } else {
                // 本机号码为空且未开启运营商，走平台登录
                startPlatformLogin(context, loginSession, fragment)
            }
        }
    }

    // ──────────────────── 具体登录方式跳转 ────────────────────

    /** 启动邮箱登录页 */
    fun startEmailLogin(context: Context, loginSession: LoginSession) {
        MeltaZaLoginEmailActivity.start(context, loginSession)
    }

    /**
     * 统一路由：手机号 + 历史登录账号相关逻辑
     *
     * @param context 上下文
     * @param loginSession 登录相关的会话信息
     * @param fragment 上层 fragment
     * @param recentUser 最近登录账号信息
     * @param isToSmsLogin 本机号码不匹配时，是否直接走短信登录
     */
    private fun routeLoginByHistory(
        context: Context,
        loginSession: LoginSession,
        fragment: Fragment?,
        recentUser: MeltaZaUserHistoryBean?,
        isToSmsLogin: Boolean,
    ) {
        // The phone in phoneExtra takes priority over the recent user's phone when the target
        // number is chosen below; empty strings are skipped just like nulls.
        val phoneExtra = loginSession.phoneExtra
        val quickPhone = QuickLoginHelper.getQuickLoginPhone(context)

        // 先检查是否有可用于一键登录的本机号码
        val canUseQuick = !TextUtils.isEmpty(quickPhone)
        // Without a device number the one-key page can never open, and the method goes straight to
        // the fallback.
        if (canUseQuick) {
            // 然后确定目标手机号（phoneExtra > recentUser.phone > quickPhone）
            val targetPhone =
                phoneExtra?.phoneNumber?.takeIf { it.isNotEmpty() }
                    ?: recentUser?.phone?.takeIf { it.isNotEmpty() }
                    ?: quickPhone

            // 检查本机号码是否与目标手机号匹配
            val isSamePhone = QuickLoginHelper.isSamePhoneExcludingMask(
                quickPhone,
                targetPhone,
                loginSession.sessionToken
            )

            // Only a match opens the one-key page; a mismatch reaches the same fallback as having
            // no device number.
            if (isSamePhone) {
                loginSession.channel = quickPhone
                startAccountLogin(context, loginSession, fragment)
                return
            }
        }

        // When isToSmsLogin is true the SMS page opens and setLoginMode is skipped, so loginSource
        // and accountName stay as the caller left them.
        if (isToSmsLogin) {
            startSmsLogin(context, loginSession, fragment)
        } else {
            val isMainlandPlanOne = AccountConfig.isMainlandPlanOne()
            val evenRecentUser = recentUser != null
            // Only the device password is checked here, unlike routeLogin, which also requires
            // isShowInRecent and the config allowing silent login.
            val allowSilentLogin = !TextUtils.isEmpty(recentUser?.devicePassword)

            // The mainland plan one flag is passed into setLoginMode's isUseOneKeyLogin parameter,
            // and the third-party flag comes from the recent user's platform, which is null when
            // there is no recent user.
            setLoginMode(
                loginSession,
                isMainlandPlanOne,
                evenRecentUser,
                allowSilentLogin,
                MeltaZaPlatform.isThirdLogin(recentUser?.platform, MeltaZa.getClientConfigs())
            )
            // setLoginMode has already written a non-empty loginSource, so the platform page keeps
            // the mode computed above.
            startPlatformLogin(context, loginSession, fragment)
        }
    }

    /**
     * 按最近登录账号路由，本机号码不匹配时走短信登录
     */
    @JvmOverloads
    fun startLoginWithHistory(
        context: Context,
        loginSession: LoginSession,
        fragment: Fragment?,
        recentUser: MeltaZaUserHistoryBean? = null,
    ) {
        // This entry always falls back to SMS, unlike routeLogin, which passes
        // AccountConfig.isOperatorsAfter() as the fallback choice.
        routeLoginByHistory(
            context = context,
            loginSession = loginSession,
            fragment = fragment,
            recentUser = recentUser,
            isToSmsLogin = true
        )
    }

    /** 启动手机号登录页 */
    fun startPhoneLogin(context: Context, loginSession: LoginSession) {
        MeltaZaLoginPhoneActivity.start(context, loginSession)
    }

    /**
     * 启动平台落地页。
     *
     * 若 loginSource 为空则设为 "6"。
     */
    fun startPlatformLogin(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        // An existing loginSource, such as one written by setLoginMode, is kept; the default only
        // fills a null or empty value.
        if (loginSession.loginSource.isNullOrEmpty()) {
            loginSession.loginSource = "6"
        }

        launchLoginScreen(context, 2, fragment, loginSession)
    }

    /** 启动一键登录页 */
    private fun startAccountLogin(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        launchLoginScreen(context, 3, fragment, loginSession)
    }

    /** 启动历史登录页（最近用户展示） */
    private fun startRecentLogin(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        launchLoginScreen(context, 14, fragment, loginSession)
    }

    /** 启动短信验证码登录页 */
    private fun startSmsLogin(context: Context, loginSession: LoginSession, fragment: Fragment?) {
        launchLoginScreen(context, 4, fragment, loginSession)
    }

    /** 启动 SSO 登录页 */
    private fun startSsoLogin(context: Context, loginSession: LoginSession) {
        // No fragment is passed, so in half-screen mode the container receives null for the SSO
        // page.
        launchLoginScreen(context, 0, null, loginSession)
    }

    /**
     * 恢复登录流程 — 将 [LoginSession] 重置后走通用路由。
     */
    @JvmStatic
    fun resumeLogin(context: Context, fragment: Fragment?, loginSession: LoginSession) {
        // Clearing both flags makes routeLogin skip the dialog check, the auto-login shortcut and
        // the SSO block, so routing starts from whether a recent user exists and what type of
        // account it used.
        loginSession.isAutoLogin = false
        loginSession.isShowDialog = false
        routeLogin(
            context = context,
            loginSession = loginSession,
            fragment = fragment
        )
    }

    // ──────────────────── 内部工具方法 ────────────────────

    /**
     * 拉起登录页（半屏/全屏），根据 [UI] 配置选择对应的 Activity。
     */
    @JvmStatic
    fun launchLoginScreen(context: Context, loginType: Int, fragment: Fragment?, loginSession: LoginSession) {
        val ui = loginSession.ui
        // The exposure event fires only when full screen is allowed, and its scene follows the ui
        // setting even though the page may be half-screen.
        if (loginSession.isAllowFullScreen) {
            // 登录页曝光埋点
            AccountStatistics.reportPage("C0A0L1", loginType, if (ui == UI.HALF_SCREEN) {
                SceneType.HALF_SCREEN
            } else {
                SceneType.FULL_SCREEN
            })
        }
        if (ui == UI.HALF_SCREEN) {
            // In half-screen mode any type, including ones the full-screen switch does not list,
            // is forwarded unchanged to the container.
            if (context is MeltaZaLoginScreenActivity) {
                // 判断是否已经存在半屏登录容器，有就直接在其之上跳转
                context.showPage(loginType, fragment, loginSession)
            } else {
                MeltaZaLoginScreenActivity.start(context, loginSession, loginType)
            }
        } else {
            // In full screen, types 0, 14, 2, 3 and 4 each start their own activity; any other
            // value starts nothing.
            when (loginType) {
                0 -> {
                    MeltaZaLoginSsoActivity.start(context, loginSession)
                }

                14 -> {
                    MeltaZaLoginRecentActivity.start(context, loginSession)
                }

                2 -> {
                    MeltaZaPlatformLoginActivity.start(context, loginSession)
                }

                3 -> {
                    MeltaZaLoginActivity.start(context, loginSession)
                }

                4 -> {
                    MeltaZaLoginSmsActivity.start(context, loginSession)
                }
            }
        }
    }

    /**
     * Derives a mode string and an optional JSON string from the flags and config, then writes
     * both onto the session, overwriting earlier values even when accountName is null. Example:
     * one-key off, history open, history present, device password present and silent login on give
     * "0" plus the JSON; the same with silent login off gives "4".
     */
    private fun setLoginMode(
        loginSession: LoginSession,
        isUseOneKeyLogin: Boolean,
        isContainLoginHistory: Boolean,
        devicePassword: Boolean,
        isThirdLogined: Boolean,
    ) {
        // Read once, so every branch below, and the "loginHistoryEnable" JSON field, sees the same
        // value.
        val isHistoryLoginOpen = AccountConfig.isHistoryLoginOpen()

        // loginSource 记录登录模式编号，模式 "0" 时 accountName 附带当前配置的 JSON
        var loginMode: String?
        var accountName: String? = null

        // When isUseOneKeyLogin is true, neither devicePassword nor isThirdLogined affects the
        // result, and accountName stays null.
        if (isUseOneKeyLogin) {
            if (isHistoryLoginOpen) {
                if (isContainLoginHistory) {
                    loginMode = "2"
                } else {
                    loginMode = "1"
                }
            } else {
                loginMode = "3"
            }
        } else {
            if (isHistoryLoginOpen) {
                if (isContainLoginHistory) {
                    // 有历史记录
                    if (devicePassword) {
                        if (AccountConfig.isSilentLogin()) {
                            loginMode = "0"
                            accountName = GsonUtil.toJson(
                                mapOf(
                                    "preferredPhone" to !isUseOneKeyLogin,
                                    "loginHistoryEnable" to isHistoryLoginOpen,
                                    "lockHaveHistory" to isContainLoginHistory,
                                    "isThirdLogined" to isThirdLogined,
                                    "devicePassword" to devicePassword,
                                    "silentLoginStatus" to AccountConfig.isSilentLogin()
                                )
                            )
                        } else {
                            loginMode = "4"
                        }
                    } else {
                        loginMode = "5"
                    }
                } else {
                    // 无历史记录
                    if (AccountConfig.isOperatorsAfter()) {
                        loginMode = "6"
                    } else {
                        loginMode = "0"
                        accountName = GsonUtil.toJson(
                            mapOf(
                                "preferredPhone" to !isUseOneKeyLogin,
                                "loginHistoryEnable" to isHistoryLoginOpen,
                                "lockHaveHistory" to isContainLoginHistory,
                                "isThirdLogined" to isThirdLogined,
                                "devicePassword" to devicePassword,
                                "silentLoginStatus" to AccountConfig.isSilentLogin()
                            )
                        )
                    }
                }
            } else {
                // 未开启历史记录
                if (AccountConfig.isOperatorsAfter()) {
                    loginMode = "6"
                } else {
                    loginMode = "0"
                    accountName = GsonUtil.toJson(
                        mapOf(
                            "preferredPhone" to !isUseOneKeyLogin,
                            "loginHistoryEnable" to isHistoryLoginOpen,
                            "lockHaveHistory" to isContainLoginHistory,
                            "isThirdLogined" to isThirdLogined,
                            "devicePassword" to devicePassword,
                            "silentLoginStatus" to AccountConfig.isSilentLogin()
                        )
                    )
                }
            }
        }

        // Every branch above assigns loginMode, so after this call loginSource is non-empty and
        // startPlatformLogin's default value is never applied.
        loginSession.loginSource = loginMode
        loginSession.accountName = accountName
    }

    /**
     * The tag prefix is added here; startLogin calls this only when the log level is not NONE.
     */
    private fun logDebug(msg: String) {
        MeltaZaLog.debug("MeltaZaLoginRouter: $msg")
    }
}
