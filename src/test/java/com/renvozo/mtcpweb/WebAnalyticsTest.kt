/*
 * Drives one page event from the page to the collector. The test starts the local server, runs the
 * app's SDK start-up and opens the browser screen on a page. It then hands the web client a track
 * command url, as a page's script would, and the container's reply must carry status "0". After
 * that it flushes the analytics payload queue and idles the main looper every 20 ms, for up to 30
 * seconds, until the server's analytics routes hold an event with that event id, whose params must
 * equal the JSON map the page sent.
 */
package com.renvozo.mtcpweb

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import app.analytics.sdk.core.payload.PayloadFlusher
import app.control.TeemoContext
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.mtcpweb.view.ScrollerWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/** An event that a page tracks reaches the analytics collector, through the app's web hook. */
@RunWith(RobolectricTestRunner::class)
class WebAnalyticsTest {

    @Test
    fun trackedPageEventReachesTheCollector() {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        app.initSdk2()
        val params = LaunchWebParams.Builder("https://example.org/shop", "").build()
        val activity = Robolectric.buildActivity(
            WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("param", params)
        ).setup().get()
        val webView = activity.findViewById<ScrollerWebView>(R.id.webview)!!.webView as WebView

        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(
            webView, "mtcommand://track?eventName=web_banner_click&eventType=1&map=" + Uri.encode("{\"banner\":\"spring\"}")
        )
        // Idling runs the work the command posted to the main looper, so its answer is written
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val reply = "${shadowOf(webView).lastEvaluatedJavascript} ${shadowOf(webView).lastLoadedUrl}"
        assertTrue(reply, reply.contains("\"status\":\"0\""))

        val deadline = System.currentTimeMillis() + 30000
        // The loop stops at the first recorded event with this id or at the deadline; if none
        // arrived, first() below throws NoSuchElementException.
        while (System.currentTimeMillis() < deadline && AnalyticsRoutes.events.none { it.optString("event_id") == "web_banner_click" }) {
            PayloadFlusher.flush(TeemoContext.getInstance())
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val event = AnalyticsRoutes.events.first { it.optString("event_id") == "web_banner_click" }
        assertEquals("{\"banner\":\"spring\"}", event.optString("params"))
    }
}
