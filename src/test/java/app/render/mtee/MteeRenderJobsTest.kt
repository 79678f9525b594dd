package app.render.mtee

import org.robolectric.RuntimeEnvironment
import android.graphics.Rect
import android.view.MotionEvent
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.renvozo.core.MTRtEffectConfigJNI
import com.renvozo.mtee.MTEEGlobalSetting
import com.renvozo.mtee.MTEEInterface

/**
 * The effect hub that the camera makes (MTEERenderFactory -> MteeRender), before
 * GL init: beauty through the beauty facade, and touches shared between text layers and engine.
 */
@RunWith(RobolectricTestRunner::class)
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

    /** The render hub as the camera hub makes it, before GL init. */
    private fun newHub(queue: Queue): MteeRender {
        // The camera's init hands the SDK its context.
        AppState.getInstance().context = RuntimeEnvironment.getApplication()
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
        return hub
    }

    /**
     * Beauty on the preview: the beauty facade drives the effect hub through its quick
     * controller; a material asked for before the engine is up waits in the hub for GL init.
     */
    @Test
    fun beautyMaterialBeforeTheEngineIsUpWaitsForGlInit() {
        val queue = Queue()
        val hub = newHub(queue)

        val processor = EffectProcessor(RuntimeEnvironment.getApplication())
        processor.start(hub.controller)
        assertTrue(hub.controller is OptQuickController)
        assertEquals(7, hub.engineParams.faceMode)

        processor.applyCustomConfig("beauty/face.plist")
        queue.queued.toList().forEach { it.execute() }

        assertEquals(listOf("AR-Loader-PList"), hub.pendingTasks.map { it.taskName })
        assertTrue(!hub.isReady)
    }

    /** The effect engine's touch entry, recording the actions it gets. */
    private class Engine : MTEEInterface(0) {
        val actions = mutableListOf<Int>()
        override fun onTouchEvent(action: Int, x: Float, y: Float, pointerId: Int, timestamp: Long) {
            actions.add(action)
        }
    }

    private fun drag(hub: MteeRender, vararg moves: Pair<Int, Float>) {
        for ((action, x) in moves) {
            val event = MotionEvent.obtain(0L, 10L, action, x, 400f, 0)
            hub.touchObserver.onTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * Text and sticker layers: a drag on the preview goes to the engine as down, move,
     * up; while the layer model holds text, the text layer takes the drag and the engine's share
     * waits for the next frame's flush; the hub's reset drops what waits.
     */
    @Test
    fun touchesGoToTheTextLayerFirstWhileItHoldsText() {
        val hub = newHub(Queue())
        val engine = Engine()
        // GL init hands the observer the engine; the preview view sets the bounds.
        hub.touchObserver.setEffectInterface(engine)
        hub.updateViewBounds(Rect(0, 0, 600, 800), Rect(0, 0, 600, 800))
        val gesture = arrayOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 320f, MotionEvent.ACTION_UP to 330f)

        drag(hub, *gesture)
        assertEquals(listOf(0, 2, 1), engine.actions)

        engine.actions.clear()
        hub.textComponent.getModel().setDirty(true)
        drag(hub, *gesture)
        assertEquals(emptyList<Int>(), engine.actions)
        assertTrue(hub.textComponent.touchEnded)
        assertEquals(330f / 600f, hub.textComponent.touchX, 0.001f)
        hub.touchObserver.flushTouchEvents(true)
        assertEquals(listOf(0, 2, 1), engine.actions)

        engine.actions.clear()
        drag(hub, *gesture)
        hub.reset()
        hub.touchObserver.flushTouchEvents(true)
        assertEquals(emptyList<Int>(), engine.actions)
    }
}
