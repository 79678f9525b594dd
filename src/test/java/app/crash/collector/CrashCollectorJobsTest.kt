package app.crash.collector

import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import app.datafinder.DataFinder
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
 * The crash collector from initSdk2, which starts AppLaunch: an uncaught Java exception is captured to
 * a tombstone, turned into the Java crash report and sent to the collector as a case.
 */
@RunWith(RobolectricTestRunner::class)
class CrashCollectorJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 40000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    @Test
    fun aJavaCrashIsCapturedReportedAndSent() {
        // The device was graded before, so the grading thread does not probe the GPU (there is no
        // EGL here), and the camera SDK's init thread finds the effect engine's native libraries
        // skipped (as the camera tests do) and has ended: the worker's crash below is the process's
        // only one, as the capture takes one.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("device_level_${Build.VERSION.SDK_INT}_17", 2)
            .putInt("device_level_source_code_${Build.VERSION.SDK_INT}_17", 0)
            .commit()
        LocalServer.start()
        app.initSdk2()
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })
        Thread.getAllStackTraces().keys.filter { it.name == "MTCameraInitializer" }.forEach { it.join(40000) }
        Thread({ throw IllegalStateException("boom in worker") }, "crashing-worker").start()
        assertTrue(AnalyticsRoutes.cases.map { it.optString("event_id") }.toString(),
            waitFor { AnalyticsRoutes.cases.any { it.optString("event_id") == "appcia_crash_info" } })
        val params = AnalyticsRoutes.cases.first { it.optString("event_id") == "appcia_crash_info" }
            .getJSONObject("params")
        assertEquals("java", params.getString("crash_type"))
        assertTrue(params.getString("crash_summary").contains("IllegalStateException"))
        assertTrue(params.getString("crash_stack_info").contains("boom in worker"))
    }
}
