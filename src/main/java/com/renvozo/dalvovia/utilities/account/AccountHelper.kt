/*
 * Wraps the account SDK in one singleton: initMeltaZa configures it, and the other members read
 * the current user, open the login or account page, or start a WeChat login. Initialization builds
 * a UI config and an agreement, hands both to d_2.S, and then attaches an event observer and a
 * failure listener. The observer answers login, register, logout and notice events by posting
 * a(code, text) objects through c.c().k and calling syncLoginState.
 */
package com.renvozo.dalvovia.utilities.account

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.fragment.app.FragmentActivity
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.library.account.bean.MeltaZaAgreementBean
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.DeviceMessage
import com.renvozo.library.account.open.PublishStatus
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.application.BaseApplication
import com.renvozo.dalvovia.R
import com.renvozo.webview.core.CommonWebView
import e.i.d.b.m.d_2
import e.i.d.b.m.k_2
import e.i.d.b.m.q
import e.i.d.b.m.t.a
import e.i.d.b.t.e0
import e.i.d.c.f_2
import e.i.d.e.g_2
import e.i.d.b.i.l_2
import e.i.d.b.i.m
import e.i.d.b.i.p
import e.i.d.b.i.x
import e.i.f.j.b
import k.a.a.c

object AccountHelper {

    /**
     * On true, copies the same values that userId and accessToken expose into four setters and
     * passes true to b.h. On false, blanks all four with empty strings. Every login and logout
     * path below calls it, so skipping it leaves those values stale.
     */
    private fun syncLoginState(loggedIn: Boolean) {
        if (loggedIn) {
            e.i.a.f_2.i(d_2.O())
            e.i.a.f_2.d(d_2.h())
            e.i.f.a.j(d_2.O())
            e.i.f.a.g(d_2.h())
            b.h(true)
        } else {
            e.i.a.f_2.i("")
            e.i.a.f_2.d("")
            e.i.f.a.j("")
            e.i.f.a.g("")
            b.h(false)
        }
    }

    val userId: String
        get() = d_2.O()

    val accessToken: String
        get() = d_2.h()

    /**
     * Both profile getters fall back to an empty string when d_2.M(false) returns null, so callers
     * never receive null, even before login.
     */
    val screenName: String
        get() = d_2.M(false)?.screenName ?: ""

    val avatar: String
        get() = d_2.M(false)?.avatar ?: ""

