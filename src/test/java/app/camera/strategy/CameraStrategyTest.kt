package app.camera.strategy

import android.os.Looper
import com.renvozo.remote.config.RemoteConfigServerException
import common.tasks.ConfigTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * The camera strategy that the render and camera hubs read: its entries come from the
 * "camera" namespace of the config server, over the defaults; a failed fetch keeps what was
 * active, and a fetch within the minimum interval does not reach the server.
 */
@RunWith(RobolectricTestRunner::class)
class CameraStrategyTest {

    private fun fetch(strategy: CameraStrategy): ConfigTask<Boolean> {
        var done: ConfigTask<Boolean>? = null
        strategy.addNetWorkOnCompleteListener { done = it }
        val deadline = System.currentTimeMillis() + 30000
        while (done == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done!!
    }

    private fun gpu(strategy: CameraStrategy) =
        strategy.getDefaultConfig().sizeValue.getDetector().canUseGpu("front", "beauty")

    @Test
    fun theStrategyReadsTheCameraNamespaceOverItsDefaults() {
        LocalServer.start()
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.renvozo.dalvovia.remoteinitprovider")!!.close()
        AnalyticsRoutes.remoteConfigs.remove("camera")
        val strategy = CameraStrategy.getInstance()

        // no camera namespace on the server: the fetch fails with its status, the defaults stay
        val failed = fetch(strategy)
        assertFalse(failed.isSuccessful)
        assertEquals(404, (failed.exception as RemoteConfigServerException).httpStatusCode)
        assertNull(gpu(strategy))
        assertEquals(false, strategy.getDefaultConfig().sizeValue.getBooleanWithFallback("statistics", "front", "beauty"))

        // the server's entry is activated and read through the default camera and tag
        AnalyticsRoutes.remoteConfigs["camera"] = mutableMapOf("gpu_tDef-sDef" to "false")
        val fetched = fetch(strategy)
        assertTrue(fetched.isSuccessful)
        assertEquals(true, fetched.result)
        assertEquals(false, gpu(strategy))

        // within the minimum fetch interval the server is not asked again
        val requests = AnalyticsRoutes.remoteConfigRequests.size
        AnalyticsRoutes.remoteConfigs["camera"]!!["gpu_tDef-sDef"] = "true"
        val throttled = fetch(strategy)
        assertTrue(throttled.isSuccessful)
        assertEquals(false, throttled.result)
        assertEquals(requests, AnalyticsRoutes.remoteConfigRequests.size)
        assertEquals(false, gpu(strategy))
    }
}
