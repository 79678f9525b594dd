/*
 * Opens a web page after the full initSdk2, then sends page commands to it as URL loads through
 * its web view client. Each check reads the resulting toast, dialog, started activity or reply. A
 * reply is the shadow's last evaluated script plus its last loaded URL, and regexes with \W+
 * between key and value accept any quoting or escaping around the JSON. Weixin answers are
 * simulated by calling the entry activity's onResp directly, since the shared page is still open
 * to receive them.
 */
package app.helper

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.ui.dialog.NewShareDialog
import com.renvozo.dalvovia.wxapi.WXEntryActivity
import com.renvozo.library.mtsubxml.ui.VipSubDialogFragment
import com.sdk.app.subscribe.SubscribeConfig
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.R
import com.renvozo.mtcpweb.WebViewActivity
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.webview.core.CommonWebView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.LocalServer

/**
 * Sharing a page to WeChat and to Xiaohongshu, a subscription from a page, a mini program and
 * MtcpHelper's page commands, from initSdk2 and a page.
 */
@RunWith(RobolectricTestRunner::class)
class MtcpShareJobsTest {

    /**
     * Created fresh by openPage for every test. Each test therefore talks to a page that has seen
     * no earlier command.
     */
    private lateinit var activity: WebViewActivity
    private lateinit var webView: CommonWebView

    @Before
    fun openPage() {
        LocalServer.start() // the page asks the replacement server for its whitelist as it opens
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        // The whole SDK start-up runs here, unlike the finance tests, because sharing and
        // subscription go through platforms that initSdk2 sets up.
        app.initSdk2()
        val params = LaunchWebParams.Builder("https://example.org/shop", "").build()
        activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        webView = activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView
    }

    /**
     * Makes the page navigate to the command, idles once so synchronous handlers run, and returns
     * whatever the page was last sent.
     */
    private fun send(command: String): String {
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, command)
        ShadowLooper.idleMainLooper()
        return reply()
    }

    /** What the page got back last (through evaluateJavascript or loadUrl). */
    private fun reply(): String {
        val shadow = shadowOf(webView as WebView)
        return "${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}"
    }

    @Test
    fun pageShareToWeixinFriendEndsInWeixinNotInstalled() {
        send("mtcommand://sharepageinfo?title=Shop&link=" + Uri.encode("https://example.org/shop") + "&platform=1")
        // The toast may be posted one looper pass after the command, hence the second idle.
        ShadowLooper.idleMainLooper()
        assertEquals(
            activity.getString(com.renvozo.dalvovia.R.string.share_uninstalled_weixin),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun offlineShareOnlyTellsThereIsNoNetwork() {
        val connectivity = activity.getSystemService(android.net.ConnectivityManager::class.java)
        // With no active network the share stops before any platform check, so the only toast is
        // the no-connection one.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        send("mtcommand://sharepageinfo?title=Shop&link=" + Uri.encode("https://example.org/shop") + "&platform=1")
        assertEquals(
            activity.getString(com.renvozo.dalvovia.R.string.toast_no_internet_connection),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun pageShareWithoutPlatformOffersThePanelWhoseChoiceGoesToWeixin() {
        send("mtcommand://sharepageinfo?title=Shop&link=" + Uri.encode("https://example.org/shop") + "&platform=0")
        val panel = ShadowDialog.getLatestDialog()
        // platform=0 names no target, so the share panel opens and the user picks from it.
        assertTrue(panel is NewShareDialog && panel.isShowing)
        panel.findViewById<android.view.View>(com.renvozo.dalvovia.R.id.ll_circle).performClick()
        ShadowLooper.idleMainLooper()
        // Picking a target closes the panel before the share goes on to Weixin.
        assertTrue(!panel.isShowing)
        assertEquals(
            activity.getString(com.renvozo.dalvovia.R.string.share_uninstalled_weixin),
            ShadowToast.getTextOfLatestToast()
        )
    }

    /** WeChat's answer comes to its entry screen, which hands it to the platform of the share. */
    private fun weixinAnswers(errCode: Int, transaction: String) {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        // The reply to the page follows the result code, ERR_USER_CANCEL giving success 0 and
        // ERR_OK giving 1, and carries the type of the target chosen by the platform number sent.
        entry.onResp(SendMessageToWX.Resp().also { it.errCode = errCode; it.transaction = transaction })
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun weixinAnswerOfAShareReachesThePage() {
        val link = Uri.encode("https://example.org/shop")
        send("mtcommand://sharepageinfo?title=Shop&link=$link&platform=1")
        weixinAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "friend_webpage1")
        assertTrue(reply(), Regex("success\\W+0\\W+type\\W+weixin\\W").containsMatchIn(reply()))
        send("mtcommand://sharepageinfo?title=Shop&link=$link&platform=2")
        weixinAnswers(BaseResp.ErrCode.ERR_OK, "line_webpage2")
        assertTrue(reply(), Regex("success\\W+1\\W+type\\W+weixincircle").containsMatchIn(reply()))
    }

    @Test
    fun pageOpensAWeixinMiniProgramThroughTheWeixinPlatform() {
        send("mtcommand://miniprogram?username=gh_0123456789ab&type=0&path=" + Uri.encode("pages/index?from=h5"))
        assertEquals(
            activity.getString(com.renvozo.dalvovia.R.string.share_uninstalled_weixin),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun xhsShareAnswersThePage() {
        // Without media the share answers code 3 at once. With a video URL the reply only arrives
        // after a later looper pass and carries -20000001.
        assertTrue(send("dalvovia://xhsShare?title=T&content=C"), Regex("code\\W+3\\W").containsMatchIn(reply()))
        send("dalvovia://xhsShare?title=T&content=C&videoURL=" + Uri.encode("https://example.org/v.mp4"))
        ShadowLooper.idleMainLooper()
        assertTrue(reply(), Regex("code\\W+-20000001").containsMatchIn(reply()))
    }

    @Test
    fun appCommandsOfThePageAreDispatched() {
        val reply = send("dalvovia://getAppInfo")
        // The app info reply includes the application's uuid and the camera entry.
        assertTrue(reply, reply.contains(DALVOVIAApplication.uuid) && reply.contains("camera"))
        send("dalvovia://goHome")
        // goHome starts the main activity and finishes the page.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("com.renvozo.dalvovia.ui.main.MainActivity", home.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageStartsASubscriptionAndAsksForItsResult() {
        LocalServer.start()
        send("dalvovia://subscribe?configKey=${SubscribeConfig.getConfigKey()}&bizCode=idphoto_vip&from=h5")
        // the window opens once the replacement server has answered its products
        val end = System.currentTimeMillis() + 60_000
        fun windows() = activity.supportFragmentManager.fragments.filterIsInstance<VipSubDialogFragment>()
        while (windows().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        val window = windows().single()
        // Opening the window alone must not answer the page.
        assertTrue(reply(), !reply().contains("status"))
        // closed without buying: cancelled (3)
        window.binding.ivVipSubClose.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(reply(), Regex("status\\W+3\\W").containsMatchIn(reply()))
        // the result of a user who is not signed in: 3 as well, a fresh answer
        webView.evaluateJavascript("0", null)
        assertTrue(send("dalvovia://subResult?mode=0"), Regex("status\\W+3\\W").containsMatchIn(reply()))
    }
}
