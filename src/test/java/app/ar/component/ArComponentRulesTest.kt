package app.ar.component

import app.imageconfig.SizeValue
import app.imageconfig.StrategyConfig
import com.renvozo.mtee.query.MTEEDataRequire
import effect.params.EngineParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.app.config.ConfigEntry
import strategy.mtee.AbstractStrategy

/**
 * AI results to the AR engine: which detections a material makes the AR components ask
 * for, and whether detection may run on the GPU as the remote strategy settings say.
 */
@RunWith(RobolectricTestRunner::class)
class ArComponentRulesTest {

    private val faceBits = 4294967299L

    private fun runtime() = ComponentRuntime().apply { sourceData = EngineParams() }

    @Test
    fun faceDetectionRunsForTheFaceDataAndForReconstructionsBuiltOnFaces() {
        val face = FaceComponent().apply { setDataProvider(runtime()) }

        face.applyRequire(MTEEDataRequire())
        assertEquals(0L, face.requireFlags and faceBits)

        face.applyRequire(MTEEDataRequire().apply { requireFaceData = true })
        assertEquals(faceBits, face.requireFlags and faceBits)

        face.applyRequire(MTEEDataRequire().apply { requireFace3DReconstructorData = true })
        assertEquals(faceBits, face.requireFlags and faceBits)
    }

    @Test
    fun gpuDetectionFollowsTheRemoteStrategyAndDefaultsToOn() {
        fun gpuEnabled(entries: Map<String, String>): Boolean {
            val sizeValue = SizeValue()
            entries.forEach { (k, v) -> sizeValue.configMap[k] = ConfigEntry(v) }
            val builder = AbstractStrategy.Builder()
            builder.cameraId = "front"
            builder.strategyTag = "ee"
            val strategy = builder.setConfig(StrategyConfig().apply { setSizeValue(sizeValue) }).build()
            val runtime = runtime().apply {
                setDeviceInfo(strategy)
                setActive(true)
            }
            return runtime.isGpuDetectEnabled
        }

        assertTrue(gpuEnabled(emptyMap()))
        assertFalse(gpuEnabled(mapOf("gpu_front-ee" to "false")))
        // A setting for this camera under the default tag counts when the tag has none.
        assertFalse(gpuEnabled(mapOf("gpu_front-sDef" to "false")))
        assertTrue(gpuEnabled(mapOf("gpu_back-ee" to "false")))
    }
}
