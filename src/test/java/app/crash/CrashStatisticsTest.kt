package app.crash

import android.os.Looper
import app.crash.impl.CrashSettings
import app.datafinder.DataFinder
import com.renvozo.dalvovia.DALVOVIAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * The crash collector's reports go out as DataFinder cases: the type of a captured crash, and at the
 * next start the crash files that were not reported, each reach the collector.
 */
@RunWith(RobolectricTestRunner::class)
class CrashStatisticsTest {

    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    @Test
    fun crashTypesAndUnreportedCrashesReachTheCollector() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        LocalServer.start()
        app.initSdk2()
        CrashSettings.application = app
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })

        CrashStatistics.reportCrashStatistics("java")
        assertTrue(waitFor { AnalyticsRoutes.cases.any { it.optString("event_id") == "appcia_crash_statistics" } })
        val case = AnalyticsRoutes.cases.first { it.optString("event_id") == "appcia_crash_statistics" }
        assertEquals("java", case.getJSONObject("params").getString("crash_type"))
        assertEquals("false", case.getJSONObject("params").getString("isFromEmergency"))

        CrashStatistics.reportUnreportedCrashes(2, 0, 1)
        assertTrue(waitFor { AnalyticsRoutes.cases.any { it.optString("event_id") == "appcia_unreported_crash" } })
        val unreported = AnalyticsRoutes.cases.first { it.optString("event_id") == "appcia_unreported_crash" }.getJSONObject("params")
        assertEquals("2", unreported.getString("javaCrash"))
        assertEquals("1", unreported.getString("anr"))
        assertTrue(!unreported.has("nativeCrash"))
    }

    /** A short trace that ends without a memory error, and a log file that is not there, are no out-of-memory crash. */
    @Test
    fun aShortTraceWithoutAMemoryErrorAndAMissingLogAreNoOutOfMemoryCrash() {
        assertTrue(CrashLogUtils.isOutOfMemoryCrash(null, "java stacktrace:\njava.lang.OutOfMemoryError: oom"))
        assertFalse(CrashLogUtils.isOutOfMemoryCrash(null, "java stacktrace:\njava.lang.IllegalStateException: x"))
        assertFalse(CrashLogUtils.isOutOfMemoryCrash("/no/such/dir/tombstone.java.xcrash", null))
    }

    /** A read-only map asked to carry the build path is sent, with the build path, and stays as it was. */
    @Test
    fun aReadOnlyMapIsSentWithTheBuildPath() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        LocalServer.start()
        app.initSdk2()
        CrashSettings.application = app
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })

        val map = mapOf("anr_ground" to "foreground")
        SoloTracker.trackMap("appcia_anr_trace", map, true)
        assertTrue(waitFor { AnalyticsRoutes.cases.any { it.optString("event_id") == "appcia_anr_trace" } })
        val params = AnalyticsRoutes.cases.first { it.optString("event_id") == "appcia_anr_trace" }.getJSONObject("params")
        assertEquals("foreground", params.getString("anr_ground"))
        assertTrue(params.has("build_path"))
        assertEquals(1, map.size)
    }
}
