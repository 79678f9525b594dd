/*
 * Wraps an EGL window surface around an Android Surface and makes it current as soon as it is
 * built. Size queries and buffer swaps go through core's display. release destroys the EGL
 * surface, and also the Surface when releaseSurface is true.
 */
package gl.media.egl

import android.opengl.EGL14
import android.opengl.EGLSurface
import android.view.Surface

/** A window surface of [core] on [surface], made current when created. */
class EglWindowSurface(private val core: EglCore, private val surface: Surface, private val releaseSurface: Boolean) {
    /**
     * Because the surface is made current during construction, GL calls that follow draw into it.
     */
    private var eglSurface: EGLSurface? = EGL14.eglCreateWindowSurface(
        core.display, core.config, surface, intArrayOf(EGL14.EGL_NONE), 0
    ).also { EGL14.eglMakeCurrent(core.display, it, it, core.context) }

    /**
     * Returns false after release or once the underlying Surface has gone.
     */
    fun isValid(): Boolean = eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE && surface.isValid

    fun width(): Int = query(EGL14.EGL_WIDTH)

    fun height(): Int = query(EGL14.EGL_HEIGHT)

    private fun query(what: Int): Int {
        val value = IntArray(1)
        // If the query fails, value[0] stays 0.
        EGL14.eglQuerySurface(core.display, eglSurface, what, value, 0)
        return value[0]
    }

    fun swapBuffers(): Boolean = EGL14.eglSwapBuffers(core.display, eglSurface)

    fun release() {
        eglSurface?.let { EGL14.eglDestroySurface(core.display, it) }
        eglSurface = null
        // releaseSurface hands ownership of surface to this object.
        if (releaseSurface) surface.release()
    }
}
