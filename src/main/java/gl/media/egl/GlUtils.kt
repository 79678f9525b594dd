package gl.media.egl

import android.opengl.GLES20

object GlUtils {
    /** Fills [ids] with new texture names. */
    @JvmStatic
    fun genTextures(ids: IntArray) {
        GLES20.glGenTextures(ids.size, ids, 0)
    }
}
