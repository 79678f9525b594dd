/*
 * Starts the local stub server and the app's SDK setup, waits until DataFinder reports ready for
 * "test", then stops an activity and polls the stub collector until an app_performance log arrives
 * whose data names app_start_stat.
 */
package launch

import android.os.Looper
import app.datafinder.DataFinder
import com.renvozo.dalvovia.DALVOVIAApplication
import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * AppLaunch, which initSdk2 starts: the launch record is sent to the APM
 * collector once the app goes to the background before its main page.
 */
@RunWith(RobolectricTestRunner::class)
class AppLaunchJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    /**
     * Polls every 20 ms for up to 40 s, idling the main looper each round so tasks posted there
     * run, and returns the condition's final value for the caller to assert.
     */
    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 40000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    private fun start() {
        LocalServer.start()
        app.initSdk2()
        assertTrue(waitFor { DataFinder.INSTANCE.isReady("test") })
    }

    @Test
    fun theLaunchRecordIsSentToTheApmCollector() {
        start()
        // Setup, then pause and stop, leaves the only activity stopped, so the app has no visible
        // page.
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        assertTrue(waitFor { AnalyticsRoutes.apmLogs.any { it.getString("logType") == "app_performance" } })
        val log = AnalyticsRoutes.apmLogs.first { it.getString("logType") == "app_performance" }
        assertTrue(log.getString("data").contains("app_start_stat"))
    }
}
