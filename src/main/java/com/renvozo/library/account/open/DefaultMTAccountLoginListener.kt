/*
 * Answers web requests about the account (user profile, phone binding, login and web token)
 * through HandlerRegistry callbacks and links them to the account event stream. Requests that can
 * be answered at once call the callback directly. Requests that start a login or bind flow park
 * the callback in the companion's pendingCallback, and the shared LISTENER answers and clears it
 * when the flow ends. openScheme resets loginPending and the success events set it, which lets the
 * finish event tell a completed login from a cancel. Both fields are static, so only one request
 * can wait at a time and a newer one replaces it.
 */
package com.renvozo.library.account.open

import android.app.Activity
import android.content.Context
import android.graphics.Color
import g.p.x.registry.HandlerRegistry
import account.api.MeltaZa
import account.api.LoginParams
import app.util.PopupConfig
import account.cookie.WebCookieManager
import app.account.login.AccountHostLoginResultEvent
import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelPair
import app.account.login.ActivityRefWithFlag
import app.account.login.IndexedName
import app.account.login.SwitchAccountEvent
import app.account.login.WeakActivityIndexFlag
import app.account.login.WeakActivityTarget
import app.account.ui.GsonUtil
import app.login.helper.QuickLoginHelper
import com.renvozo.library.account.common.enums.BindUIMode
import com.renvozo.library.account.open.livedata.AccountEventListener
import com.renvozo.library.account.util.MeltaZaLog
import com.bumptech.glide.Glide

open class DefaultMTAccountLoginListener : HandlerRegistry.Dispatcher {

    /**
     * Each instance registers the one shared companion listener and never removes it.
     */
    init {
        MeltaZa.getEventLiveData().observeForever(listener)
    }

    /**
     * Returns the user profile, not a device id. It answers 401002 with an empty map when logged
     * out or when there is no user bean, and otherwise code 0 with the profile map.
     */
    override fun getDeviceId(accountCallback: HandlerRegistry.Callback?) {
        val logined: Boolean = MeltaZa.isLoggedIn()
        val userBean: AccountUserBean? = MeltaZa.getUserBean(false)

        if (!logined || userBean == null) {
            accountCallback?.onCallback(401002, "Not Login", emptyMap<String, Any?>())
            return
        }

        val userInfo = HashMap<String, Any?>()
        with(userInfo) {
            put("id", userBean.id)
            put("screenName", userBean.screenName)
            put("avatar", userBean.avatar)
            put("gender", userBean.gender)
            put("birthday", userBean.birthday)
            put("description", userBean.description)
            put("country", userBean.country)
            put("province", userBean.province)
            put("city", userBean.city)
            put("countryName", userBean.countryName)
            put("provinceName", userBean.provinceName)
            put("cityName", userBean.cityName)
            put("phoneCode", userBean.phoneCc)
            // The phone is masked for the web side, while hasPhone is computed from the unmasked
            // value.
            put("phone", QuickLoginHelper.maskPhone(userBean.phone))
            put("hasPhone", !userBean.phone.isNullOrEmpty())
        }
        accountCallback?.onCallback(0, "", userInfo)
    }

    /**
     * Three outcomes: no user bean gives 401002 at once; a user without a phone starts the bind
     * flow and waits for onBindSuccess or onAccountBindExit to answer; a user with a phone gets
     * code 0 with the masked phone at once.
     */
    override fun requestPermission(activity: Activity, mtAccountCallback: HandlerRegistry.Callback?) {
        val userBean: AccountUserBean? = MeltaZa.getUserBean(false)

        if (userBean == null) {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN,
                AccountLogReport.Field.ERROR_INFO,
                "webLogin/bindPhoneNumber",
                "userBean is null"
            )
            mtAccountCallback?.onCallback(401002, "Not Login", null)
            return
        }

