package com.renvozo.mtcpweb

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.mtcpweb.view.ScrollerWebView
import com.renvozo.schemetransfer.SchemeTransferActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.LocalServer

/** Tabs, page scripts and page load, the page's key-value store, app links. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    @Before
    fun startServer() {
        LocalServer.start() // the page asks the replacement server for its whitelist as it opens
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The in-app browser opened on [url], with its page's WebView. */
    private fun openPage(url: String): Pair<WebViewActivity, WebView> {
        // The same "param" extra that the app-link test reads back as LaunchWebParams.
        val intent = Intent(app, WebViewActivity::class.java).putExtra("param", LaunchWebParams.Builder(url, "").build())
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView
    }

    @Test
    fun multiTabLinkOpensThePageWithOneTabPerEntry() {
        (app as DALVOVIAApplication).initSdk2()
        // Two entries, so two pages and two tabs are expected below.
        val tabs = """[{"title":"One","url":"https://example.org/1"},{"title":"Two","url":"https://example.org/2"}]"""
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mtec://mtui/mwp?param=" + Uri.encode(tabs)))
        // The routing activity starts the tab activity from the application context, and the test
        // builds MultiWebActivity from the intent it captured.
        Robolectric.buildActivity(SchemeTransferActivity::class.java, link).setup()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MultiWebActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(MultiWebActivity::class.java, intent).setup().get()
        assertEquals(2, activity.pagerAdapter.count)
        assertEquals(2, activity.tabIndicator.tabLayout.childCount)
    }

    @Test
    fun subscriptionPageGetsItsInitEventOnceTheBridgeAnswers() {
        val intent = Intent(app, com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity::class.java)
            .putExtra("themeId", com.renvozo.library.mtsubxml.R.style.talnenix_default_theme)
            .putExtra("url", "https://example.org/vip")
        val activity = Robolectric.buildActivity(com.renvozo.library.mtsubxml.ui.SubSimpleWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(com.renvozo.library.mtsubxml.R.id.talnenix_comm_web_wv)!!
        // Finishing the load starts the container's bridge check through evaluateJavascript, whose
        // callback is answered on the next line.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.org/vip")
        // the page answers the container's bridge check
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        ShadowLooper.idleMainLooper()
        val js = shadowOf(webView).lastEvaluatedJavascript
        // Only after the "true" answer does the container send the '_init_' event, which must
        // carry platform 2.
        assertTrue(js, js.startsWith("javascript:MTJs.dispatchEvent('_init_'") && js.contains("\"platform\":2"))
    }

    @Test
    fun pageScriptCommandRunsThroughTheDispatcher() {
        val (activity, webView) = openPage("https://example.org/s")
        // a command that no mtcp factory takes goes to the CommonWebView scripts (SchemeUtils)
        shadowOf(webView).webViewClient
            .shouldOverrideUrlLoading(webView, "mtcommand://showModal?title=Hi&content=There")
        ShadowLooper.idleMainLooper()
        // The modal is added as a fragment tagged with the command's name.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("showModal"))
    }

    @Test
    fun pageIconToastShowsItsIconInTheIconFont() {
        val (_, webView) = openPage("https://example.org/s")
        shadowOf(webView).webViewClient
            .shouldOverrideUrlLoading(webView, "mtcommand://showToast?title=Done&icon=" + Uri.encode("\ue900"))
        ShadowLooper.idleMainLooper()
        // The toast is shown as a PopupWindow, so its content view is read from the latest popup.
        val toast = shadowOf(app).latestPopupWindow!!.contentView
        assertEquals("Done", toast.findViewById<android.widget.TextView>(com.renvozo.webview.R.id.tv_content).text.toString())
        assertNotNull(toast.findViewById<android.widget.TextView>(com.renvozo.webview.R.id.tv_icon).typeface)
    }

    @Test
    fun pageAsksWhichAppsAreInstalled() {
        val (_, webView) = openPage("https://example.org/apps")
        // The app's own package is installed and the other name is not, so the answer lists 1 then
        // 0 in the same order.
        val packages = Uri.encode("[\"${app.packageName}\",\"org.example.absent\"]")
        shadowOf(webView).webViewClient
            .shouldOverrideUrlLoading(webView, "mtcommand://checkAppInstalled?packages=$packages")
        ShadowLooper.idleMainLooper()
        val shadow = shadowOf(webView)
        assertTrue("${shadow.lastEvaluatedJavascript} ${shadow.lastLoadedUrl}".contains("apps:[1, 0]"))
    }

    @Test
    fun pageKeyValueStoreKeepsValuesPerScope() {
        val (_, webView) = openPage("https://example.org/kv")
        val shadow = shadowOf(webView)
        // Sends a command and waits up to 30 seconds for a new script. The identity check (!==)
        // counts a reply as new even when its text equals the previous one. If nothing new
        // arrives, the last script is returned, or an empty string when there is none.
        fun ask(command: String): String {
            val before = shadow.lastEvaluatedJavascript
            shadow.webViewClient.shouldOverrideUrlLoading(webView, "mtcommand://$command")
            val end = System.currentTimeMillis() + 30000
            while (shadow.lastEvaluatedJavascript === before && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            return shadow.lastEvaluatedJavascript.orEmpty()
        }
        assertTrue(ask("setValue?scope=page&key=k&value=v1").contains("\"code\":0"))
        assertTrue(ask("getValue?scope=page&key=k").contains("\"value\":\"v1\""))
        // A key stored under one scope is not found under another, which gives a 404.
        assertTrue(ask("getValue?scope=other&key=k").contains("\"code\":404"))
        // The result of the removal is not checked; the read that follows shows its effect.
        ask("removeValue?scope=page&key=k")
        assertTrue(ask("getValue?scope=page&key=k").contains("\"code\":404"))
    }

    @Test
    fun appLinkOpensTheBrowserOnceTheSdkStarted() {
        (app as DALVOVIAApplication).initSdk2()
        // the link as Android hands it on: to the manifest's mtec activity, which routes it and closes
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("mtec://mtui/web?url=" + Uri.encode("https://example.org/deep")))
        // Confirms that the manifest routes mtec links to SchemeTransferActivity.
        assertEquals(SchemeTransferActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        // The routing activity finishes right after handing the link on.
        assertTrue(Robolectric.buildActivity(SchemeTransferActivity::class.java, view).setup().get().isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://example.org/deep", (started.getSerializableExtra("param") as LaunchWebParams).url)
    }
}
