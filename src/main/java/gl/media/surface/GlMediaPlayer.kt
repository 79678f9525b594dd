/*
 * Plays media into an off-screen SurfaceTexture and copies each decoded frame onto whatever
 * Surface the caller supplies, through a GlMediaSurfaceEngine render thread. The engine is created
 * in prepareAsync. Once the engine's SurfaceTexture exists, onSurfaceCreated wraps it in
 * textureSurface. That wrapper goes to the underlying player only after the caller has also
 * supplied a surface. The caller's surface itself never reaches the underlying player: it is
 * wrapped in a GlMediaRenderer and attached to the engine as the render callback. The released
 * flag, checked under the monitor on this, keeps late engine callbacks from touching the player
 * after release.
 */
package gl.media.surface

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import app.player.system.PlayerLog
import com.renvozo.mtplayer.MTMediaPlayer

class GlMediaPlayer : MTMediaPlayer(), GlMediaSurfaceEngine.SurfaceListener {

    private var engine: GlMediaSurfaceEngine? = null

    //player surface
    private var textureSurface: Surface? = null
    /**
     * True while textureSurface is set on the underlying player; it keeps attachSurface from
     * setting it twice and is cleared when the surface is detached.
     */
    private var surfaceAttached = false

    //external surface for user
    private var surface: Surface? = null

    private var released = false

    init {
        if (PlayerLog.isEnabled())
            PlayerLog.debugTagged("GLMediaPlayer", "player instance glMediaPlayer create $this")
    }

    override fun onSurfaceCreated(surfaceTexture: SurfaceTexture) {
        PlayerLog.debugTagged("GLMediaPlayer", "onMediaSurfaceCreated $released")
        // Runs on the engine's render thread, so the lock orders it against release(); after
        // release the SurfaceTexture is no longer wrapped.
        synchronized(this) {
            if (!released) {
                this.textureSurface = Surface(surfaceTexture)
                attachSurface()
            }
        }
    }

    override fun onSurfaceDestroyed(surfaceTexture: SurfaceTexture) {
        PlayerLog.debugTagged("GLMediaPlayer", "onMediaSurfaceDestroyed $released")
        setPlayerSurface(null)
        textureSurface?.release()
        textureSurface = null
    }

    override fun setDisplay(holder: SurfaceHolder?) {
        applySurface(holder?.surface)
    }

    override fun setSurface(surface: Surface?) {
        applySurface(surface)
    }

    private fun applySurface(surface: Surface?) {
        PlayerLog.debugTagged("GLMediaPlayer", "setSurface $surface")
        this.surface = surface
        if (surface != null) {
            attachSurface()
        }
        if (surface != null) {
            engine?.attachCallback(GlMediaRenderer(surface = surface))
        } else {
            engine?.attachCallback(null)
        }
    }

    private fun attachSurface() {
        if (surfaceAttached || textureSurface == null || surface == null) {
            PlayerLog.debugTagged(
                "GLMediaPlayer",
                "setSurfaceToPlayer but $surfaceAttached ${textureSurface == null} ${surface == null}"
            )
            return
        }
        setPlayerSurface(textureSurface)
    }

    private fun setPlayerSurface(surface: Surface?) {
        if (surface != null) {
            if (!surfaceAttached && !released) {
                synchronized(surface) {
                    if (!surfaceAttached && !released) {
                        super.setSurface(surface)
                    }
                    surfaceAttached = true
                }
            }
        } else {
            if (!released) {
                synchronized(this) {
                    if (!released) {
                        super.setSurface(surface)
                    }
                    surfaceAttached = false
                }
            }
        }
    }

    override fun prepareAsync() {
        super.prepareAsync()
        if (engine == null) {
            PlayerLog.debugTagged("GLMediaPlayer", "GLMediaSurfaceEngine init")
            engine = GlMediaSurfaceEngine(this@GlMediaPlayer)
            // Before the engine existed, the attachCallback call in applySurface did nothing, so a
            // surface set before prepareAsync is applied again here to give the new engine its
            // renderer.
            surface?.let { applySurface(it) }
        }
    }

    override fun release() {
        if (PlayerLog.isEnabled())
            PlayerLog.debugTagged("GLMediaPlayer", "player instance glMediaPlayer release $this")
        synchronized(this) {
            setPlayerSurface(null)
            super.release()
            released = true
        }
        engine?.release()
        engine = null
    }

}
