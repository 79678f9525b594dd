package app.startup

import android.opengl.EGL14
import android.os.Looper
import app.runtime.task.Task
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Shared EGL context and GL threads: the app's GL engine holder starts the engine threads
 * with a shared EGL context, and a task handed to the resource GL thread runs there with a context
 * current; the holder keeps that one engine.
 */
@RunWith(RobolectricTestRunner::class)
class GlEngineHolderTest {

    @After
    fun quit() {
        GlEngineHolder.getEngine()?.destroyEngines()
    }

    @Test
    fun aTaskRunsOnTheResourceGlThreadWithAContextCurrent() {
        val engine = GlEngineHolder.getEngine()!!
        assertTrue(engine.isResourceEnabled)
        val resource = engine.defaultEngine
        val deadline = System.currentTimeMillis() + 30_000
        while (!resource.isStarted && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }

        val done = CountDownLatch(1)
        var thread: Thread? = null
        var onResource = false
        var context = EGL14.EGL_NO_CONTEXT
        GlEngineHolder.runOnResourceGlThread(object : Task("job34") {
            override fun execute() {
                thread = Thread.currentThread()
                onResource = resource.isCurrentThread
                context = EGL14.eglGetCurrentContext()
                done.countDown()
            }
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))

        assertNotSame(Looper.getMainLooper().thread, thread)
        assertTrue(onResource)
        assertNotEquals(EGL14.EGL_NO_CONTEXT, context)
        assertEquals(engine, GlEngineHolder.getEngine())
    }
}
