/*
 * Tests DataReport inside the Robolectric app. One test starts the local stub server and the SDK,
 * reports two events, then polls the stub's received events for each event id. The other test
 * calls reportWithParams with no SDK set up and checks the caller's own map afterwards.
 */
package app.system

import android.os.Looper
import app.analytics.sdk.core.payload.PayloadFlusher
import app.control.TeemoContext
import com.renvozo.dalvovia.DALVOVIAApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/** The shell's product events reach the analytics collector once the user has consented. */
@RunWith(RobolectricTestRunner::class)
class DataReportTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    /**
     * Polls for up to 30 s. Each round flushes the pending payloads, then returns the first
     * collected event whose "event_id" matches, or else idles the main looper and sleeps 20 ms. It
     * returns null on timeout, which the callers' !! turns into a failure.
     */
    private fun collected(eventId: String): JSONObject? {
        val deadline = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < deadline) {
            PayloadFlusher.flush(TeemoContext.getInstance())
            AnalyticsRoutes.events.firstOrNull { it.optString("event_id") == eventId }?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun tabClicksAndSplashClicksReachTheCollectorWithTheirParameters() {
        LocalServer.start()
        app.initSdk2()
        DataReport.reportTabClick("2", "u-1")
        DataReport.reportSplashClick("splash-7")

        // An event's "params" field holds a JSON string, so it is parsed a second time before its
        // keys are read.
        val tab = JSONObject(collected("app_tab_click")!!.optString("params"))
        assertEquals("2", tab.getString("index"))
        assertEquals("u-1", tab.getString("uuid"))
        // The splash parameters are only checked to contain the id, under whatever key it is sent.
        assertTrue(collected("dalvovia_splash_click")!!.optString("params").contains("splash-7"))
    }

    @Test
    fun reportWithParamsPutsTheInstallIdIntoTheCallersMapEvenBeforeConsent() {
        // "uuid" starts as "stale" so that the assertion proves the value is overwritten rather
        // than merely added; the map must be mutable for that.
        val params = mutableMapOf<String, Any>("flag" to "equity_1", "uuid" to "stale")
        DataReport.reportWithParams("dalvovia_vip_center_free_item_click", params)
        assertEquals(DALVOVIAApplication.uuid, params["uuid"])
        assertEquals("equity_1", params["flag"])
    }
}
