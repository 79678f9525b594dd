package analytics.core

import ab.testing.ABTesting
import analytics.executor.AnalyticsExecutor
import analytics.model.activity.EventRecord
import android.content.ContentValues
import android.os.Looper
import app.analytics.sdk.core.payload.PayloadFlusher
import app.control.TeemoContext
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.library.analytics.core.provider.ActivityTaskProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.AnalyticsRoutes
import stubs.server.LocalServer
import java.util.concurrent.CountDownLatch

/**
 * Analytics, from initSdk2: Teemo stores events (a page's start and end too) and uploads
 * them to the collector, gets the device's gid from the GID server, and ABTesting fetches the
 * codes that the AB server holds.
 */
@RunWith(RobolectricTestRunner::class)
class TeemoJobsTest {

    private val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication

    private fun waitFor(what: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 30000
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return what()
    }

    /** The SDK keeps its client and context in statics; each test starts from a fresh app. */
    @org.junit.Before
    fun resetSdk() {
        AbstractClient.agentHolder = null
        TeemoContext.sInstance = null
        ABTesting.agent = null
        gid.request.GidHelper.cachedInfo = null
        gid.request.GidHelper.cachedGid = null
        gid.request.GidHelper.firstLaunch = null
        gid.request.GidHelper.lastActiveTime = 0
    }

    private fun stored(id: String): Int =
        teemo.database.EventStore.queryEvents(app, null, "event_id=?", arrayOf(id), null)!!.use { it.count }

    private fun start() {
        LocalServer.start()
        app.initSdk2()
    }

    @Test
    fun eventsAreStoredAndUploadedToTheCollector() {
        start()
        Teemo.trackEventSimple("home_show", EventRecord.EventParam("tab", "home"))
        val tc = TeemoContext.getInstance()
        assertTrue(waitFor {
            PayloadFlusher.flush(tc)
            AnalyticsRoutes.events.any { it.optString("event_id") == "home_show" }
        })
        val event = AnalyticsRoutes.events.first { it.optString("event_id") == "home_show" }
        assertEquals("{\"tab\":\"home\"}", event.optString("params"))
        // what the server took is gone from the store (other events may come and go meanwhile)
        assertTrue(waitFor { stored("home_show") == 0 })
    }

    @Test
    fun aPageShownAndLeftIsUploadedAsItsStartAndEnd() {
        start()
        // the app's activity callbacks (registered by Teemo's start) record each page it shows
        Robolectric.buildActivity(android.app.Activity::class.java).setup().pause().stop()
        val tc = TeemoContext.getInstance()
        assertTrue(waitFor {
            PayloadFlusher.flush(tc)
            AnalyticsRoutes.events.any { it.optString("event_id") == "page_end" }
        })
        val start = AnalyticsRoutes.events.first { it.optString("event_id") == "page_start" }
        val end = AnalyticsRoutes.events.first { it.optString("event_id") == "page_end" }
        assertEquals(JSONObject(start.optString("params")).optString("page_id"),
            JSONObject(end.optString("params")).optString("page_id"))
    }

    @Test
    fun theGidComesFromTheGidServer() {
        start()
        assertTrue(waitFor { !Teemo.getGid().isNullOrEmpty() })
        assertTrue(AnalyticsRoutes.gids.containsValue(Teemo.getGid()))
        // the request carried the device's ids, encrypted and signed
        assertEquals("Android", AnalyticsRoutes.gidRequests.last().getJSONObject("device_info").getString("os_type"))
    }

    @Test
    fun theZipperBridgeAnswersTheAppsOwnQueriesWithTheGid() {
        start()
        assertTrue(waitFor { !Teemo.getGid().isNullOrEmpty() })
        val uri = android.net.Uri.parse("content://${app.packageName}.analytics.zipper/internal_bridge/402")
        val gid = app.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            it.getString(0)
        }
        assertEquals(Teemo.getGid(), gid)
    }

    @Test
    fun theOaidIsTheStoredOaidNotTheGid() {
        start()
        assertTrue(waitFor { !Teemo.getGid().isNullOrEmpty() })
        assertEquals("", Teemo.getOaid())
        TeemoContext.getInstance().secureStore.put(storage.prefs.GidKeys.OAID, "oaid-1")
        assertEquals("oaid-1", Teemo.getOaid())
    }

    @Test
    fun abCodesComeFromTheAbServer() {
        start()
        assertTrue(waitFor { !Teemo.getGid().isNullOrEmpty() })
        assertTrue(ABTesting.refreshSync(app))
        assertTrue(waitFor { ABTesting.getTestCode(app).contains("10001") })
        assertEquals(Teemo.getGid(), AnalyticsRoutes.abRequests.last().getString("gid"))
        // type-3 codes are reported on their own
        assertTrue(ABTesting.getTestCodeOptions(app, false, false).contains("10002"))
        assertFalse(ABTesting.getTestCodeOptions(app, false, false).contains("10001"))
    }

    @Test
    fun eventsStayStoredWhileTheCollectorCannotBeReached() {
        val server = LocalServer.start()
        app.initSdk2()
        val tc = TeemoContext.getInstance()
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:9")
        try {
            Teemo.trackEventSimple("offline_show")
            assertTrue(waitFor { stored("offline_show") > 0 })
            assertEquals(0, PayloadFlusher.flush(tc))
            assertEquals(1, stored("offline_show"))
        } finally {
            System.setProperty(LocalServer.PROPERTY, server)
        }
        // back online, the next flush (the test's or the SDK's own) uploads it
        assertTrue(waitFor { PayloadFlusher.flush(tc); stored("offline_show") == 0 })
        assertTrue(AnalyticsRoutes.events.any { it.optString("event_id") == "offline_show" })
    }

    @Test
    fun aPageStartedAgainBeforeItsDeferredStopRunsLeavesTheAppInTheForeground() {
        start()
        val provider = Robolectric.buildContentProvider(ActivityTaskProvider::class.java).create().get()
        val values = ContentValues().apply { put("time", 1L); put("name", "page"); put("intent", "") }
        // the worker is held, so the deferred stop is still queued when the start comes
        val hold = CountDownLatch(1)
        AnalyticsExecutor.getInstance().post { hold.await() }
        try {
            provider.handleCreate(1, 7, values) // a page open and none shown: its stop is deferred
            provider.handleStop(1, 7, values)
            provider.handleStart(1, 7, values)
            assertEquals(2, ActivityTaskProvider.getScheduler().appState)
        } finally {
            hold.countDown()
        }
    }
}
