package app.camera.core

import android.app.Activity
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.view.View
import app.camera.dispatch.CameraSession
import app.dump.MediaInfo
import app.input.source.InputSource
import app.input.source.InputSourceHandler
import app.input.source.InputSourceManager
import app.input.source.SourceConfig
import app.input.source.SourceLifecycle
import app.render.input.CameraHubPipeline
import app.render.input.CameraInputEngine
import app.render.size.PreviewSizePicker
import app.state.AppState
import com.renvozo.library.media.camera.MTCamera
import com.renvozo.library.media.camera.MTCameraLayout
import g.p.g.p.g.r.o.callback.NodeProvider
import graph.nodes.Node
import graph.nodes.NodeServer
import media.camera.listener.FrameDataListener
import media.camera.listener.TimestampListener
import media.egl.queue.EngineQueue
import media.input.image.ImageInput
import media.output.ImageOutputController
import media.output.result.BitmapResult
import media.output.result.FrameResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Job 19 (live preview), the input side: the camera built by MTCamera.Builder previews into the
 * surface texture of the camera input renderer (CameraInputEngine, made by the camera binder on
 * the pipeline's engine), and its frames go through the camera hub pipeline to the output as
 * bitmaps of the preview size; the first rendered frame goes back to the camera, whose listeners
 * (the pipeline among them) hear of the first frame.
 */
@RunWith(RobolectricTestRunner::class)
class CameraPreviewFramesTest {

    private val queue: EngineQueue = EngineQueue.Builder().build()
    private var camera: MTCamera? = null

    @After
    fun quit() {
        camera?.onDestroy()
        queue.destroyEngines()
    }

    /**
     * The camera input source as CameraInputSource joins it: its binder is its node and its input
     * (CameraInputSource itself waits on the camera core's classes).
     */
    class CameraSourceOf(val binder: CameraPreviewRenderBinder, val device: MTCamera) :
        InputSource<CameraInputEngine>("camera"), NodeProvider {
        override fun getInput(): CameraInputEngine = binder.input
        override fun onAttached() = binder.attach(session, config)
        override fun collectNodes(list: MutableList<Node>) { list.add(binder) }
        override fun onFrame() = binder.onFrame()
        override fun start(): Boolean { device.W3(); return true }
        override fun stop(): Boolean { device.X3(); return true }
        override fun pause() = device.o4()
        override fun resume() = device.p4()
        override fun isStarted() = device.g4()
        override fun isReady() = device.g4()
        override fun isActive() = enabled
        override fun isSwitching() = device.f4()
        override fun requestState(b: Boolean) = false
        override fun getMediaInfo(): MediaInfo? = null
        override fun getHandler(): InputSourceHandler? = null
        override fun reset() {}
        override fun release() = binder.releaseRenderer()
    }

    @Test
    fun previewFramesOfTheCameraComeOutOfThePipeline() {
        val app = RuntimeEnvironment.getApplication()
        AppState.getInstance().context = app
        // The device's back lens, as the host's camera service lists it.
        val lens = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", lens)
        val host = object : CameraSession {
            override fun getContext(): Context = app
            override fun getSafeActivity(): Activity? = null
            override fun getCameraLayout(): MTCameraLayout? = null
            override fun isAttached() = true
            override fun getView(): View? = null
        }

        val server = NodeServer.Builder().build(0, "camera")
        val pipeline = CameraHubPipeline.PipelineBuilder()
            .setFaceDetect(true)
            .setTag("camera")
            .setRenderMode(1)
            .setCameraAdapter(queue)
            .setKeepFirstFrame(false)
            .build()
        server.addNode(pipeline)
        val device = MTCamera.Builder(host).setNodesServer(server).setFacing("BACK_FACING").build()
        camera = device
        val binder = CameraPreviewRenderBinder(PreviewSizePicker(false, false, 0))
        val sources = InputSourceManager.InputSourceManagerBuilder()
            .setPipelineOptions(queue)
            .setSourceProvider(pipeline)
            .setType("camera")
            .addSource(object : SourceConfig<CameraSession>(server, host) {
                override fun getSource(): InputSource<*> = CameraSourceOf(binder, device)
                override fun getType() = "camera"
            })
            .build()
        server.addNode(sources)
        val source = sources.getActiveSource() as CameraSourceOf
        // The frames are read back by the image output, installed on the pipeline as the hub does.
        val output = ImageOutputController(true)
        server.addNode(output)
        val bitmaps = CountDownLatch(3)
        var width = 0
        var height = 0
        server.addNode(object : FrameDataListener {
            override fun setServer(server: NodeServer?) {}
            override fun onFrameDataError(frameData: ImageInput?, message: FrameResult?) {}
            override fun onFrameDataWarning(frameData: ImageInput?, message: BitmapResult?) {
                width = message!!.data.width
                height = message.data.height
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
        pipeline.onCreate(host, null)
        pipeline.onViewCreated(host, null)
        binder.onSessionViewCreated(host, null)
        server.observerList.filterIsInstance<TimestampListener>().forEach { it.onTimestamp(0L) }
        assertTrue(pipeline.session === source)
        output.onDurationChanged(0L)

        pipeline.flowController.setDefaultActive(true)
        pipeline.onStart(host)
        source.setEnabled(true)
        binder.setStarted(true)
        source.start()
        var waited = 0
        while (bitmaps.count > 0 && waited < 600) {
            // The camera's clock: its next frame is due 33 ms on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            bitmaps.await(100, TimeUnit.MILLISECONDS)
            waited++
        }
        assertEquals(0L, bitmaps.count)
        // The stand-in lens lists no sizes, so the camera previews at 1280x720.
        assertEquals(1280 * 720, width * height)
        waited = 0
        while (!pipeline.firstFrameReady.get() && waited < 600) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            waited++
        }
        assertTrue(pipeline.firstFrameReady.get())
    }
}
