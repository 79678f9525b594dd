package app.helper.login

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.library.account.open.PlatformToken
import com.renvozo.dalvovia.R
import com.renvozo.webview.core.CommonWebView
import app.system.log.AppLogger
import account.api.f_2
import java.lang.ref.WeakReference

/**
 * Keeps the activity and web view weakly, so a pending login result does not hold them. Results
 * that arrive after they are collected are dropped.
 */
class WeakPlatformListener : g.p.f.b.c.b() {

    private var activityRef: WeakReference<FragmentActivity>? = null
    private var webViewRef: WeakReference<CommonWebView>? = null
    private var loginType = 0

    override fun a(sdk: g.p.f.b.c.a?, type: Int) {
        AppLogger.log("WeakPlatformListener", "onCancel")
    }

    override fun b(sdk: g.p.f.b.c.a?, type: Int, result: g.p.f.b.d.b?, vararg objects: Any?) {
        // A collected activity drops every result code, success included.
        val activity = activityRef?.get() ?: return
        if (result == null) {
            return
        }
        when (result.b()) {
            // Success needs a non-empty access token, otherwise the result is dropped without
            // logging.
            0 -> {
                val token = createPlatformToken(activity, sdk)
                if (token == null
                    || TextUtils.isEmpty(token.accessToken)
                ) {
                    return
                }
                onPlatformLogin(activity, token, sdk)
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT OK"
                )
            }
            -1005 -> {
                g.p.g.v.h.c.a.e(R.string.exo_download_failed)
            }
            -1002, -1003 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_RELOGIN RESULT_LOGIN_FIRST"
                )
                // -1002 and -1003 are the only codes that finish the activity.
                activity.finish()
            }
            -1006 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.c()
                )
            }
            -1008 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_USER_CANCEL"
                )
            }

            -1011 -> {
                // Only -1005 and -1011 pass a string resource on; the other failure codes just
                // log.
                g.p.g.v.h.c.a.e(R.string.dialog_app_warn)
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.c()
                )
            }
            else -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.c()
                )
            }

        }
    }

    /**
     * Only PlatformWeixin maps to a platform; any other sdk, or null, gives null.
     */
    private fun getAccountPlatform(sdk: g.p.f.b.c.a?): MeltaZaPlatform? {
        if (sdk == null) {
            return null
        }
        if (sdk is PlatformWeixin) {
            return MeltaZaPlatform.WECHAT
        }
        return null
    }


    /**
     * A non-Weixin sdk gets a token whose accessToken is never set here.
     */
    private fun createPlatformToken(context: Context, sdk: g.p.f.b.c.a?): PlatformToken? {
        if (sdk == null) {
            return null
        }
        val token = PlatformToken()
        if (sdk is PlatformWeixin) {
            token.accessToken = g.p.f.a.b.a.a(context)
        }
        return token
    }

    /**
     * 将第三方平台的登录结果交给 Account Sdk 处理
     */
    private fun onPlatformLogin(
        activity: FragmentActivity,
        token: PlatformToken, sdk: g.p.f.b.c.a?
    ) {
        AppLogger.log(
            "WeakPlatformListener",
            "onPlatformLogin from sdk activity $activity   $this"
        )
        // webViewRef!! throws if setWebView was never called. A null view or a collected one takes
        // the o0 path, which gets no loginType.
        val webView = webViewRef!!.get()
        if (webView == null) {
            f_2.o0(activity, token, getAccountPlatform(sdk))
        } else {
            f_2.n0(activity, webView, token, getAccountPlatform(sdk), loginType)
        }
    }

    fun setActivity(activity: FragmentActivity) {
        // Clearing drops only this weak reference; the old activity itself is untouched.
        if (activityRef != null) {
            activityRef!!.clear()
            activityRef = null
        }
        activityRef = WeakReference(activity)
    }

    fun setWebView(view: CommonWebView?) {
        if (webViewRef != null) {
            webViewRef!!.clear()
            webViewRef = null
        }
        // setWebView(null) stores an empty reference, which onPlatformLogin reads as no web view.
        webViewRef = WeakReference(view)
    }

    fun setLoginType(type: Int) {
        loginType = type
    }
}
