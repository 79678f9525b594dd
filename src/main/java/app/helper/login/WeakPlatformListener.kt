/*
 * Receives the outcome of a platform login and turns a success into an account login. On code 0,
 * onStatus builds a PlatformToken from WeChat's stored auth code and hands it to MeltaZa: it goes
 * to the saved web view when that view is still reachable, and otherwise it goes as a plain
 * third-party login. Other codes show a toast, finish the activity or only log. The activity and
 * web view are held weakly, so once the activity is collected results are dropped. setActivity and
 * setWebView must run before a success arrives, because onPlatformLogin dereferences webViewRef
 * with !!.
 */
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
import account.api.MeltaZa
import app.base.sns.framework.platform.IListener
import app.toast.ToastHelper
import share.sdk.sns.framework.platform.SharePlatform
import share.sdk.sns.framework.result.RenderController
import share.sdk.sns.weixin.storage.WeixinStorage
import java.lang.ref.WeakReference

class WeakPlatformListener : IListener() {

    /**
     * Weak references let the activity and web view be collected even while the login SDK still
     * holds this listener.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var webViewRef: WeakReference<CommonWebView>? = null
    /**
     * Stays 0 until setLoginType runs, and is read only on the web-view path.
     */
    private var loginType = 0

    override fun onCancel(sdk: SharePlatform?, type: Int) {
        AppLogger.log("WeakPlatformListener", "onCancel")
    }

    override fun onStatus(sdk: SharePlatform?, type: Int, result: RenderController?, vararg objects: Any?) {
        // With no reachable activity the result is ignored entirely, including the toasts below.
        val activity = activityRef?.get() ?: return
        if (result == null) {
            return
        }
        when (result.resultCode()) {
            0 -> {
                val token = createPlatformToken(activity, sdk)
                // Login goes on only with a non-null token whose accessToken is non-empty. A null
                // sdk yields a null token and stops here without any message.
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
                // This only shows a toast, and the activity stays open.
                ToastHelper.showResource(R.string.exo_download_failed)
            }
            -1002, -1003 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_RELOGIN RESULT_LOGIN_FIRST"
                )
                // These two codes close the activity that started the login.
                activity.finish()
            }
            -1006 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.message
                )
            }
            -1008 -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_USER_CANCEL"
                )
            }

            -1011 -> {
                ToastHelper.showResource(R.string.dialog_app_warn)
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.message
                )
            }
            else -> {
                AppLogger.log(
                    "WeakPlatformListener",
                    "RESULT_UNKNOWN" + result.message
                )
            }

        }
    }

    /**
     * Only PlatformWeixin maps to a platform, WECHAT. Any other sdk gives null, which is still
     * passed on to MeltaZa.
     */
    private fun getAccountPlatform(sdk: SharePlatform?): MeltaZaPlatform? {
        if (sdk == null) {
            return null
        }
        if (sdk is PlatformWeixin) {
            return MeltaZaPlatform.WECHAT
        }
        return null
    }


    private fun createPlatformToken(context: Context, sdk: SharePlatform?): PlatformToken? {
        if (sdk == null) {
            return null
        }
        val token = PlatformToken()
        if (sdk is PlatformWeixin) {
            // The sign-in (AuthorizeRequest) keeps only WeChat's code; the account server exchanges it.
            token.accessToken = WeixinStorage.getAuthCode(context)
        }
        return token
    }

    /**
     * 将第三方平台的登录结果交给 Account Sdk 处理
     */
    private fun onPlatformLogin(
        activity: FragmentActivity,
        token: PlatformToken, sdk: SharePlatform?
    ) {
        AppLogger.log(
            "WeakPlatformListener",
            "onPlatformLogin from sdk activity $activity   $this"
        )
        // setWebView(null) stores WeakReference(null), whose get() is null, so a login started
        // without a web view takes the requestThirdLogin path.
        val webView = webViewRef!!.get()
        if (webView == null) {
            MeltaZa.requestThirdLogin(activity, token, getAccountPlatform(sdk))
        } else {
            MeltaZa.dispatchLoginAuth(activity, webView, token, getAccountPlatform(sdk), loginType)
        }
    }

    /**
     * Clearing the old reference affects only this listener, not the activity itself.
     */
    fun setActivity(activity: FragmentActivity) {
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
        webViewRef = WeakReference(view)
    }

    /**
     * The value is passed unchanged to dispatchLoginAuth.
     */
    fun setLoginType(type: Int) {
        loginType = type
    }
}
