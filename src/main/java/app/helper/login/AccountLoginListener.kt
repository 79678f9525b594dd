/*
 * Handles third-party login requests raised by web pages. onLoginStart saves the activity, web
 * view and callback type in the one WeakPlatformListener and starts the platform login through
 * AccountHelper, which reports back to that listener. onActivityResult forwards activity results
 * to PlatformActionManager so the platform SDK can finish the login. onLoginPrepare calls
 * PlatformActionManager.release for activities in com.renvozo and for a null activity.
 */
package app.helper.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.dalvovia.init.account.AccountHelper
import com.renvozo.webview.core.CommonWebView
import app.system.log.AppLogger
import account.api.PlatformLoginListener
import app.base.sns.framework.PlatformActionManager

/**
 * 用来自定义处理第三方登录时的回调
 */
class AccountLoginListener : PlatformLoginListener() {

    /**
     * One listener serves every login made through this instance, so each onLoginStart overwrites
     * the activity, web view and type saved by the previous one.
     */
    private val weakListener = WeakPlatformListener()

    /**
     * Activities outside com.renvozo return early. A null activity passes this check and is handed
     * on as null.
     */
    override fun onLoginPrepare(activity: Activity?) {
        /*不是 com.renvozo 包下的 Activity 则忽略*/
        if (activity != null
            && !activity::class.java.name.startsWith("com.renvozo")
        ) {
            return
        }
        PlatformActionManager.setLogEnabled(
            false, true
        )
        PlatformActionManager.release(activity)
    }

    /*Activity 返回时*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.log(
            "AccountPlatformLoginListener",
            "onPlatformActivityResult"
        )
        PlatformActionManager.onActivityResult(requestCode, resultCode, data)
    }


    /*处理实际的第三方登录动作*/
    override fun onLoginStart(
        activity: FragmentActivity?, view: CommonWebView?,
        platform: MeltaZaPlatform?, loginCallbackType: Int
    ) {
        AppLogger.log(
            "AccountPlatformLoginListener",
            "onPlatformLogin activity" + activity!!.javaClass.simpleName
        )
        /*保存回调时需要的对象*/
        weakListener.setActivity(activity)
        weakListener.setWebView(view)
        weakListener.setLoginType(loginCallbackType)
        AccountHelper.loginWithPlatform(activity, platform, weakListener)
    }
}
