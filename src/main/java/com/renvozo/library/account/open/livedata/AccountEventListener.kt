/*
 * Receives account events from an AccountEventLiveData and turns each one into a typed callback
 * that subclasses override. onChanged drops null events and any event whose version is not newer
 * than the one the listener last saw. It then picks a handler by the integer code in event.any and
 * casts event.eventId to that handler's payload type. AccountEventLiveData sets the version and
 * liveData fields when the listener is registered, which keeps a newly added listener from
 * receiving the event already stored before it joined. The default handlers only log or do
 * nothing.
 */
package com.renvozo.library.account.open.livedata

import androidx.lifecycle.Observer
import account.event.AccountLiveEvent
import app.lib.account.sdk.login.data.AccountAppLoginAuthData
import app.lib.account.sdk.login.data.AccountActivityRef
import app.account.login.AccountAuthLoginResult
import app.account.login.AccountHostLoginResultEvent
import app.account.login.ActivityLabelArgs
import app.account.login.ActivityLabelHolder
import app.account.login.ActivityLabelPair
import app.account.login.ActivityRef
import app.account.login.ActivityRefWithFlag
import app.account.login.IndexedName
import app.account.login.LoginLauncher
import app.account.login.SwitchAccountEvent
import app.account.login.WeakActivityIndexFlag
import app.account.login.WeakActivityTarget
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean
import com.renvozo.library.account.util.MeltaZaLog

open class AccountEventListener : Observer<AccountLiveEvent?> {

    /**
     * Version of the last event handled; it starts at the live data's version at registration
     * time, so only events raised afterwards pass the check in onChanged.
     */
    internal var version: Int = 0
    /**
     * Source whose version is compared; it stays null if the listener was registered on some other
     * LiveData, and then every non-null event is dispatched without version filtering.
     */
    internal var liveData: AccountEventLiveData? = null

