package app.detector.base

import app.detect.face.FaceDetector
import com.renvozo.library.media.camera.detector.core.MTAiEngineManager
import com.renvozo.mtlab.MTAiInterface.MTAiEngine
import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineFrame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of registering a detector with the engine: a changed option is
 * registered once, a zero option keeps the detector out of the run, and on an engine in sync mode
 * a registration queued on the AI thread is done before the next detection.
 */
@RunWith(RobolectricTestRunner::class)
class DetectorRegistrationTest {

    private val face = "[MTHubAi]faceDetector"
    private var manager: MTAiEngineManager? = null

    @After
    fun release() {
        MTAiEngine.setNextResult(null)
        manager?.release()
    }

    private fun option(flags: Long) = MTFaceOption().apply { option = flags }

    @Test
    fun aChangedOptionIsRegisteredOnceAndAZeroOptionStaysOutOfTheRun() {
        val engine = MTAiEngineManager.MTAiEngineConfig(2).setName("rules").build().also { manager = it }
        val detector = engine.getDetector(face) as FaceDetector

        assertTrue(engine.applyOption(face, option(MTFaceOption.MT_FACE_ENABLE_FACE)))
        assertTrue(detector.enabled)
        // the same flags again: nothing to register
        assertFalse(engine.applyOption(face, option(MTFaceOption.MT_FACE_ENABLE_FACE)))
        // no detector under that tag
        assertFalse(engine.applyOption("[MTHubAi]noDetector", option(1)))

        // flags cleared: registered, but the detector is off and the engine is not run
        assertTrue(engine.applyOption(face, option(0)))
        assertFalse(detector.enabled)
        MTAiEngine.setNextResult(MTAiEngineResult())
        assertNull(engine.runDetect(MTAiEngineFrame(), false))
    }

    @Test
    fun inSyncModeADetectionWaitsForTheQueuedRegistration() {
        // not shared between threads: registration goes to the AI thread
        val engine = MTAiEngineManager.MTAiEngineConfig(0).setShared(false).setName("sync").build().also { manager = it }
        val detector = engine.getDetector(face) as FaceDetector

        assertTrue(engine.applyOption(face, option(MTFaceOption.MT_FACE_ENABLE_FACE)))
        val answer = MTAiEngineResult()
        MTAiEngine.setNextResult(answer)

        assertSame(answer, engine.runDetect(MTAiEngineFrame(), false))
        assertTrue(detector.enabled)
        assertEquals(MTFaceOption.MT_FACE_ENABLE_FACE, detector.registeredOption!!.option)
    }
}