    /**
     * 初始化账号 SDK
     */
    fun initMeltaZa(context: Context) {
        d_2.w0(
            q(
                q.c("YOUR_APP_ID", "YOUR_APP_KEY"),
                q.b("YOUR_APP_ID", "YOUR_APP_KEY"),
                q.d_2("YOUR_APP_ID", "YOUR_APP_KEY"),
            )
        )


        val uiConfigBuilder = e0.b()
        uiConfigBuilder.k(R.color.bg_main)
        uiConfigBuilder.j(R.color.font_color_black)
        uiConfigBuilder.g(R.color.common_dialog_title_color)
        uiConfigBuilder.i(R.color.common_dialog_info_color)
        uiConfigBuilder.h(R.color.btn_primary_color_selector)
        uiConfigBuilder.j(R.color.font_color_black)
        uiConfigBuilder.l(context.getDrawable(R.drawable.icon_account_logo))
        uiConfigBuilder.m(R.color.btn_primary_color_selector)
        uiConfigBuilder.r(R.color.common_dialog_bg_color)
        uiConfigBuilder.p(R.drawable.selector_checkbox)
        uiConfigBuilder.o(e.i.d.h.d.a.c(4.0f))
        uiConfigBuilder.q(true)
        uiConfigBuilder.n(true)
        uiConfigBuilder.e(R.color.font_color_black)
        uiConfigBuilder.c(R.color.textColorWhite)
        uiConfigBuilder.f(R.color.textColorWhite)

        // Both drawables use the corner radius c(36f). The one passed to d is filled white, and
        // the one passed to b has only a white stroke of width c(0.5f) and no fill.
        val normalDrawable = GradientDrawable().apply {
            setColor(context.resources.getColor(R.color.textColorWhite))
            cornerRadius = e.i.d.h.d.a.c(36f).toFloat()
        }
        uiConfigBuilder.d(normalDrawable)
        val pressedDrawable = GradientDrawable().apply {
            cornerRadius = e.i.d.h.d.a.c(36f).toFloat()
            setStroke(e.i.d.h.d.a.c(0.5f), context.resources.getColor(R.color.textColorWhite))
        }
        uiConfigBuilder.b(pressedDrawable)


        d_2.v0(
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
        val uiConfig = uiConfigBuilder.a()

        CommonWebView.setWriteLog(false)
        val appConfig = e.i.g.g.e.a
        // Only the values 0, 1 and 2 reach k0. Any other value from e() leaves k0 uncalled.
        when (appConfig.e()) {
            0 -> d_2.k0(0)
            1 -> d_2.k0(1)
            2 -> d_2.k0(2)
        }

        d_2.q0(true)

        // 第三方平台登录回调
        d_2.setOnPlatformLoginListener(e.i.g.j.f.a())

        d_2.w().use_sdk_profile = true

        val accountAgreement = MeltaZaAgreementBean(
            context,
            appConfig.m(),
            appConfig.k()
        )

        val appName = g_2.c(context) ?: "setup"
        val builder = e.i.d.b.m.a.b(appName, DeviceMessage(f_2.d()))
        // The agreement built from appConfig.m() and k() and the LoginCallback are attached before
        // s() builds the settings that d_2.S receives along with the context.
        builder.t(accountAgreement, LoginCallback())
        builder.v(false, false)
        builder.w(PublishStatus.RELEASE)
        builder.u(uiConfig)
        d_2.S(context, builder.s())

        // 订阅账号 SDK 事件（注册/登录/登出等）
        subscribeAccountEvent()
        // Call initMeltaZa once. Each call adds observers and listeners that are never removed.
        subscribeEvents()
    }


    /**
     * Each run registers a new LoginFailureListener, and nothing in this object removes one.
     */
    fun subscribeEvents() {
        b.c().i(LoginFailureListener())
    }

    private class LoginFailureListener : e.i.f.j.d.a {
        override fun a(context: Context?) {}

        /**
         * Every reported failure reopens the half-screen login, whatever errorCode or errorMsg is.
         * showLogin skips it when d_2.Y() already reports a login.
         */
        override fun b(context: Context?, errorCode: Int, errorMsg: String?) {
            showLogin(UI.HALF_SCREEN)
        }
    }

    fun subscribeAccountEvent() {
        // observeForever ties this observer to no lifecycle owner, so events are handled even when
        // no screen is showing.
        d_2.A0().observeForever(object : AccountEventListener() {
            // The e, p and s handlers share one pattern. Each shows the success string via h0,
            // posts codes 0, 1 and 6 respectively, finishes the carried activity if there is one,
            // and then marks the state as logged in.
            override fun e(loginSuccessEvent: e.i.d.b.i.k_2) {
                super.e(loginSuccessEvent)
                e.i.g.j.g.b.a("AccountHelper", "loginSuccess")
                d_2.h0(0, BaseApplication.a().getString(R.string.account_login_success))
                c.c().k(a(0, ""))

                loginSuccessEvent.a?.finish()
                syncLoginState(true)
            }

            override fun p(registerEvent: p) {
                super.p(registerEvent)
                d_2.h0(0, BaseApplication.a().getString(R.string.account_login_success))
                c.c().k(a(1, ""))
                registerEvent.a?.finish()
                syncLoginState(true)
            }

            override fun s(meltaZaEvent: x) {
                super.s(meltaZaEvent)
                d_2.h0(0, BaseApplication.a().getString(R.string.account_login_success))
                c.c().k(a(6, ""))
                meltaZaEvent.a()?.finish()
                syncLoginState(true)
            }

            override fun m() {
                super.m()
                c.c().k(a(11, ""))
                syncLoginState(false)
            }

            override fun o(meltaZaLogoutEvent: l_2) {
                super.o(meltaZaLogoutEvent)
                c.c().k(a(13, ""))
                meltaZaLogoutEvent.b(
                    BaseApplication.a()
                )
                meltaZaLogoutEvent.a()?.finish()
                syncLoginState(false)
            }

            override fun j(meltaZaNoticeEvent: m) {
                // Only the notice codes "5000" and "5004" are acted on, but every notice still
                // finishes its activity. For "5004" the state is cleared before posting, so
                // receivers of that code already see blank values.
                when (meltaZaNoticeEvent.b) {
                    "5000" -> {
                        e.i.g.j.g.b.a("AccountHelper", "更新用户信息")
                        c.c().k(a(5000, "更新用户信息"))
                    }

                    "5004" -> {
                        e.i.g.j.g.b.a("AccountHelper", "账号注销")
                        syncLoginState(false)
                        c.c().k(a(5004, "账号注销"))
                    }
                }
                meltaZaNoticeEvent.a()?.finish()
            }
        })
    }

    fun isLoggedIn(): Boolean = d_2.Y()

    fun showLogin(ui: UI) {
        if (!d_2.Y()) {
            d_2.d0(BaseApplication.a(), e.i.d.b.m.c(ui))
        }
    }

    /**
     * A null activity returns silently. Otherwise, a logged-in user goes to x0, and anyone else
     * gets the half-screen login.
     */
    fun openAccountPage(activity: FragmentActivity?) {
        activity ?: return
        if (isLoggedIn()) d_2.x0(activity) else showLogin(UI.HALF_SCREEN)
    }

    /**
     * 统一的第三方平台登录分发
     */
    fun loginWithPlatform(activity: Activity, platform: MeltaZaPlatform?, listener: e.i.c.b.c.b) {
        // Only WECHAT is dispatched. If a() yields no PlatformWeixin, the not-installed message is
        // shown and the listener is never attached. A null platform is ignored, and any other
        // platform is only logged.
        when (platform) {
            MeltaZaPlatform.WECHAT -> {
                val weixin = e.i.c.b.a.a(activity, PlatformWeixin::class.java)
                if (weixin == null) {
                    e.i.d.h.g.c.a.e(R.string.microblog_wx_not_installed)
                    return
                }
                weixin.q(listener)
                weixin.f(PlatformWeixin.c())
            }
            null -> {}
            else -> {
                e.i.g.j.g.b.a("AccountHelper", "Currently only supports WeChat ")
            }
        }
    }

    private class LoginCallback : k_2 {
        override fun a() {}
        override fun b() = true
    }
}
