/*
 * Opens the in-app browser the way the app does, through WebLauncher.openUrl. It builds the
 * activity from the intent that call started and idles the main looper so the page's load has run.
 * Each test then sends one command url through the web view's client, as a page's script navigates
 * to it, and idles again. It then checks the outcome on the screen: the title text, the latest
 * toast, the activity finishing, or the options of the next page started. The local server runs
 * before every test because the page fetches its whitelist while opening.
 */
package com.renvozo.mtcpweb

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import app.webjump.WebLauncher
import com.renvozo.webview.core.CommonWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** A page opens in the in-app browser, its commands reach the screen and open the next page. */
@RunWith(RobolectricTestRunner::class)
class WebBrowserTest {

    @Before
    fun startServer() {
        LocalServer.start() // the page asks the replacement server for its whitelist as it opens
    }

    private val page = "https://example.org/page"

    private fun openBrowser(): WebViewActivity {
        val app = RuntimeEnvironment.getApplication()
        WebLauncher.openUrl(app, page)
        // Under Robolectric, openUrl only queues the start; the intent is taken from the
        // application's queue and must name WebViewActivity before an activity is built from it.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun webViewOf(activity: WebViewActivity): CommonWebView =
        activity.findViewById<com.renvozo.mtcpweb.view.ScrollerWebView>(R.id.webview)!!.webView

    /** The page sends a command the way its script does: by navigating to the command url. */
    private fun send(activity: WebViewActivity, command: String) {
        val webView = webViewOf(activity)
        shadowOf(webView as WebView).webViewClient.shouldOverrideUrlLoading(webView, command)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun openUrlShowsThePageInTheBrowserScreen() {
        val activity = openBrowser()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AbsWebViewFragment.FRAGMENT_TAG))
        assertEquals(page, shadowOf(webViewOf(activity) as WebView).lastLoadedUrl)
        // turned, the screen keeps its one page
        val turned = Robolectric.buildActivity(WebViewActivity::class.java, activity.intent).setup().recreate().get()
        assertEquals(1, turned.supportFragmentManager.fragments.count { it is WebOnlineFragment })
    }

    @Test
    fun setTitleCommandChangesTheTitleBar() {
        val activity = openBrowser()
        send(activity, "mtcommand://settitle?content=" + Uri.encode("Hello page"))
        assertEquals("Hello page", activity.findViewById<TextView>(R.id.tv_web_title)!!.text.toString())
    }

    @Test
    fun showTipCommandShowsItsTextAsAToastOnceTheSdkStarted() {
        (RuntimeEnvironment.getApplication() as com.renvozo.dalvovia.DALVOVIAApplication).initSdk2()
        val activity = openBrowser()
        send(activity, "mtcommand://showtip?type=0&value=Saved")
        assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closeCommandFinishesTheScreen() {
        val activity = openBrowser()
        send(activity, "mtcommand://closewebview")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openWebViewCommandOpensTheNextPageWithoutHeaderAndWithItsShareMenu() {
        val activity = openBrowser()
        send(activity, "mtcommand://openWebView?type=1&hideHeader=true&show_shareButton=true&url=" +
                Uri.encode("https://example.org/next"))
        // The next page's options come back as the LaunchWebParams in the "param" extra:
        // hideHeader=true must turn into hasTitle false, and show_shareButton=true into showMenu
        // true.
        val params = shadowOf(activity).nextStartedActivity.getSerializableExtra("param") as LaunchWebParams
        assertEquals("https://example.org/next", params.url)
        assertFalse(params.hasTitle)
        assertTrue(params.showMenu)
    }
}
