/*
 * Owns a dedicated render thread, an EGL core and a SurfaceTexture backed by one GL texture, and
 * forwards each frame the texture receives to a swappable RenderCallback. Construction posts EGL
 * and texture setup to the thread. The listener learns of the new SurfaceTexture through
 * onSurfaceCreated so it can feed frames into it. Frame notifications, callback switches and
 * teardown all run on the same handler, so GL state is touched from one thread. release posts
 * teardown, which frees the callback, the SurfaceTexture, its texture and the EGL core, and tells
 * the listener, before the thread stops.
 */
package gl.media.surface

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.GLES20
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.player.system.PlayerLog
import gl.media.egl.EglCore
import gl.media.egl.GlUtils

class GlMediaSurfaceEngine constructor(
    private val surfaceListener: SurfaceListener
) : SurfaceTexture.OnFrameAvailableListener {

    private val renderThread = HandlerThread("GLMediaSurfaceEngine-GLRender")
    private val handler: Handler
    private var eglCore: EglCore? = null
    private var textureIds: IntArray? = null
    /**
     * Set on the first frame and cleared only in release, so a newly attached callback draws
     * straight away instead of waiting for the next frame.
     */
    private var frameAvailable = false
    private var callback: RenderCallback? = null
    private var released = false

    @Volatile
    private var surfaceTexture: SurfaceTexture? = null
    private val transformMatrix = FloatArray(16)

    init {
        renderThread.start()
        handler = Handler(renderThread.looper)
        handler.post { initEglCore() }
    }

    @SuppressLint("MethodNameLowerCameCase")
    private fun initEglCore() {
        if (PlayerLog.isEnabled()) PlayerLog.debugTagged("GLMediaSurfaceEngine", "initializeEGLCore called")
        // The SurfaceTexture is created before eglCore is assigned; if either step throws, eglCore
        // stays null and attachCallback ignores every callback.
        val exception = kotlin.runCatching {
            val core = EglCore.Builder().build()
            createSurfaceTexture()
            core
        }.onSuccess { core ->
            eglCore = core
        }.exceptionOrNull()
        if (exception != null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged("GLMediaSurfaceEngine", "initializeEGLCore failed $exception")
            }
        }

    }

    private fun createSurfaceTexture() {
        GlUtils.genTextures(IntArray(1).also { textureIds = it })
        surfaceTexture = SurfaceTexture(textureIds!![0])
        // From Lollipop the listener is delivered on this handler's thread; on older versions
        // onFrameAvailable re-posts itself there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceTexture!!.setOnFrameAvailableListener(this@GlMediaSurfaceEngine, handler)
        } else {
            surfaceTexture!!.setOnFrameAvailableListener(this@GlMediaSurfaceEngine)
        }
        surfaceListener.onSurfaceCreated(surfaceTexture!!)

    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture) {
        if (Looper.myLooper() != handler.looper) {
            handler.post {
                onFrameAvailable(surfaceTexture)
            }
            return
        }
        frameAvailable = true
        if (!released) {
            handler.post {
                renderFrame()
            }
        }
    }

    private fun renderFrame() {
        if (textureIds == null || surfaceTexture == null || released) {
            return
        }
        if (callback == null || !callback!!.canRender()) {
            return
        }
        // updateTexImage latches the newest frame into the texture and can throw; on failure the
        // frame is skipped without drawing.
        try {
            surfaceTexture?.let {
                it.updateTexImage()
                it.getTransformMatrix(transformMatrix)
            }
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
            return
        }
        callback!!.onDrawFrame(textureIds!!, transformMatrix)
        // Only the first frames after a callback change are checked for EGL errors
        if (frameCount < 3) {
            frameCount++
            val error = eglCore!!.checkError("HandleOneFrame")
            // An EGL error among the first three frames releases and re-initialises the callback,
            // which rebuilds its window surface; attachCallback resets frameCount to 0.
            if (eglCore != null && error != EGL14.EGL_SUCCESS) {
                PlayerLog.debugTagged("GLMediaSurfaceEngine", "recreate window surface")
                callback?.onGlRelease(eglCore!!)
                callback?.onGlInit(eglCore!!)
            }
            PlayerLog.debugTagged(
                "GLMediaSurfaceEngine",
                "EGL Check Error $error $callback $frameCount"
            )
        }
    }

    private var frameCount = 0

    fun release() {
        if (released) return
        released = true
        // Teardown runs on the render thread, where the GL objects live; released is set first so
        // no new frame is rendered or callback accepted meanwhile.
        handler.post {
            if (eglCore != null) {
                callback?.onGlRelease(eglCore!!)
            }
            frameAvailable = false
            callback = null
            if (PlayerLog.isEnabled()) PlayerLog.debugTagged("GLMediaSurfaceEngine", "release called")
            surfaceTexture?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!it.isReleased) {
                        it.release()
                    }
                } else {
                    it.release()
                }
                GLES20.glDeleteTextures(1, textureIds, 0)
                surfaceListener.onSurfaceDestroyed(it)
            }
            eglCore?.release()
        }
        // quitSafely still delivers messages already queued, including the teardown just posted;
        // on older versions quit is itself posted behind it for the same ordering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            renderThread.quitSafely()
        } else {
            handler.post {
                renderThread.quit()
            }
        }
    }


    fun attachCallback(newCallback: RenderCallback?) {
        if (released) return
        handler.post {
            if (eglCore == null) {
                PlayerLog.debugTagged(
                    "GLMediaSurfaceEngine",
                    "surfaceCreated but eglCore not initialized. "
                )
                return@post
            }
            frameCount = 0
            // The old callback is released before the new one initialises, so only one holds GL
            // resources at a time; passing null just detaches.
            callback?.onGlRelease(eglCore!!)
            newCallback?.onGlInit(eglCore!!)
            callback = newCallback
            if (frameAvailable) {
                renderFrame()
            }
        }
    }

    interface SurfaceListener {
        fun onSurfaceCreated(surfaceTexture: SurfaceTexture)
        fun onSurfaceDestroyed(surfaceTexture: SurfaceTexture)
    }

    interface RenderCallback {
        fun canRender(): Boolean
        fun onGlInit(eglCore: EglCore)
        fun onDrawFrame(textureIds: IntArray, transformMatrix: FloatArray)
        fun onGlRelease(eglCore: EglCore)
    }
}
