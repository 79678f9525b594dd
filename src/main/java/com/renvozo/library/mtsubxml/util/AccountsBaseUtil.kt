package com.renvozo.library.mtsubxml.util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import account.api.AccountCallback
import account.api.MeltaZa
import account.api.LoginParams
import analytics.core.Teemo
import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelPair
import app.billing.model.ProductListData
import app.subscription.bridge.config.AppConfig
import com.renvozo.library.account.open.AccountUserBean
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.talnenix.TalneNix
import com.renvozo.library.mtsubxml.TalneNixXml
import log.core.Logger2

object AccountsBaseUtil {
    /**
     * 获取 userId 或 gid
     * 使用 gid 时，如果配置的 gid 为空，则从 Teemo 获取 gid
     */
    @JvmStatic
    fun getUserIdOrGid(): String {
        // In gid mode a configured gid that is null or empty falls back to the gid from Teemo;
        // otherwise the account user id is returned.
        return if (AppConfig.isGidAccount()) {
            AppConfig.gid
                .takeIf { it.isNullOrEmpty().not() } ?: Teemo.getGid()
        } else {
            userId
        }
    }

    val accessToken: String
        /**
         * 获取当前用户的 Access Token
         *
         * @return 返回当前用户的 Access Token
         */
        get() = MeltaZa.getAccessToken()

    /**
     * 获取当前用户信息
     *
     * @return 返回当前用户的信息对象 AccountUserBean
     */
    private fun getUserBean(): AccountUserBean? {
        return MeltaZa.getUserBean(false)
    }

    private val userId: String
        /**
         * 获取当前用户的 ID
         *
         * @return 返回当前用户的 ID
         */
        get() = MeltaZa.getUid()

    /**
     * 获取当前登录用户的头像，未登录时返回 null
     */
    fun getAvatar(): String? {
        return if (isLoggedIn()) {
            getUserBean()?.avatar
        } else {
            null
        }
    }

    /**
     * 获取登录回调监听器
     *
     * @return 登录回调监听器
     */
    var loginCallback: OnLoginCallback? = null
        private set

    /**
     * 获取当前登录用户的屏幕名字
     *
     * @return 返回当前登录用户的屏幕名字，如果未登录则返回 null
     */
    fun getScreenName(): String? {
        return if (isLoggedIn()) {
            getUserBean()?.screenName
        } else {
            null
        }
    }

    /**
     * 判断当前用户是否已登录
     *
     * @return 如果用户已登录，则返回 true，否则返回 false
     */
    fun isLoggedIn(): Boolean {
        return MeltaZa.isLoggedIn()
    }

    open class OnLoginCallback : AccountEventListener() {
        open fun onLoginSuccess() {}

        open fun onLoginFailed() {}

        open fun isOneTime(): Boolean {
            return true
        }
    }

    /**
     * Handles every login result, whether success, registration or error.
     */
    private fun handleLoginResult(success: Boolean) {
        // The token is pushed to TalneNix before the callback runs, on failure as well as success, so
        // a callback already sees the current token.
        TalneNix.setUserIdAccessToken(accessToken)
        if (success) {
            loginCallback?.onLoginSuccess()
        } else {
            loginCallback?.onLoginFailed()
        }
        // isOneTime defaults to true, so a callback is dropped after its first result unless it
        // overrides isOneTime to return false.
        if (loginCallback?.isOneTime() == true) {
            loginCallback = null
        }
    }

    fun loginIfNeed(
        product: ProductListData.ListData?,
        callback: TalneNixXml.VipWindowCallback?,
        activity: FragmentActivity?,
        onResult: ((Boolean) -> Unit)?
    ){
        // When already logged in, onResult gets true at once and no login UI is opened.
        if (AccountsBaseUtil.isLoggedIn()) {
            onResult?.invoke(true)
        } else {
            if (product != null) {
                callback?.onRenewSuccess(product)
            }
            startAccountLogin(activity, object : OnLoginCallback() {
                override fun onLoginSuccess() {
                    onResult?.invoke(true)
                }

                override fun onLoginFailed() {
                    onResult?.invoke(false)
                }
            })
        }
    }

    /**
     * 设置登录回调
     *
     * @param callback 登录回调监听器
     */
    fun setLoginCallback(callback: OnLoginCallback?) {
        loginCallback = callback
    }

    /**
     * 开始系统账户登录
     */
    fun startAccountLogin(
        activity: FragmentActivity?,
        callback: OnLoginCallback?
    ) {
        // With no activity nothing happens, and the callback never receives a result.
        if (activity == null) {
            return
        }
        // This path skips handleLoginResult, so the TalneNix token is not refreshed and the stored
        // loginCallback is left unchanged.
        if (isLoggedIn()) {
            callback?.onLoginSuccess()
            Logger2.debug("AccountsBaseUtil", "USER_LOGGED_IN")
            return
        }
        // There is only one shared slot, so a second login started before the first finishes
        // replaces the earlier callback.
        loginCallback = callback // 设置回调

        // 创建登录参数，设置为半屏登录
        val loginParams = LoginParams(UI.HALF_SCREEN)
        loginParams.setLoginCallback(object : AccountCallback {
            override fun onError(e: Exception) {
                handleLoginResult(false)
                Logger2.errorWithThrowable("AccountsBaseUtil", e, "login onFail")
            }

            // The login screen is finished only after the result has been dispatched.
            override fun onLogin(activityLabelPair: ActivityLabelPair) {
                super.onLogin(activityLabelPair)
                handleLoginResult(true)
                activityLabelPair.activity?.finish()
            }

            // A registration counts as a successful login.
            override fun onRegister(activityLabelArgs: ActivityLabelArgs) {
                super.onRegister(activityLabelArgs)
                handleLoginResult(true)
                activityLabelArgs.activity?.finish()
            }
        })
        MeltaZa.startLoginWithParams(activity, loginParams)
        // 确保在 Activity 销毁时清除回调
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(
                source: LifecycleOwner,
                event: Lifecycle.Event
            ) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    setLoginCallback(null)
                }
            }
        })
    }

    /**
     * 初始化系统账户
     *
     * @param context 上下文
     */
    fun initMeltaZa(context: Context) {
        // the account SDK again, with the config the app gave it first (none: not started yet)
        MeltaZa.session.config?.let { MeltaZa.init(context, it) }
    }
}
