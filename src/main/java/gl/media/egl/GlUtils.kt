package gl.media.egl

import android.opengl.EGL14
import android.opengl.GLES20

object GlUtils {
    /** Fills [ids] with new texture names. */
    @JvmStatic
    fun genTextures(ids: IntArray) {
        GLES20.glGenTextures(ids.size, ids, 0)
    }

    /** True when this thread has a current EGL context. */
    @JvmStatic
    fun hasGlContext(): Boolean = EGL14.eglGetCurrentContext() != EGL14.EGL_NO_CONTEXT
}
