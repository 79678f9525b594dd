package app.ai.engine.component

import android.graphics.Bitmap
import android.os.Build
import android.graphics.Color
import ai.face.detector.FaceOptionCallback
import ai.result.AIEngineInitConfig
import ai.result.ModelType
import ai.util.AiHandlerThread
import app.detect.face.FaceDetector
import app.face.FaceComponent
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.library.media.camera.detector.core.camera.MTAiEngineCoreCameraInstance
import com.renvozo.library.media.camera.detector.core.camera.init.MTAiEngineCameraInitJob
import com.renvozo.library.media.camera.detector.face.camera.MTFaceCameraInitJob
import com.renvozo.mtlab.MTAiInterface.MTAiEngine
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFace
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult
import g.p.g.p.t.buffer.state.FrameContext
import g.p.g.p.t.buffer.state.FrameInfo2
import g.p.g.p.t.buffer.state.Framebuffer
import g.p.g.p.t.buffer.state.Texture
import graph.nodes.NodeServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The camera's AI engine component runs the face detector on a camera frame for the
 * ID-photo face check (FaceComponent) and hands the result back to it. The detection engine is
 * native: its stand-in answers with what the test hands in, and the SDK classes' native calls
 * (images, option handles) are left empty by instrumenting their packages.
 */
@RunWith(RobolectricTestRunner::class)
class AiDetectorJobsTest {

    private val faces = ArrayList<MTFaceResult?>()

    @After
    fun clearEngine() {
        MTAiEngine.setNextResult(null)
    }

    /** The camera's set-up: the off-GL engine without the GL-bound detectors, the face receiver. */
    private fun cameraSession(): Pair<AiEngineComponent, FaceComponent> {
        val primary = MTAiEngineManager.MTAiEngineConfig(2).setExcludeHeavy(true).setName("MTCameraHub-Cl").build()
        val ai = AiEngineComponent.Builder().setPrimaryEngine(primary).build()
        val face = FaceComponent(object : FaceComponent.FaceResultListener {
            override fun onFaceResult(result: MTFaceResult?) {
                faces.add(result)
            }
        })
        val builder = NodeServer.Builder()
        builder.nodes.addAll(listOf(ai, face))
        builder.build(1, "camera")
        return ai to face
    }

    /** A preview frame as the producer hands it over: RGBA bytes of a picture. */
    private fun frameOf(bitmap: Bitmap): FrameInfo2 {
        val bytes = ByteBuffer.allocate(bitmap.byteCount)
        bitmap.copyPixelsToBuffer(bytes)
        return FrameInfo2().apply {
            dataBuffer.data = bytes.array()
            dataBuffer.width = bitmap.width
            dataBuffer.height = bitmap.height
            dataBuffer.rowStride = bitmap.width * 4
        }
    }

    @Test
    fun aFaceFoundOnACameraFrameReachesTheFaceCheck() {
        val (ai, _) = cameraSession()
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 160, 140)) }
        val found = MTAiEngineResult().apply { faceResult = MTFaceResult().apply { this.faces = arrayOf(MTFace()) } }
        MTAiEngine.setNextResult(found)

        val state = ai.computeValue(frameOf(picture), HashMap()) as AiDetectionState

        // the face detector was registered with the options the face check asks for
        val detector = ai.getDetector("[MTHubAi]faceDetector") as FaceDetector
        val registered = detector.registeredOption as MTFaceOption
        assertEquals(12582931L, registered.option)
        assertEquals(9, registered.mode)
        assertEquals(5, registered.maxFaceNum)
        // the engine's answer is the frame's result, with the face detector marked as run
        assertSame(found, state.engineResult)
        assertEquals(true, state.getDetectionFlags()["[MTHubAi]faceDetector"])
        assertEquals(null, state.getDetectionFlags()["[MTHubAi]handDetector"])

        // on the render side the result is handed to the face check
        ai.onMessage(state, FrameContext())
        assertEquals(1, faces.size)
        assertSame(found.faceResult, faces[0])
    }

    @Test
    fun aFrameWithoutPixelsIsNotDetected() {
        val (ai, _) = cameraSession()
        MTAiEngine.setNextResult(MTAiEngineResult())

        assertNull(ai.computeValue(FrameInfo2(), HashMap()))
        // nothing was registered and nothing reached the face check
        val detector = ai.getDetector("[MTHubAi]faceDetector") as FaceDetector
        assertNull(detector.registeredOption)
        assertTrue(faces.isEmpty())
    }

    @Test
    fun aRenderFrameWithoutDetectionConfigDoesNotFail() {
        val (ai, _) = cameraSession()
        MTAiEngine.setNextResult(MTAiEngineResult())
        val frame = FrameContext().apply {
            buffer.data = ByteArray(64 * 48 * 4)
            buffer.width = 64
            buffer.height = 48
            buffer.rowStride = 64 * 4
            framebuffer = Framebuffer(1).apply { texture = Texture(2, 64, 48, 0) }
        }

        // a frame without a detection config is taken like one without results: no render-side
        // detector asks for it, so it ends with no result instead of failing
        assertNull(ai.process(frame))
    }

    @Test
    fun theInitJobsRegisterTheFaceModelsFromTheConfiguredFolders() {
        val app = RuntimeEnvironment.getApplication()
        val face = "[MTHubAi]faceDetector"
        val config = AIEngineInitConfig()
        config.configName = "/models"
        config.params[face] = "/models/face"
        config.typeMappings[face] = setOf(ModelType("MTAIENGINE_MODEL_FACE_FD", "/sdcard/fd/", "2"))
        // the host hands in the face options it wants at start
        config.modelConfigs = mapOf(face to object : FaceOptionCallback {
            override fun applyFaceOption(option: MTFaceOption) {
                option.option = MTFaceOption.MT_FACE_ENABLE_FACE or MTFaceOption.MT_FACE_ENABLE_AGE
            }
        })

        MTAiEngineCameraInitJob().doOnUIThread("main", app, config)
        MTFaceCameraInitJob().doOnBackgroundThread("main", app, null)

        val manager = MTAiEngineCoreCameraInstance.instance.engineManager
        val models = manager.getEngineHandle().getCurrentModelsName(null)
        // a model type's own folder wins over the detector's folder, which serves the other models
        assertEquals("/sdcard/fd/mtface_fd.bin", models["MTAIENGINE_MODEL_FACE_FD"])
        assertEquals("/models/face/mtface_gender.bin", models["MTAIENGINE_MODEL_FACE_GENDER"])
        // the face detector is registered with the host's options; the GL-bound ones are not on this engine
        val detector = manager.getDetector(face) as FaceDetector
        assertEquals(MTFaceOption.MT_FACE_ENABLE_FACE or MTFaceOption.MT_FACE_ENABLE_AGE, detector.registeredOption!!.option)
        assertNull(manager.getDetector("[MTHubAi]segmentDetector"))
    }

    @Test
    fun theModelThreadStartedAgainRightAfterAQuitKeepsRunningBeforeApi18() {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 17)
        val thread = AiHandlerThread("test")
        try {
            thread.start()
            // a task still runs on the old thread while it is quit and a new one is started
            val busy = CountDownLatch(1)
            thread.post { busy.await(5, TimeUnit.SECONDS) }
            val old = thread.thread
            thread.quit()
            thread.start()
            busy.countDown()
            old.join(5000)
            assertFalse(old.isAlive)
            // the new thread still takes work
            val ran = CountDownLatch(1)
            assertTrue(thread.post { ran.countDown() })
            assertTrue(ran.await(5, TimeUnit.SECONDS))
            thread.quit()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