    override fun onChanged(event: AccountLiveEvent?) {

        // Null arrives when AccountEventLiveData clears its stored value after the last active
        // observer leaves, so it carries no event.
        event ?: return

        liveData?.let {
            // skip events that are not newer than the last version this listener has seen
            if (version >= it.version) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.logDebug("AccountEventChange but ignore: ${event.any} ${event.eventId} $version ${it.version}")
                }
                return
            }
            // Example: a listener registered at version 5 sees the stored event replayed on
            // observe, finds 5 >= 5 and ignores it; the next setValue raises the version to 6,
            // which passes and is recorded here, so a repeat delivery of version 6 is skipped.
            version = it.version
        }

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logDebug("AccountEventChange: ${event.any} ${event.eventId}")
        }

        // dispatch by event type code
        when (event.any) {
            // Each code expects one payload type; a payload of another type throws
            // ClassCastException here, and codes outside 0 to 18 fall through with no handler.
            0 -> onLoginSuccess(event.eventId as ActivityLabelPair)
            1 -> onRegisterSuccess(event.eventId as ActivityLabelArgs)
            2 -> onBindSuccess(event.eventId as WeakActivityIndexFlag)
            // Codes 3 and 4 share one handler: 3 passes isVerify false with only the
            // WeakActivityTarget, 4 passes true with only the ActivityRefWithFlag, and either ref
            // may be null.
            3 -> onAccountBindExit(
                false,
                event.eventId as WeakActivityTarget?,
                null
            )
            4 -> onAccountBindExit(
                true,
                null,
                event.eventId as ActivityRefWithFlag?
            )
            5 -> onAccountLoginFinish(event.eventId as IndexedName)
            6 -> onSwitchAccountSuccess(
                event.eventId as SwitchAccountEvent
            )
            // The Boolean payload is passed straight through as isBind.
            7 -> onSameAccountLogin(event.eventId as Boolean)
            8 -> onUnbindPhone()
            9 -> {
                // Unlike the other codes, a wrong payload type for code 9 is ignored rather than
                // cast; the !! below still throw if loginMethod, platform or loginSuccessBean is
                // null.
                if (event.eventId !is AccountAppLoginAuthData) {
                    return
                }
                onLoginMethodSuccess(
                    (event.eventId as AccountAppLoginAuthData).viewId,
                    (event.eventId as AccountAppLoginAuthData).loginMethod!!,
                    (event.eventId as AccountAppLoginAuthData).platform!!,
                    (event.eventId as AccountAppLoginAuthData).loginSuccessBean!!
                )
            }
            10 -> onDeleteAssocPhone()
            11 -> onTokenInvalid()
            12 -> onH5NoticeEvent(event.eventId as ActivityLabelHolder)
            13 -> onUserLogout(event.eventId as LoginLauncher)
            14 -> onHostLoginDone(event.eventId as AccountHostLoginResultEvent)
            15 -> onAuthLoginResult(event.eventId as AccountAuthLoginResult)
            16 -> onCustomEvent(event.eventId as AccountActivityRef)
            17 -> onBackPressed(event.eventId as BaseMeltaZaActivity)
            18 -> onCloudDiskEvent(event.eventId as ActivityRef)
        }

    }

    /**
     * Empty by default, as is onLoginMethodSuccess; subclasses opt in by overriding.
     */
    open fun onCustomEvent(event: AccountActivityRef) {

    }

    /**
     * This default and the next two log regardless of debug level, unlike the rest, which check it
     * first.
     */
    open fun onCloudDiskEvent(cloudDiskEvent: ActivityRef) {
        MeltaZaLog.logDebug("cloudDiskEvent $cloudDiskEvent")
    }

    open fun onBackPressed(baseMeltaZaActivity: BaseMeltaZaActivity) {
        MeltaZaLog.logDebug("onBackPressed $baseMeltaZaActivity")
    }

    open fun onAuthLoginResult(result: AccountAuthLoginResult) {
        MeltaZaLog.logDebug("onAuthLoginResult $result")
    }

    open fun onLoginMethodSuccess(
        viewId: Int,
        loginMethod: String,
        platform: String,
        loginSuccessBean: MeltaZaLoginSuccessBean
    ) {

    }

    /**
     * isVerify tells code 4 (true) from code 3 (false); the default ignores both refs.
     */
    open fun onAccountBindExit(
        isVerify: Boolean,
        weakActivityRef: WeakActivityTarget?,
        loginAuthActivityRef: ActivityRefWithFlag?
    ) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("accountBindExit")
        }
    }

    open fun onAccountLoginFinish(finishEvent: IndexedName) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("accountLoginFinish")
        }
    }

    /**
     * 绑定成功
     */
    open fun onBindSuccess(bindSuccessEvent: WeakActivityIndexFlag) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("bindSuccess")
        }
    }

    /**
     * 登录成功
     */
    open fun onLoginSuccess(loginSuccessEvent: ActivityLabelPair) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("loginSuccess")
        }
    }

    /**
     * 注册成功
     */
    open fun onRegisterSuccess(registerEvent: ActivityLabelArgs) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("registerSuccess")
        }
    }

    /**
     * 切换账号成功
     */
    open fun onSwitchAccountSuccess(meltaZaEvent: SwitchAccountEvent) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("switchAccountSuccess")
        }
    }


    /**
     * 当前登录的是同一个账号
     */
    open fun onSameAccountLogin(isBind: Boolean) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onSameAccountLogin $isBind")
        }
    }

    /**
     * 解绑手机号
     */
    open fun onUnbindPhone() {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onUnbindPhone ")
        }
    }

    /**
     * 删除关联手机号
     */
    open fun onDeleteAssocPhone() {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("delete assoc phone ")
        }
    }

    open fun onH5NoticeEvent(meltaZaNoticeEvent: ActivityLabelHolder) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onH5NoticeEvent ${meltaZaNoticeEvent.label}")
        }
    }

    /**
     * Token 失效了
     */
    open fun onTokenInvalid() {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onTokenInvalid ")
        }
    }

    /**
     * 退出登录
     */
    open fun onUserLogout(meltaZaLogoutEvent: LoginLauncher) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onUserLogout $meltaZaLogoutEvent")
        }
    }

    open fun onHostLoginDone(result: AccountHostLoginResultEvent) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.logInfo("onHostLoginDone")
        }
    }
}
