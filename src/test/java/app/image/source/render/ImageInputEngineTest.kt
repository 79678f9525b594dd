/*
 * Runs the image input renderer off screen on a real EGL engine thread. The test connects a
 * listener node, a producer state that reports idle, and a lifecycle callback, then starts the
 * engine thread and the input, and waits through latches for onStart and for the end of
 * processing. A 64x32 bitmap goes in, and the finished frame's label and preview size are checked
 * against the node label and the bitmap size.
 */
package app.image.source.render

import android.graphics.Bitmap
import android.graphics.Color
import app.detect.core.FrameState
import app.render.frame.FrameSession
import graph.nodes.NodeServer
import media.egl.queue.ResourceEglEngine
import media.input.image.BitmapImageInputData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import render.engine.RenderStage
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Rendering off screen: an image handed to the image input renderer on a GL engine thread
 * becomes a frame whose description (label, size, orientation) reaches the next stage.
 */
@RunWith(RobolectricTestRunner::class)
class ImageInputEngineTest {

    /**
     * Each test instance has its own engine, and quit stops its thread after the test.
     */
    private val engine = ResourceEglEngine()

    @After
    fun quit() {
        engine.quitThread()
    }

    @Test
    fun anImageBecomesAFrameForTheNextStage() {
        val started = CountDownLatch(1)
        val done = CountDownLatch(1)
        // -100 is left in place unless a callback runs, so a result of 0 proves onFinish ran.
        var result = -100
        var frame: FrameSession? = null
        val input = ImageInputEngine(engine, 2, 1)
        input.setListener(NodeServer.Builder().build(0, "image"))
        // The next stage is idle and prepared.
        input.setProducer(object : FrameState {
            override fun isAvailable() = false
            override fun getDescription() = "STATE_PREPARE_FINISH"
        })
        input.setConsumerListener(object : RenderStage.Lifecycle2 {
            override fun onStart() = started.countDown()
            override fun onStop() {}
            override fun onCancel() {}
            override fun onFinish(resultCode: Int, session: FrameSession) {
                result = resultCode; frame = session; done.countDown()
            }
            // onError also counts down the latch, so a failure ends the wait with a wrong code
            // instead of a 30 second timeout.
            override fun onError(code: Int, session: FrameSession?, msg: String?) {
                result = code; frame = session; done.countDown()
            }
        })
        // Order matters: the engine thread has to run, and its EGL core has to be prepared, before
        // the input starts on it.
        engine.startThread()
        engine.prepareEglCore(null)
        input.start()
        assertTrue(started.await(30, TimeUnit.SECONDS))

        val bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        input.setInputData(BitmapImageInputData(bitmap), false)
        // Setting the data alone is not enough here: this refresh makes the input render it and
        // report to the consumer.
        input.refreshOnGlThread()
        assertTrue(done.await(30, TimeUnit.SECONDS))

        assertEquals(0, result)
        val info = frame!!.frameInfo
        assertEquals("image", info.label)
        // The preview size equals the bitmap's 64x32, so the frame keeps the image's own width and
        // height.
        assertEquals(64, info.textureData.previewSize.width)
        assertEquals(32, info.textureData.previewSize.height)
    }
}
