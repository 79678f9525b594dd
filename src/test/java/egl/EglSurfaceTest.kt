/*
 * Checks the EGL lifecycle under Robolectric: the built factory opens a display and a context, a
 * SizedSurface makes a 1x1 off-screen surface on that factory and makes it current, and release
 * followed by terminate leaves no surface and no display. A SizedSurface that already holds a
 * surface must refuse a second createSurface call with IllegalStateException.
 */
package egl

import android.opengl.EGL14
import app.gl.config.EglFactory
import app.gl.config.SizedSurface
import egl.surface.egl14.EglHelper14
import egl.surface.egl14.EglSurface14
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An EGL context with an off-screen surface is made current on the GL thread. */
@RunWith(RobolectricTestRunner::class)
class EglSurfaceTest {

    @Test
    fun anOffscreenSurfaceIsMadeCurrentAndReleased() {
        // The cast to EglHelper14 gives access to the display and the context holder; it throws
        // ClassCastException if the builder returns another helper type.
        val factory = EglFactory.Builder().build() as EglHelper14
        assertNotEquals(EGL14.EGL_NO_DISPLAY, factory.display)
        assertFalse(factory.contextHolder.isNoContext)

        val surface = SizedSurface(factory, 1, 1)
        assertFalse(surface.surface.isNoSurface)
        assertTrue(surface.makeCurrent())

        surface.release()
        assertTrue((surface.surface as EglSurface14).isNoSurface)
        factory.terminate()
        assertTrue(factory.display == EGL14.EGL_NO_DISPLAY)
    }

    @Test
    fun aSecondSurfaceOnTheSameHolderIsRefused() {
        val factory = EglFactory.Builder().build()
        val surface = SizedSurface(factory, 1, 1)
        // The test passes only when createSurface throws IllegalStateException; any other
        // exception escapes the catch, and no exception reaches the AssertionError.
        try {
            surface.createSurface(1, 1)
            throw AssertionError("a second surface was made")
        } catch (expected: IllegalStateException) {
        }
        surface.release()
        factory.terminate()
    }
}
