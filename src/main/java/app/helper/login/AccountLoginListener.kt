package app.helper.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.bean.MeltaZaPlatform
import com.renvozo.dalvovia.init.account.AccountHelper
import com.renvozo.webview.core.CommonWebView
import app.system.log.AppLogger
import account.api.n_2

/**
 * 用来自定义处理第三方登录时的回调
 */
class AccountLoginListener : n_2() {

    private val weakListener = WeakPlatformListener()

    /**
     * Activities outside com.renvozo return early. A null activity passes this check and is handed
     * on as null.
     */
    override fun a(activity: Activity?) {
        /*不是 com.renvozo 包下的 Activity 则忽略*/
        if (activity != null
            && !activity::class.java.name.startsWith("com.renvozo")
        ) {
            return
        }
        g.p.f.b.a.d(
            false, true
        )
        g.p.f.b.a.g(activity)
    }

    /*Activity 返回时*/
    override fun c(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.log(
            "AccountPlatformLoginListener",
            "onPlatformActivityResult"
        )
        // Results go to the same call MtcpHelper's web callback uses.
        g.p.f.b.a.f(requestCode, resultCode, data)
    }


    /*处理实际的第三方登录动作*/
    override fun d(
        activity: FragmentActivity?, view: CommonWebView?,
        platform: MeltaZaPlatform?, loginCallbackType: Int
    ) {
        // activity!! throws NullPointerException before anything is stored.
        AppLogger.log(
            "AccountPlatformLoginListener",
            "onPlatformLogin activity" + activity!!.javaClass.simpleName
        )
        /*保存回调时需要的对象*/
        weakListener.setActivity(activity)
        // One weakListener serves every login; each call overwrites the activity, web view and
        // type stored by the previous one.
        weakListener.setWebView(view)
        weakListener.setLoginType(loginCallbackType)
        AccountHelper.loginWithPlatform(activity, platform, weakListener)
    }
}
