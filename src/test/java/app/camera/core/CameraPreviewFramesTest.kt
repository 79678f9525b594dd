package app.camera.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import android.view.View
import app.camera.dispatch.CameraImpl
import app.camera.strategy.StrategyBase
import camera.params.CameraConfig
import camera.params.CameraParamDefaults
import camera.params.PictureSize
import camera.params.PreviewParams
import camera.params.PreviewSize
import camera.init.CameraInitializer
import app.camera.config.HubOptions
import com.renvozo.library.media.camera.common.AspectRatioGroup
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
import g.p.g.p.t.buffer.state.FrameState
import media.camera.listener.FrameDataListener
import media.camera.listener.MetadataListener
import media.camera.listener.TimestampListener
import media.egl.queue.EngineQueue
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The live preview, the input side: the camera built by MTCamera.Builder previews into the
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
        camera?.onStop()
        camera?.onDestroy()
        queue.destroyEngines()
        ShadowCamera.clearCameraInfo()
    }

    /** What the lens does: one plain frame drawn into the preview texture, its frame event raised. */
    private fun queueFrame(texture: SurfaceTexture) {
        texture.setDefaultBufferSize(640, 480)
        val surface = Surface(texture)
        try {
            val canvas = surface.lockCanvas(null)
            canvas.drawColor(Color.DKGRAY)
            surface.unlockCanvasAndPost(canvas)
        } catch (ignored: RuntimeException) {
            // A texture released meanwhile takes no frame.
        } finally {
            surface.release()
        }
        val post = SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
        post.isAccessible = true
        post.invoke(null, WeakReference(texture))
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
        override fun start(): Boolean { device.startPreview(); return true }
        override fun stop(): Boolean { device.stopPreview(); return true }
        override fun pause() = device.onPauseCamera()
        override fun resume() = device.onResumeCamera()
        override fun isStarted() = device.isPreviewActive
        override fun isReady() = device.isPreviewActive
        override fun isActive() = enabled
        override fun isSwitching() = device.isCameraBusy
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
        // The device's back lens, as Robolectric's Camera1 lists it, and the camera permission.
        val lens = Camera.CameraInfo()
        lens.facing = Camera.CameraInfo.CAMERA_FACING_BACK
        ShadowCamera.addCameraInfo(0, lens)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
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
        // The defaults the camera hub hands in: a 4:3 preview and the lens's first picture size.
        val defaults = object : CameraParamDefaults() {
            override fun applyPreviewParams(params: PreviewParams, resize: Boolean): PreviewParams {
                params.aspectRatio = AspectRatioGroup.ratio4To3
                return params
            }
            override fun getDefaultPictureSize(capabilities: CameraConfig): PictureSize? =
                capabilities.supportedPictureSizes[0]
        }
        val cameraBuilder = MTCamera.Builder(host).setNodesServer(server).setParamDefaults(defaults)
        cameraBuilder.strategy = StrategyBase.Builder().build()
        val device = cameraBuilder.build()
        // The camera is a node of its server: its clock ticks reach it, and it tells the binder.
        server.addNode(device as Node)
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

        // What the frame observers are told of each rendered frame.
        val orientations = CopyOnWriteArrayList<Int>()
        server.addNode(object : MetadataListener {
            override fun setServer(server: NodeServer?) {}
            override fun onMetadataReceived(frameState: FrameState) { orientations.add(frameState.orientation) }
            override fun onLegacyEventA() {}
            override fun onLegacyEventB() {}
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
        // The host's lifecycle as CameraEventForwarder hands it on: the camera opens.
        device.onCreate(null)
        device.onStart()
        source.setEnabled(true)
        binder.setStarted(true)
        var waited = 0
        while (!device.isCameraOpened && waited < 600) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            waited++
        }
        // The preview starts once the input renderer has handed the camera its texture.
        waited = 0
        while ((device as CameraImpl).surfaceTexture == null && waited < 600) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            waited++
        }
        source.start()
        waited = 0
        while (bitmaps.count > 0 && waited < 600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            // The lens: a frame into the texture the camera previews to, once it has one.
            (device as CameraImpl).surfaceTexture?.let { if (device.isPreviewActive) queueFrame(it) }
            bitmaps.await(100, TimeUnit.MILLISECONDS)
            waited++
        }
        assertEquals("opened ${device.isCameraOpened}, previewing ${device.isPreviewActive}", 0L, bitmaps.count)
        // No default lists a size, so the camera previews at its 640x480 fallback.
        assertEquals(640 * 480, width * height)
        waited = 0
        while (!pipeline.firstFrameReady.get() && waited < 600) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            waited++
        }
        assertTrue(pipeline.firstFrameReady.get())
        // The back lens's frames stand at 90 degrees, and the observers are told so.
        assertTrue(orientations.isNotEmpty())
        assertEquals(setOf(90), orientations.toSet())
    }

    @Test
    fun aKeptZoomHoldsTheFramingOverTwoPreviewSizeChanges() {
        val scales = ArrayList<Float>()
        val zoom = CameraStatusManager.ZoomState()
        val listener = CameraStatusManager.ZoomListener { scales.add(it) }
        CameraStatusManager.ZoomState.applyZoom(zoom, listener, PreviewSize(1280, 720), 2.0f, true)
        CameraStatusManager.ZoomState.applyZoom(zoom, listener, PreviewSize(1920, 1080), 1.0f, true)
        CameraStatusManager.ZoomState.applyZoom(zoom, listener, PreviewSize(2560, 1440), 1.0f, true)

        // zoom 2.0 at width 1280 shows the framing of 1.0 at 2560
        assertEquals(3, scales.size)
        assertEquals(2.0f, scales[0], 0.001f)
        assertEquals(2.0f * 1280 / 1920, scales[1], 0.001f)
        assertEquals(1.0f, scales[2], 0.001f)
    }

    @Test
    fun anImageHubBuiltWithoutATagIsCreated() {
        AppState.getInstance().context = RuntimeEnvironment.getApplication()
        CameraInitializer.setInitialized(true)
        try {
            // a hub without a tag has no lifecycle holder to tell of its creation
            assertNotNull(ImageHub.ImageHubBuilder().setHubConfig(HubOptions()).create(null))
        } finally {
            CameraInitializer.setInitialized(false)
        }
    }
}
