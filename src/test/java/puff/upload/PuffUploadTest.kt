/*
 * Uploads files through the app's upload client to a local server started before each test, and
 * checks both what the server stored and what the client reported. Callbacks arrive on another
 * thread, so every test waits on a CountDownLatch for up to 60 seconds. The upload helper builds a
 * fresh Puff with a default config and returns the response and statistics given to onResponse.
 * UploadRoutes is shared across tests: FILES maps stored keys to their bytes, and failNext is
 * cleared in setUp.
 */
package puff.upload

import app.crash.impl.CrashSettings
import app.puff.store.PuffTokenStore
import app.upload.service.UploadStatistics
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.puff.Puff
import com.renvozo.puff.PuffBean
import com.renvozo.puff.PuffConfig
import com.renvozo.puff.PuffFileType
import g.p.g.d.d.upload.PuffUploader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.LocalServer
import stubs.server.UploadRoutes
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Files reach the upload server through the app's upload client. */
@RunWith(RobolectricTestRunner::class)
class PuffUploadTest {
    private lateinit var app: DALVOVIAApplication

    @Before
    fun setUp() {
        LocalServer.start()
        // failNext outlives a test, so it is cleared here; otherwise a failure left set by one
        // test could hit the next test's upload.
        UploadRoutes.failNext = 0
        app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        CrashSettings.application = app
    }

    /**
     * Random is seeded with the size, so files of the same size share their bytes while nanoTime
     * keeps their paths apart; file(2048) gives 2048 bytes.
     */
    private fun file(size: Int): File {
        val f = File(app.cacheDir, "up-$size-${System.nanoTime()}.gz")
        f.writeBytes(Random(size).nextBytes(size))
        return f
    }

    @Test
    fun crashLogUploadFromTheAppIsStoredOnTheServer() {
        // as the crash collector's init does (initSdk2 runs initPuff; setParams runs it again)
        PuffUploader.setParams(PuffUploader.UploadParams().apply { bizId = "crash"; fileName = "log" })
        val log = file(2048)
        val latch = CountDownLatch(1)
        var data: String? = null
        // uploadFile only reports whether the file was handed on; the outcome arrives later
        // through the callback.
        val submitted = PuffUploader.uploadFile(log.path, object : PuffUploader.UploadCallback {
            override fun onSuccess(data2: String?) { data = data2; latch.countDown() }
            override fun onFailure() { latch.countDown() }
        })
        assertTrue(submitted)
        assertTrue(latch.await(60, TimeUnit.SECONDS))
        // If onFailure opened the latch, data is still null and the !! fails the test here.
        val key = org.json.JSONObject(data!!).getString("key")
        assertTrue(key.startsWith("crash/"))
        assertArrayEquals(log.readBytes(), UploadRoutes.FILES[key])
        // an empty or missing file is not submitted at all
        assertFalse(PuffUploader.uploadFile(File(app.cacheDir, "none").path, null))
    }

    private fun upload(bean: (Puff) -> PuffBean): Pair<Puff.PuffResponse?, UploadStatistics?> {
        val puff = Puff.newPuff(PuffConfig.Builder(app).build())
        val latch = CountDownLatch(1)
        // Written on the callback thread and read after await; countDown happens before await
        // returns, which makes the write visible here.
        var result: Pair<Puff.PuffResponse?, UploadStatistics?> = null to null
        puff.newCall(bean(puff)).execute(object : Puff.PuffListener {
            override fun onProgress(progress: Int) {}
            override fun onUpdate(path: String?, uploaded: Long, progress: Double) {}
            override fun onStart(statistics: UploadStatistics?) {}
            override fun onFileComplete(bean: PuffBean?) {}
            override fun onResponse(response: Puff.PuffResponse?, statistics: UploadStatistics?) {
                result = response to statistics
                latch.countDown()
            }
        })
        assertTrue(latch.await(60, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun fileAboveTheThresholdGoesUpInBlocksAndChunks() {
        // 300 × 1024 = 307200 bytes; uploadMode 2 is the mode the test expects for a file this
        // large.
        val big = file(300 * 1024)
        val (response, stats) = upload { it.newPuffBean("video", big.path, PuffFileType.VIDEO) }
        assertTrue(response.toString(), response!!.isSuccessful)
        assertEquals(2, stats!!.uploadMode)
        val key = response.response.getString("key")
        assertArrayEquals(big.readBytes(), UploadRoutes.FILES[key])
        // a file of whole 4 MB blocks keeps its last block
        val whole = file(4 * 1024 * 1024)
        val (done, _) = upload { it.newPuffBean("video", whole.path, PuffFileType.VIDEO) }
        assertTrue(done.toString(), done!!.isSuccessful)
        assertArrayEquals(whole.readBytes(), UploadRoutes.FILES[done.response.getString("key")])
    }

    @Test
    fun busyServerIsRetriedOnTheBackupUrl() {
        // With one request failing, a success with two request URLs shows one retry on a second
        // URL.
        UploadRoutes.failNext = 1
        val small = file(1000)
        val (response, stats) = upload { it.newPuffBean("photo", small.path, PuffFileType("photo", "gz")) }
        assertTrue(response.toString(), response!!.isSuccessful)
        assertEquals(2, stats!!.requestUrls.size)
    }

    @Test
    fun preloadedTokenIsUsedOnceByTheNextUpload() {
        val type = PuffFileType("doc", "gz")
        Puff.newPuff(PuffConfig.Builder(app).build()).preloadTokens("doc", type, "gz")
        val store = PuffTokenStore.getInstance()
        var rounds = 0
        // Preloading runs in the background; polling every 50 ms for at most 600 rounds waits
        // about 30 seconds.
        while (store.countTokens("doc", type, "gz") == 0 && rounds++ < 600) Thread.sleep(50)
        assertEquals(1, store.countTokens("doc", type, "gz"))
        val (response, _) = upload { it.newPuffBean("doc", file(500).path, type) }
        assertTrue(response.toString(), response!!.isSuccessful)
        assertEquals(0, store.countTokens("doc", type, "gz"))
    }

    @Test
    fun missingFileFailsBeforeAnyRequest() {
        // The path was never created; the failure comes back through onResponse rather than as an
        // exception, with no request URL recorded.
        val (response, stats) = upload { it.newPuffBean("photo", File(app.cacheDir, "gone.jpg").path) }
        assertFalse(response!!.isSuccessful)
        assertEquals(-3, response.statusCode)
        assertTrue(stats!!.requestUrls.isEmpty())
    }
}
