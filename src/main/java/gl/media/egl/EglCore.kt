/*
 * Builder.build initialises the default EGL display, picks the first config with 8-bit RGBA
 * channels that can render OpenGL ES 2, and creates an ES 2 context that shares with no other.
 * Each failing step throws IllegalStateException through check. Window surfaces use the resulting
 * display, config and context. release unbinds and then tears these down.
 */
package gl.media.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay

/** An EGL 2 display, config and context, current on the thread that builds it. */
class EglCore private constructor(val display: EGLDisplay, val config: EGLConfig, val context: EGLContext) {

    class Builder {
        fun build(): EglCore {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            check(display != EGL14.EGL_NO_DISPLAY && EGL14.eglInitialize(display, version, 0, version, 1)) { "no EGL display" }
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val count = IntArray(1)
            // Asks for at most one config; count[0] stays 0 when no config matches the attributes.
            check(EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) { "no EGL config" }
            val context = EGL14.eglCreateContext(
                display, configs[0], EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
            )
            check(context != null && context != EGL14.EGL_NO_CONTEXT) { "no EGL context" }
            // configs[0] is non-null here because count[0] > 0 was checked.
            return EglCore(display, configs[0]!!, context)
        }
    }

    /** The last EGL error (EGL_SUCCESS when none), logged under [tag] by the caller. */
    fun checkError(tag: String): Int = EGL14.eglGetError()

    fun release() {
        // The context is unbound first because a context still current on a thread is not freed
        // when destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
    }
}
