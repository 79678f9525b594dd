package remote.app

import android.os.Looper
import lib.sdk.remote.config.RemoteConfigComponent
import lib.sdk.remote.iid.InstanceId
import org.junit.Assert.assertEquals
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
 * RemoteInitProvider starts RemoteApp on its own at the app's start; the components that
 * the discovery service names come up, and the remote config fetches its entries from the config
 * server and keeps them with the server's tag.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteAppJobsTest {

    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    @Test
    fun theProviderStartsTheComponentsAndTheConfigArrives() {
        LocalServer.start()
        // the system makes the manifest's providers as the process starts (Robolectric: at first use)
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.renvozo.dalvovia.remoteinitprovider")!!.close()
        val remote = RemoteApp.getInstance()
        assertNotNull(remote)
        val config = remote.getComponent(RemoteConfigComponent::class.java)
        assertTrue(waitFor { config.getString("upload_log_level", null) == "2" })
        val request = AnalyticsRoutes.remoteConfigRequests.last()
        assertEquals("1:20261216:android:d41fa0c1", request.getString("app_id"))
        assertEquals(remote.getComponent(InstanceId::class.java).id, request.getString("app_instance_id"))

        // an unchanged config (same tag) keeps the entries; a changed one replaces them
        assertTrue(config.fetch())
        assertEquals("2", config.getString("upload_log_level", null))
        AnalyticsRoutes.remoteConfigs["frc"]!!["upload_log_level"] = "4"
        assertTrue(config.fetch())
        assertEquals("4", config.getString("upload_log_level", null))
    }
}
