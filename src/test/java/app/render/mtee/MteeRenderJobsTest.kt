package app.render.mtee

import org.robolectric.RuntimeEnvironment
import app.effect.EffectProcessor
import app.runtime.task.Task
import app.sdk.camera.kit.core.effect.engine.context.MaterialTaskQueue
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment
import app.state.AppState
import com.renvozo.library.media.camera.render.ee.MTEERenderFactory
import effect.params.EngineParamsFactory
import media.egl.queue.EngineListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.renvozo.core.MTRtEffectConfigJNI
import com.renvozo.mtee.MTEEGlobalSetting

/**
 * Job 28 (beauty on the preview): the beauty facade drives the effect hub through its quick
 * controller; a material asked for before the engine is up waits in the hub for GL init.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.renvozo.mtee", "com.renvozo.core"], shadows = [MteeRenderJobsTest.NoEffectLibrary::class, MteeRenderJobsTest.NoEngineLibrary::class])
class MteeRenderJobsTest {

    @Implements(MTEEGlobalSetting::class)
    class NoEngineLibrary {
        companion object {
            @JvmStatic
            @Implementation
            fun tryLoadLibrary() {
            }
        }
    }

    /** The effect engine's native libraries are not in the host: their loaders are skipped. */
    @Implements(MTRtEffectConfigJNI::class)
    class NoEffectLibrary {
        companion object {
            @JvmStatic
            @Implementation
            fun __staticInitializer__() {
            }
        }
    }

    /** The render engine's task queue, run by hand. */
    private class Queue : MaterialTaskQueue {
        val submitted = mutableListOf<Task>()
        val queued = mutableListOf<Task>()
        override fun isAvailable() = true
        override fun isRunning() = true
        override fun addEngineListener(listener: EngineListener) {}
        override fun removeEngineListener(listener: EngineListener) {}
        override fun submitTask(task: Task) = submitted.add(task)
        override fun enqueueTask(task: Task) = queued.add(task)
    }

    @Test
    fun beautyMaterialBeforeTheEngineIsUpWaitsForGlInit() {
        // The camera's init hands the SDK its context.
        AppState.getInstance().context = RuntimeEnvironment.getApplication()
        val queue = Queue()
        val factory = MTEERenderFactory().apply {
            setContext(RuntimeEnvironment.getApplication())
            setRenderEglContext(queue)
            setSharedEERenderInfo(MaterialEnvironment())
            setControllerMap(HashMap())
            setHubTag("camera")
        }
        val hub = factory.create() as MteeRender
        hub.setEngineParams(EngineParamsFactory.forScene("camera"))
        // The camera hub activates the render hub when it takes the engine.
        hub.cameraHandler.onEventBegin("active", 1)

        val processor = EffectProcessor(RuntimeEnvironment.getApplication())
        processor.start(hub.controller)
        assertTrue(hub.controller is OptQuickController)
        assertEquals(7, hub.engineParams.faceMode)

        processor.applyCustomConfig("beauty/face.plist")
        queue.queued.toList().forEach { it.execute() }

        assertEquals(listOf("AR-Loader-PList"), hub.pendingTasks.map { it.taskName })
        assertTrue(!hub.isReady)
    }
}
