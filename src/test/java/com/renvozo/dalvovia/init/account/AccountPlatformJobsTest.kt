package com.renvozo.dalvovia.init.account

import account.api.LoginParams
import account.api.MeltaZa
import android.accounts.Account
import android.accounts.AccountManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.wxapi.WXEntryActivity
import com.renvozo.account.thirdparty.ThirdPartyLoginActivity
import com.renvozo.library.account.bean.MeltaZaConfigBean
import app.login.helper.IconInfoCache
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.login.MeltaZaLoginSsoActivity
import com.renvozo.library.account.activity.login.MeltaZaPlatformLoginActivity
import com.renvozo.library.account.open.UI
import com.renvozo.library.account.util.login.LoginSession
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.AccountRoutes
import stubs.server.LocalServer

/** Logins through another app: a third-party platform, a sibling app's account. */
@RunWith(RobolectricTestRunner::class)
class AccountPlatformJobsTest {

    private val events = AccountJobsTest.Events()

    @Before
    fun start() {
        LocalServer.start()
        (RuntimeEnvironment.getApplication() as DALVOVIAApplication).initSdk2()
        EventBus.getDefault().register(events)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(events)
        MeltaZa.logoutSilently()
    }

    /** Turns the main looper until [done] holds, for at most 30 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** WeChat on the device, as the OpenSDK finds it (its package with the SDK level it serves). */
    private fun installWeixin() {
        val info = PackageInfo()
        info.packageName = "com.tencent.mm"
        info.applicationInfo = ApplicationInfo().also {
            it.packageName = "com.tencent.mm"
            it.metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00) }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun weixinLoginTurnsWeixinsCodeIntoAnAccountLogin() {
        // the platform screen's WeChat row (offered in Chinese) asks WeChat for a sign-in code; WeChat answers
        // through the app's WXEntryActivity, and the account server logs the code's account in
        MeltaZaPlatformLoginActivity.start(RuntimeEnvironment.getApplication(), LoginSession(LoginParams(UI.FULL_SCREEN)))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(MeltaZaPlatformLoginActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        fun tapWeixin() {
            Thread.sleep(1100) // the terms check drops a tap within 1 s of the last one
            assertTrue(list.getChildAt(0).performClick())
            shadowOf(Looper.getMainLooper()).idle()
            val policy = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
            if (policy != null) {
                assertTrue(policy.requireView().findViewById<android.view.View>(R.id.tv_agree).performClick())
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        tapWeixin()
        assertEquals(activity.getString(R.string.meltaza_login_wechat_uninstalled), ShadowToast.getTextOfLatestToast())

        installWeixin()
        tapWeixin()
        // the OpenSDK hands the sign-in request to WeChat's own screen
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.packageName)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        entry.onResp(SendAuth.Resp().also { it.code = "wx-code-146"; it.errCode = 0 })
        waitFor("the login") { 0 in events.ids }
        assertTrue(MeltaZa.isLoggedIn())
    }

    @Test
    fun cyberIdentityRowSignsInWithTheIdentityAppsAnswer() {
        // the platform screen's cyber identity row (the account config offers it, 113) takes a
        // business sequence from the server and hands it to the identity SDK's screen; the identity
        // app answers that screen, and the server logs in the token of the sequence it handed out
        val offered = MeltaZaConfigBean.IconInfo().apply {
            page_login = null; page_sms = null; page_phone = null; page_email = null; page_safety = null
            page_ex_login_history = MeltaZaConfigBean.EnAndZh().also { it.en = "113" }
        }
        val before = IconInfoCache.getIconInfoCopy().page_ex_login_history
        IconInfoCache.setIconInfo(offered)
        try {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = "cn.cyberIdentity.certification" })
            MeltaZaPlatformLoginActivity.start(app, LoginSession(LoginParams(UI.FULL_SCREEN)))
            val activity = Robolectric.buildActivity(MeltaZaPlatformLoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            Thread.sleep(1100) // the terms check drops a tap within 1 s of the last one
            assertTrue(list.getChildAt(0).performClick())
            shadowOf(Looper.getMainLooper()).idle()
            val policy = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
            if (policy != null) assertTrue(policy.requireView().findViewById<android.view.View>(R.id.tv_agree).performClick())
            var request: android.content.Intent? = null
            waitFor("the identity SDK's screen") {
                request = request ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ThirdPartyLoginActivity::class.java.name }
                request != null
            }
            Robolectric.buildActivity(ThirdPartyLoginActivity::class.java, request).create()
            // the identity app's answer
            val answer = android.content.Intent(app, ThirdPartyLoginActivity::class.java)
                .putExtra("resultCode", "C0000000").putExtra("idCardAuthData", "cyber-token-158")
            Robolectric.buildActivity(ThirdPartyLoginActivity::class.java, answer).create()
            waitFor("the login") { 0 in events.ids }
            assertTrue(MeltaZa.isLoggedIn())
        } finally {
            IconInfoCache.setIconInfo(MeltaZaConfigBean.IconInfo().apply {
                page_login = null; page_sms = null; page_phone = null; page_email = null; page_safety = null
                page_ex_login_history = before
            })
        }
    }

