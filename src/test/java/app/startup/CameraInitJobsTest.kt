package app.startup

import android.os.Looper
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.media.camera.statistics.StatisticsTeemoImpl
import com.renvozo.library.media.camera.statistics.event.ApmEventReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * The camera SDK init (app.startup.CameraInitializer, what the camera presenter and
 * AppInitializer call) starts the camera statistics: the event reporter watches the app's camera
 * activities through CameraApmFilter, the background statistics job opens a session, and an APM
 * event of the camera goes to the APM collector with that session.
 */
@RunWith(RobolectricTestRunner::class)
class CameraInitJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun cameraInitStartsTheStatisticsAndACameraApmEventReachesTheCollector() {
        LocalServer.start()
        CameraInitializer.init(app)
        assertTrue(CameraInitializer.initialized)
        assertTrue(camera.init.CameraInitializer.isInitialized())

        val reporter = ApmEventReporter.getInstance()
        // the app's filter tells its camera screen by name
        assertTrue(reporter.hookSet.reporter is CameraApmFilter)
        waitFor("the statistics session") { ApmEventReporter.getSceneName() != null }
        val session = ApmEventReporter.getSceneName()

        // the camera's statistics manager hands in the analytics/APM delegate
        reporter.setStatisticsDelegate(StatisticsTeemoImpl.getInstance().apply { initApm(app) })
        val before = AnalyticsRoutes.apmLogs.size
        reporter.eventReporter.reportEvent("camera_open_slow",
            mapOf("camera_id" to "1", "unset" to null),
            mapOf("open_ms" to 120L, "not_measured" to -1L),
            mapOf("reason" to "timeout"))
        waitFor("the APM upload") { AnalyticsRoutes.apmLogs.drop(before).any { it.getString("logType") == "app_performance" } }

        val data = JSONObject(AnalyticsRoutes.apmLogs.drop(before).first { it.getString("logType") == "app_performance" }.getString("data"))
        assertEquals("metric", data.getString("category"))
        assertEquals("camera_open_slow", data.getString("name"))
        assertEquals("1", data.getJSONObject("label").getString("camera_id"))
        assertFalse(data.getJSONObject("label").has("unset"))
        assertEquals(120L, data.getJSONObject("metric").getLong("open_ms"))
        assertFalse(data.getJSONObject("metric").has("not_measured"))
        val baggage = data.getJSONObject("baggage")
        assertEquals("timeout", baggage.getString("reason"))
        assertNotNull(session)
        assertEquals(session, baggage.getString("session_id"))
    }
}
