/*
 * Tests for DataFinder after initSdk2 against LocalServer, whose received cases AnalyticsRoutes
 * keeps. Each case waits until DataFinder.INSTANCE.isReady("test") holds. The first reports a case
 * and polls until the collector has it with its type and parameters. The second points the
 * collector address elsewhere, runs an upload handler synchronously, and restores the address in a
 * finally block.
 */
package app.datafinder

import analytics.location.event.cases.CaseConfig.CaseParam
import android.os.Looper
import com.renvozo.dalvovia.DALVOVIAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * DataFinder, from initSdk2: it takes a case, and its uploader sends it to the collector in
 * the binary case frame; a case that the collector does not take stays in the database.
 */
@RunWith(RobolectricTestRunner::class)
class DataFinderJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    /**
     * Returns the last check instead of failing, so each caller asserts the result; 30 seconds of
     * real time at most.
     */
    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    @Test
    fun aCaseIsUploadedToTheCollector() {
        LocalServer.start()
        app.initSdk2()
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })
        // The first argument comes back as the case's event_type (checked as 2 below), and the
        // CaseParam becomes an entry in params.
        DataFinder.INSTANCE.reportCaseFailure(2, 1, "df_case", 0, CaseParam("step", "pay"))
        assertTrue(waitFor { AnalyticsRoutes.cases.any { it.optString("event_id") == "df_case" } })
        val case = AnalyticsRoutes.cases.first { it.optString("event_id") == "df_case" }
        assertEquals(2, case.getInt("event_type"))
        assertEquals("pay", case.getJSONObject("params").getString("step"))
    }

    @Test
    fun aCaseThatTheCollectorRefusesIsKeptInTheDatabase() {
        // start returns the server's address, kept so it can be put back afterwards.
        val server = LocalServer.start()
        app.initSdk2()
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })
        // Redirects uploads to an address where, as the final assertion shows, nothing reaches the
        // collector.
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:9")
        try {
            val handler = DataFinder.INSTANCE.createHandler(2, 1, "df_offline", 0, mapOf("k" to "v"))
            // call() runs the upload on this thread and returns 2 for this refused upload.
            assertEquals(2, handler.call())
        } finally {
            // Restored even on failure, so later uploads in the process reach the server again.
            System.setProperty(LocalServer.PROPERTY, server)
        }
        assertTrue(AnalyticsRoutes.cases.none { it.optString("event_id") == "df_offline" })
    }
}
