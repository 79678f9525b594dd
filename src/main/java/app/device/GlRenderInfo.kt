/*
 * Queries the GPU's renderer, vendor and extension strings by making a 1x1 EGL surface current on
 * the calling thread and reading GL strings through it. The surface and the EGL factory are
 * released in the finally block even if a query throws. If no EGL context is current, all three
 * values stay empty.
 */
package app.device

import android.content.Context
import androidx.annotation.WorkerThread
import app.gl.config.EglFactory
import app.gl.config.SizedSurface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.opengles.GL10

class GlRenderInfo {

    constructor(mContext: Context) {
    }

    @WorkerThread
    fun getGlInfo(): Map<String, Any?> {

        var gl10: GL10? = null
        var renderer = ""
        var vendor = ""
        var extensions: List<String> = emptyList()

        var eglFactory = EglFactory.Builder().build()

        var surface = SizedSurface(eglFactory, 1, 1)

        try {
            surface.makeCurrent()
            gl10=currentGl()
            gl10?.let {
                renderer = it.glGetString(GL10.GL_RENDERER)
                vendor = it.glGetString(GL10.GL_VENDOR)
                // The extension string is split on runs of whitespace into separate names.
                extensions = it.glGetString(GL10.GL_EXTENSIONS).split("\\s+".toRegex())
            }
        } finally {
            surface.release()
            eglFactory.terminate()
        }

        val res = HashMap<String, Any?>()
        res["gl_renderer"] = renderer
        res["vendor"] = vendor
        res["extensions"] = extensions
        return res
    }

    private fun currentGl(): GL10? {
        return (javax.microedition.khronos.egl.EGLContext.getEGL() as EGL10).eglGetCurrentContext()?.let { context ->
            context.getGL() as GL10
        }
    }

}
