/*
 * Tests an APM client made from SdkConfig against the local collector stub. One log is uploaded
 * directly and read back from the stub's recorded logs. A second upload is made to fail by
 * pointing the server property at an address the test expects to be unreachable, then is resent
 * through the client's retry path.
 */
package apm.upload

import app.init.SdkConfig
import com.renvozo.dalvovia.DALVOVIAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer

/**
 * The APM client of SdkConfig packs a log (client info, data; gzip, AES, RSA-wrapped
 * key) and the APM collector takes it; a log that could not be sent is kept and sent on the next
 * retry.
 */
@RunWith(RobolectricTestRunner::class)
class ApmJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    private fun client(): ApmInstance {
        LocalServer.start()
        app.initSdk2()
        // The channel passed here as "store" is what the collector sees under client.channel in
        // the first test.
        return SdkConfig(app, false, null, "store", null).getClient()
    }

    @Test
    fun anApmLogIsUploadedToTheCollector() {
        val response = client().uploadSync("app_performance", "{\"launch_ms\":1200}".toByteArray(), null, null)
        assertTrue(response.isSuccess)
        val log = AnalyticsRoutes.apmLogs.last()
        assertEquals("app_performance", log.getString("logType"))
        assertEquals("{\"launch_ms\":1200}", log.getString("data"))
        assertEquals("store", log.getJSONObject("client").getString("channel"))
    }

    @Test
    fun aLogThatFailedIsKeptAndSentOnTheNextRetry() {
        val client = client()
        // The stub's own address is saved so the finally block can restore it even if the
        // assertion fails.
        val server = System.getProperty(LocalServer.PROPERTY)
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:9")
        try {
            assertFalse(client.uploadSync("app_anr", "{\"anr\":1}".toByteArray(), null, null).isSuccess)
        } finally {
            System.setProperty(LocalServer.PROPERTY, server)
        }
        assertTrue(AnalyticsRoutes.apmLogs.none { it.getString("logType") == "app_anr" })
        // The retry runs in the background, so the loop below polls the stub's logs every 50 ms
        // for up to 60 seconds.
        client.retryCachedUploads()
        val deadline = System.currentTimeMillis() + 60000
        while (AnalyticsRoutes.apmLogs.none { it.getString("logType") == "app_anr" } && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        // The resent log carries the same data bytes as the upload that failed.
        assertEquals("{\"anr\":1}", AnalyticsRoutes.apmLogs.last { it.getString("logType") == "app_anr" }.getString("data"))
    }
}
