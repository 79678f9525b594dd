package app.crash.impl

import com.renvozo.dalvovia.DALVOVIAApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xcrash.ICrashCallback
import xcrash.TombstoneParser
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The crash capture that the crash collector starts (its capture side): an uncaught Java
 * exception is written to a tombstone in the app's crash folder and handed to the callback.
 */
@RunWith(RobolectricTestRunner::class)
class CrashCaptureTest {

    @Test
    fun aJavaCrashIsWrittenToATombstoneAndHandedOver() {
        val app = RuntimeEnvironment.getApplication() as DALVOVIAApplication
        val done = CountDownLatch(1)
        var tombstone: String? = null
        DefaultCrashInitializer().init(app, ICrashCallback { path, _ ->
            tombstone = path
            done.countDown()
        })
        val thread = Thread({ throw IllegalStateException("boom in worker") }, "crashing-worker")
        thread.start()
        assertTrue(done.await(60, TimeUnit.SECONDS))
        val file = File(tombstone!!)
        assertEquals(app.getExternalFilesDir("mtcrash"), file.parentFile)
        assertTrue(file.name.contains("java.xcrash"))
        val info = TombstoneParser.parse(file.path, null)
        assertEquals("java", info[TombstoneParser.keyCrashType])
        assertTrue(info[TombstoneParser.keyJavaStacktrace]!!.contains("boom in worker"))
    }
}