    @Test
    fun siblingAppsLoginSignsInTheSameAccount() {
        // a sibling app of the family keeps its login in the AccountManager (type = its package);
        // the SDK collects it, the server checks it, and the SSO screen's login exchanges it
        val app = RuntimeEnvironment.getApplication()
        val uid = AccountRoutes.addAccount("86", "13800000145", "pw145")
        val token = AccountRoutes.siblingLogin("com.renvozo.sibling", "1089867602", "86", "13800000145")
        val account = Account("sibling", "com.renvozo.sibling")
        shadowOf(AccountManager.get(app)).addAccount(account, "com.renvozo.sibling")
        AccountManager.get(app).setPassword(account, "{\"client_id\":\"1089867602\",\"access_token\":\"$token\"}")
        // another sibling keeps its login under a client id this app has used too: that login comes first
        val own = AccountRoutes.siblingLogin("com.renvozo.sibling2", "1089867603", "86", "13800000145")
        val ownAccount = Account("sibling2", "com.renvozo.sibling2")
        shadowOf(AccountManager.get(app)).addAccount(ownAccount, "com.renvozo.sibling2")
        AccountManager.get(app).setPassword(ownAccount, "{\"client_id\":\"1089867603\",\"access_token\":\"$own\"}")
        MeltaZa.session.addTokenHistory("1089867603")
        try {
            MeltaZaLoginSsoUtil.requestSsoLoginData(app)
            waitFor("the sibling's account") { MeltaZaLoginSsoUtil.currentBean != null }
            assertTrue(MeltaZaLoginSsoUtil.hasClientData)
            assertEquals("1089867603", MeltaZaLoginSsoUtil.currentBean!!.client_id)

            MeltaZaLoginSsoActivity.start(app, LoginSession(LoginParams(UI.FULL_SCREEN)))
            val activity = Robolectric.buildActivity(
                MeltaZaLoginSsoActivity::class.java, shadowOf(app).nextStartedActivity
            ).setup().get()
            assertTrue(activity.findViewById<android.view.View>(R.id.btn_login_sso).performClick())
            shadowOf(Looper.getMainLooper()).idle()
            val policy = activity.supportFragmentManager.findFragmentByTag("AccountPolicyDialogFragment") as DialogFragment?
            if (policy != null) assertTrue(policy.requireView().findViewById<android.view.View>(R.id.tv_agree).performClick())
            waitFor("the login") { 0 in events.ids }
            assertEquals(uid.toString(), MeltaZa.getUid())
        } finally {
            MeltaZaLoginSsoUtil.setBeans(null) // the SDK keeps them statically; later logins would route to SSO
            MeltaZa.session.tokenHistory.remove("1089867603")
        }
    }
}
