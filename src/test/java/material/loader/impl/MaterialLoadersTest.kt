/*
 * Tests two loaders that queue material changes and hand them out as one result from load(), and a
 * RestoreBatchLoader that commits such a batch through an MTEEInterface. In both loaders load()
 * returns null until applyMaterial has set the loaded material. It also returns null again after
 * one handout, because the queue and the material are cleared. The commit test checks that the
 * subclass hooks run before and after applyConfig.
 */
package material.loader.impl

import app.ar.listener.ArDataListener
import app.camera.util2.CameraLog
import com.renvozo.mtee.MTEEInterface
import effect.params.MaterialConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Loading, batching and restoring effect materials: what the effect loaders hand to the renderer
 * on its next frame.
 */
@RunWith(RobolectricTestRunner::class)
class MaterialLoadersTest {

    /**
     * The listener ignores its three arguments; only its identity is compared in the results.
     */
    private val listener = ArDataListener { _, _, _ -> }

    /**
     * Builds a MaterialConfig holding one path under one key; for example, config(2,
     * "filter.plist") maps 2 to that path in configs.
     */
    private fun config(key: Int, path: String) = MaterialConfig().apply { putConfig(key, path) }

    @Test
    fun batchedRequestsGoOutTogetherOnceTheLoadedMaterialIsKnown() {
        val loader = BatchMaterialLoader()
        val filter = config(2, "filter.plist")
        val makeup = config(4, "makeup.plist")
        loader.addConfig(filter, listener)
        // A config queued with a null listener still appears in result.configs but adds nothing to
        // result.effects, which holds only listener.
        loader.addConfig(makeup, null)
        // Nothing goes out before the loaded material is set.
        assertNull(loader.load())

        val loaded = config(2, "filter.plist").apply { putConfig(4, "makeup.plist") }
        loader.applyMaterial(loaded)
        val result = loader.load()!!
        assertEquals(listOf(filter, makeup), result.configs)
        assertEquals(listOf(listener), result.effects)
        // main is a different object from the material given to applyMaterial, yet it carries the
        // same paths.
        assertNotSame(loaded, result.main)
        assertEquals("makeup.plist", result.main.configs[4])
        // Handed out once: the queue and the material are cleared.
        assertNull(loader.load())
    }

    @Test
    fun appliedResultsAreKeptForRestoreWithTheirOutcome() {
        val loader = MaterialAppliedResultSyncPath()
        // The first boolean of each record ends up in boolConfigs under its key: 2 maps to true
        // here and 4 to false below.
        loader.recordChange(2, "filter.plist", true, false, listener)
        loader.recordChange(4, "makeup.plist", false, true, listener)
        assertNull(loader.load())

        loader.applyMaterial(config(2, "filter.plist"))
        val result = loader.load()!!
        val applied = result.configs.single()
        assertEquals("filter.plist", applied.configs[2])
        assertTrue(applied.boolConfigs[2]!!)
        assertFalse(applied.boolConfigs[4]!!)
        assertEquals(listOf(listener), result.effects)
        // The last record decides whether the results came from a restore.
        assertTrue(result.replace!!)
        assertNull(loader.load())
    }

    @Test
    fun aCommitRunsTheLoadersOwnStepsAroundItWithLoggingOff() {
        CameraLog.setEnabled(false)
        val steps = mutableListOf<String>()
        val batch = BatchMaterialLoader()
        batch.addConfig(config(2, "filter.plist"), listener)
        batch.applyMaterial(config(2, "filter.plist"))
        // The anonymous subclass records its two hooks; the batch can already be handed out
        // because applyMaterial ran on it.
        val loader = object : RestoreBatchLoader("camera", false, batch, null, null) {
            override fun onBeforeApply() { steps += "before" }
            override fun onAfterApply() { steps += "after" }
        }
        // This MTEEInterface, built with 0L, only records applyConfig and reports success.
        loader.mteeInterface = object : MTEEInterface(0L) {
            override fun applyConfig(): Boolean { steps += "apply"; return true }
        }

        assertNotNull(loader.applyPendingConfig())
        assertEquals(listOf("before", "apply", "after"), steps)
    }
}
