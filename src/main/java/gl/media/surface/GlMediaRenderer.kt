/*
 * Draws each frame of the engine's external OES texture onto one caller-supplied Surface, acting
 * as the engine's render callback on its GL thread. onGlInit wraps the Surface in an EGL window
 * surface. onDrawFrame draws the texture with the SurfaceTexture transform and swaps buffers.
 * onGlRelease frees both GL objects so a later onGlInit can rebuild them.
 */
package gl.media.surface

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import app.player.system.PlayerLog
import gl.media.egl.EglCore
import gl.media.egl.EglWindowSurface
import gl.media.egl.GlConstants
import gl.media.egl.TextureDrawer

class GlMediaRenderer(private val surface: Surface) : GlMediaSurfaceEngine.RenderCallback {
    private var initialized = false

    override fun canRender(): Boolean {
        if (windowSurface == null) return false
        // Validity is checked only until it first succeeds, then cached; onGlRelease clears the
        // cache so it is checked again.
        if (!initialized) {
            initialized = windowSurface!!.isValid()
        }
        return initialized
    }

    private var windowSurface: EglWindowSurface? = null
    private var textureDrawer: TextureDrawer? = null

    override fun onGlInit(eglCore: EglCore) {
        PlayerLog.debugTagged("GLMediaRenderer", "onGLInit ${Thread.currentThread()}")
        // A failed window-surface creation leaves windowSurface null, so canRender returns false
        // and nothing is drawn to this Surface.
        kotlin.runCatching {
            EglWindowSurface(eglCore, surface, false)
        }.onSuccess {
            windowSurface = it
        }
        PlayerLog.debugTagged(
            "GLMediaRenderer",
            "onGLInit success ${windowSurface} ${Thread.currentThread()}"
        )
    }

    override fun onDrawFrame(textureIds: IntArray, textureMatrix: FloatArray) {
        if (textureDrawer == null) {
            // Created lazily on the first draw, which runs on the render thread.
            textureDrawer = TextureDrawer(0)
        }
        val width = windowSurface?.width()
        val height = windowSurface?.height()
        width?.let {
            height?.let {
                GLES20.glViewport(0, 0, width, height)
            }
        }

        textureDrawer!!.draw(
            GlConstants.VERTEX_BUFFER,
            GlConstants.TEXTURE_COORD_BUFFER,
            textureIds,
            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
            0,
            GlConstants.MVP_MATRIX,
            textureMatrix
        )
        windowSurface?.swapBuffers()
    }

    override fun onGlRelease(eglCore: EglCore) {
        PlayerLog.debugTagged("GLMediaRenderer", "onGLRelease ${Thread.currentThread()}")
        textureDrawer?.release()
        windowSurface?.release()
        initialized = false
        windowSurface = null
        textureDrawer = null
    }

}
