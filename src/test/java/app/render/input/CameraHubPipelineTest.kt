package app.render.input

import android.graphics.Bitmap
import android.graphics.Color
import app.image.source.ImageSource
import app.image.source.ImageSourceConfig
import app.input.source.InputSourceManager
import app.input.source.SourceLifecycle
import graph.nodes.NodeServer
import media.camera.listener.FrameDataListener
import media.camera.listener.TimestampListener
import media.egl.queue.EngineQueue
import media.input.image.BitmapImageInputData
import media.input.image.ImageInput
import media.output.ImageOutputController
import media.output.result.BitmapResult
import media.output.result.FrameResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.state.AppState
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Rendering frames off screen and reading them back as bitmaps, on the path of a gallery picture:
 * an image handed to the image source of a camera hub pipeline goes through the input renderer,
 * the producer and the consumer on the GL engine threads, and the image output reads the frame
 * back as a bitmap for the hub's listeners.
 */
@RunWith(RobolectricTestRunner::class)
class CameraHubPipelineTest {

    private val queue: EngineQueue = EngineQueue.Builder().build()

    @After
    fun quit() {
        queue.destroyEngines()
    }

    @Test
    fun anImageComesOutOfThePipelineAsABitmap() {
        val bitmaps = CountDownLatch(1)
        var result: Bitmap? = null
        // What the camera SDK init (CameraInitializer) sets first.
        AppState.getInstance().context = RuntimeEnvironment.getApplication()
        val server = NodeServer.Builder().build(0, "image")
        val pipeline = CameraHubPipeline.PipelineBuilder()
            .setFaceDetect(true)
            .setTag("image")
            .setRenderMode(1)
            .setUseSubPipeline(true)
            .setCameraAdapter(queue)
            .setKeepFirstFrame(false)
            .build()
        server.addNode(pipeline)
        // The image hub's nodes: the source manager with the image source, and the image output.
        val sources = InputSourceManager.InputSourceManagerBuilder()
            .setPipelineOptions(queue)
            .setSourceProvider(pipeline)
            .setType("image")
            .addSource(ImageSourceConfig(server, null))
            .build()
        server.addNode(sources)
        val image = sources.getActiveSource() as ImageSource
        server.addNode(ImageOutputController(true))
        server.addNode(object : FrameDataListener {
            override fun setServer(server: NodeServer?) {}
            override fun onFrameDataError(frameData: ImageInput?, message: FrameResult?) {}
            override fun onFrameDataWarning(frameData: ImageInput?, message: BitmapResult?) {
                result = message?.data
                bitmaps.countDown()
            }
            override fun onFrameDataMessage(frameData: ImageInput?, key: String?, msg: String?) {}
        })

        pipeline.initActiveManager(object : SourceLifecycle() {
            override fun onPrepare() = pipeline.pause()
            override fun onStart() = pipeline.start()
            override fun onStop() = pipeline.stop()
            override fun onRelease() = pipeline.stop()
        })
        server.isBuilt = true
        pipeline.onCreate(null, null)
        pipeline.onViewCreated(null, null)
        // The hub's frame tick: sources and outputs meet the pipeline.
        server.observerList.filterIsInstance<TimestampListener>().forEach { it.onTimestamp(0L) }
        assertTrue(pipeline.session === image)

        pipeline.flowController.setDefaultActive(true)
        pipeline.onStart(null)
        val bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        image.startImageRender(BitmapImageInputData(bitmap), false)
        var waited = 0
        while (bitmaps.count > 0 && waited < 300) {
            // The image source's timer tick: the renderer draws the image again.
            if (waited % 10 == 0) image.reset()
            shadowOf(Looper.getMainLooper()).idle()
            bitmaps.await(100, TimeUnit.MILLISECONDS)
            waited++
        }
        assertNotNull(result)
        assertEquals(64, result!!.width)
        assertEquals(32, result!!.height)
    }
}