        if (userBean.phone.isNullOrEmpty()) {
            pendingCallback = mtAccountCallback
            MeltaZa.startBindWithOptions(activity, BindUIMode.CANCEL_AND_BIND, true, false)
        } else {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN,
                AccountLogReport.Field.ERROR_INFO,
                "webLogin/bindPhoneNumber",
                ""
            )
            val result = HashMap<String, Any?>()
            result["phoneCode"] = userBean.phoneCc
            result["phone"] = QuickLoginHelper.maskPhone(userBean.phone)

            mtAccountCallback?.onCallback(0, "success", result)
        }
    }

    override fun openScheme(context: Context, loginParams: String, accountCallback: HandlerRegistry.Callback?) {
        // Unparsable params are answered as a cancel.
        val config: PopupConfig = GsonUtil.fromJson(loginParams, PopupConfig::class.java) ?: run {
            accountCallback?.onCallback(510, "取消登录", emptyMap<String, Any?>())
            return
        }
        // Cleared before any flow starts, so a success flag from an earlier login cannot hide a
        // later cancel.
        loginPending = false
        // When already logged in, the callback is parked instead of answered, so it waits for a
        // listener event such as onSameAccountLogin or onAccountLoginFinish.
        if (MeltaZa.isLoggedIn()) {
            pendingCallback = accountCallback
            MeltaZa.handleAlreadyLogin(context, null, false)
            return
        }

        when {
            // Fullscreen and half screen park the callback here; popup parks it later, in
            // AdLoginSessionTarget, after the image load. A config matching none of the three
            // modes leaves the callback unanswered.
            config.isFullscreen() -> {
                MeltaZa.startLogin(context)
                pendingCallback = accountCallback
            }
            config.isHalf() -> {
                pendingCallback = accountCallback
                val params = LoginParams(UI.HALF_SCREEN)
                params.presetAccount = config.halfSecondTitle
                MeltaZa.startLoginWithParams(context, params)
            }
            config.isPopup() -> {
                loadAdImageAndLogin(context, config, accountCallback)
            }
        }
    }

    /**
     * Answers 401002 when logged out. When logged in without a web token it still answers code 0,
     * but with an error message and an empty map, so callers must check the map rather than the
     * code.
     */
    override fun getUserInfo(accountCallback: HandlerRegistry.Callback?) {
        val webToken: String? = WebCookieManager.getWebToken()
        if (!MeltaZa.isLoggedIn()) {
            accountCallback?.onCallback(401002, "Not Login", null)
        } else if (webToken.isNullOrEmpty()) {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                AccountLogReport.Sense.LOGIN,
                AccountLogReport.Field.ERROR_INFO,
                "webLogin/getWebViewToken",
                "webToken is null"
            )
            accountCallback?.onCallback(0, "未找到web_token", emptyMap<String, Any?>())
        } else {
            val result = HashMap<String, Any?>()
            result["encryptedToken"] = webToken
            result["expiredSeconds"] = MeltaZa.getExpiredSeconds()
            accountCallback?.onCallback(0, "success", result)
        }
    }

    /**
     * Falls back to Color.TRANSPARENT, which is 0, for strings Color.parseColor rejects: "#FF0000"
     * gives 0xFFFF0000, while "oops" gives 0.
     */
    fun parseColor(color: String): Int {
        return try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            Color.TRANSPARENT
        }
    }

    fun loadAdImageAndLogin(
        activity: Context,
        config: PopupConfig,
        accountCallback: HandlerRegistry.Callback?
    ) {
        // Glide is tied to the given context, and the target starts the login whether the image
        // loads or fails.
        Glide.with(activity).load(config.popupTitleImage).into(
            AdLoginSessionTarget(
                config,
                this,
                accountCallback,
                activity
            )
        )
    }

    /**
     * Runs on every account event for all instances and works only on the companion fields.
     */
    class LISTENER : AccountEventListener() {
        /**
         * A finish with no prior success event is treated as a cancel and answered with code 510.
         * After a success, the callback is left in place for another event to answer.
         */
        override fun onAccountLoginFinish(finishEvent: IndexedName) {
            MeltaZaLog.debug("accountLoginFinish $loginPending, $pendingCallback")
            if (!loginPending) {
                pendingCallback?.onCallback(510, "取消登录", emptyMap<String, Any?>())
                pendingCallback = null
            }
        }

        override fun onRegisterSuccess(registerEvent: ActivityLabelArgs) {
            super.onRegisterSuccess(registerEvent)
            loginPending = true
        }

        override fun onSwitchAccountSuccess(meltaZaEvent: SwitchAccountEvent) {
            super.onSwitchAccountSuccess(meltaZaEvent)
            loginPending = true
        }

        /**
         * Answers 0 when the host code is 0; otherwise it logs and answers 511. The log path tells
         * a plain login (no waiting callback) from a web login. The callback is cleared in both
         * cases.
         */
        override fun onHostLoginDone(result: AccountHostLoginResultEvent) {
            super.onHostLoginDone(result)
            MeltaZaLog.debug("onHostLoginDone ${result.code}, $pendingCallback")
            if (result.code == 0) {
                pendingCallback?.onCallback(0, "登录成功", emptyMap<String, Any?>())
            } else {
                AccountLogReport.report(
                    AccountLogReport.Level.E,
                    AccountLogReport.Sense.LOGIN,
                    AccountLogReport.Field.ERROR_INFO,
                    if (pendingCallback == null) "Login/onHostLoginDone" else "webLogin/onHostLoginDone",
                    "code ${result.code}, message ${result.message}"
                )
                pendingCallback?.onCallback(511, "宿主登录失败", emptyMap<String, Any?>())
            }
            pendingCallback = null
        }

        /**
         * Leaving the bind flow answers 510001 cancel with null data.
         */
        override fun onAccountBindExit(
            flag: Boolean,
            target: WeakActivityTarget?,
            ref: ActivityRefWithFlag?
        ) {
            super.onAccountBindExit(flag, target, ref)
            pendingCallback?.onCallback(510001, "cancel", null)
            pendingCallback = null
        }

        /**
         * Re-reads the user bean after binding, so the answer carries the newly bound phone,
         * masked. A missing bean answers 401002.
         */
        override fun onBindSuccess(bindSuccessEvent: WeakActivityIndexFlag) {
            super.onBindSuccess(bindSuccessEvent)
            val userBean: AccountUserBean? = MeltaZa.getUserBean(false)

            if (userBean == null) {
                AccountLogReport.report(
                    AccountLogReport.Level.E,
                    AccountLogReport.Sense.LOGIN,
                    AccountLogReport.Field.ERROR_INFO,
                    "webLogin/bindSuccess",
                    "userBean is null"
                )
                pendingCallback?.onCallback(401002, "Not Login", null)
            } else {
                val callbackResult = HashMap<String, Any?>()
                callbackResult["phoneCode"] = userBean.phoneCc
                callbackResult["phone"] = QuickLoginHelper.maskPhone(userBean.phone)
                pendingCallback?.onCallback(0, "success", callbackResult)
            }

            pendingCallback = null
        }

        /**
         * Answers success at once with code 0, and the callback is cleared, so a later finish
         * event finds nothing to cancel.
         */
        override fun onSameAccountLogin(sameAccount: Boolean) {
            super.onSameAccountLogin(sameAccount)
            loginPending = true
            pendingCallback?.onCallback(0, "登录成功", emptyMap<String, Any?>())
            pendingCallback = null
        }

        override fun onLoginSuccess(loginSuccessEvent: ActivityLabelPair) {
            super.onLoginSuccess(loginSuccessEvent)
            loginPending = true
        }
    }

    companion object {
        private val listener = LISTENER()

        // Callback of the web request waiting for the login flow to end
        var pendingCallback: HandlerRegistry.Callback? = null

        // Set once a login, register or account switch succeeded, so the finish event is not reported as a cancel
        var loginPending = false
    }
}
