/*
 * Wraps a VideoTextureView so an MTMediaPlayer or SimpleExoPlayer can render into it. A
 * SurfaceTextureListener installed at construction builds a Surface from each new SurfaceTexture
 * and relays texture events to registered listeners, any of which can keep the texture from being
 * destroyed. When the texture changes, the old Surface and SurfaceTexture are parked as deprecated
 * and released only after the next attach hands the new Surface to a player. Video size and
 * rotation are stored here and pushed to the view, with width and height swapped for odd multiples
 * of 90 degrees.
 */
package app.player.progress

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import app.log.ChaosLog
import app.player.PlaybackItem
import app.player.listener.SurfaceTextureListener
import app.player.source.UrlDataSource
import app.player.system.PlayerLog
import com.google.android.exoplayer2.SimpleExoPlayer
import com.renvozo.meipaimv.mediaplayer.view.VideoTextureView
import com.renvozo.mtplayer.MTMediaPlayer
import java.util.ArrayList
import java.util.Locale

open class TextureViewPlayer(context: Context, playerOrNull: VideoTextureView?) : PlayerView {
    /**
     * Either the view passed in or one created here; it is fixed for the object's lifetime.
     */
    val mTextureView: VideoTextureView

    /**
     * Unrotated video size as reported by the player; releasePlayer zeroes it. rotation holds
     * degrees and decides whether getRotatedWidth and getRotatedHeight swap sides.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var rotation = 0

    /**
     * The Surface handed to players; null until a texture is available and again after the texture
     * is destroyed.
     */
    var surface: Surface? = null
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * The Surface and texture replaced by a newer texture; kept until an attach call moves the
     * player onto the new Surface, then released.
     */
    private var deprecatedSurface: Surface? = null
    private var deprecatedSurfaceTexture: SurfaceTexture? = null

    /**
     * Listeners for texture events; null and duplicates are never added, and
     * removeInvalidCallbacks drops those that do not need the Surface kept.
     */
    private val mOnSurfaceValidCallbacks: ArrayList<SurfaceTextureListener> =
        ArrayList<SurfaceTextureListener>()

    init {
        if (playerOrNull == null) {
            this.mTextureView = VideoTextureView(context)
        } else {
            // A reused view has its previous listener cleared before setupTextureListener installs
            // this object's own.
            this.mTextureView = playerOrNull
            playerOrNull.setSurfaceTextureListener(null)
        }

        // Must run after mTextureView is assigned, because the listener is set on that view.
        this.setupTextureListener()
    }

    override fun getView(): View? = mTextureView

    override fun bindMedia(source: UrlDataSource?) {
        super.bindMedia(source)
    }

    override fun onDegreeChanged(degree: Int) {
        if (PlayerLog.isEnabled()) {
            val logInfo = String.format(
                Locale.getDefault(),
                "onVideoDegreeChanged is: %d ",
                degree
            )
            android.util.Log.i("VideoTextureView", logInfo)
        }
        this.setRotation(degree)
    }

    override fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int) {
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        // The size is stored even when a side is zero, but the view is only updated once both
        // sides are known.
        if (videoHeight == 0 || videoWidth == 0) {
            return
        }
        // Skips the update when the view already shows the rotated size; for example, a 1920x1080
        // video at 90 degrees is compared against 1080x1920.
        if (this.mTextureView.videoWidth == getRotatedWidth() &&
            this.mTextureView.videoHeight == getRotatedHeight()
        ) {
            return
        }
        if (PlayerLog.isEnabled()) {
            val logInfo = String.format(
                Locale.getDefault(),
                "video size is: %d x %d , has set : %d x %d",
                videoWidth, videoHeight,
                this.mTextureView.videoWidth, this.mTextureView.videoHeight
            )
            android.util.Log.i("VideoTextureView", logInfo)
        }
        updateTextureViewSize()
    }

    override fun hasSurface(): Boolean {
        return this.surfaceTexture != null
    }

    /**
     * Releases the current Surface and, when a texture is held, wraps that same texture in a new
     * Surface, so players must be attached again.
     */
    override fun resetSurface() {
        if (this.surface != null) {
            this.surface!!.release()
        }
        if (this.surfaceTexture != null) {
            this.surface = Surface(this.surfaceTexture!!)
        }
        PlayerLog.debug("resetSurface")
    }

    override fun removeSurfaceCallback(callback: SurfaceTextureListener?) {
        // Null is ignored, matching addSurfaceCallback.
        if (callback == null) return
        this.mOnSurfaceValidCallbacks.remove(callback)
    }


    override fun setKeepScreenOn(keepScreenOn: Boolean) {
        this.mTextureView.setKeepScreenOn(keepScreenOn)
    }

    override fun releasePlayer(player: MTMediaPlayer) {
        // The player is detached from the Surface before the view is released. The stored size is
        // then zeroed so the next onVideoSizeChanged is not compared against old values, and
        // callbacks that do not need the Surface kept are dropped.
        player.setSurface(null)

        this.mTextureView.release()


        this.videoWidth = 0
        this.videoHeight = 0

        removeInvalidCallbacks()
    }

    override fun bindController(controller: PlaybackItem) {
        super.bindController(controller)
    }

    override fun addSurfaceCallback(callback: SurfaceTextureListener?) {
        if (callback == null) return
        // Duplicates are skipped, so each listener is notified once per event.
        if (!this.mOnSurfaceValidCallbacks.contains(callback)) {

            this.mOnSurfaceValidCallbacks.add(callback)

            ChaosLog.logWithTag(
                TAG,
                "addOnSurfaceValidCallback---> " + this.mOnSurfaceValidCallbacks.size
                        + " "
            )

        }
    }

    override fun attachExoPlayer(player: SimpleExoPlayer) {
        // With no Surface yet, nothing is attached and any deprecated Surface stays parked until a
        // later call succeeds.
        if (surface == null) {
            return
        }

        player.setVideoSurface(this.surface)
        releaseDeprecatedSurface()
    }

    override fun attachPlayer(player: MTMediaPlayer) {
        PlayerLog.debug("MediaPlayerTextureView -> setSurface=" + this.surface)
        //与[TextureView]绑定
        if (surface == null) {
            return
        }
        player.setSurface(this.surface)

        // The old Surface is released only after the player renders to the new one.
        releaseDeprecatedSurface()
    }


    /**
     * 移除不再需要保留[Surface]的回调
     */
    open fun removeInvalidCallbacks() {
        var i = 0
        while (i < this.mOnSurfaceValidCallbacks.size) {
            val listener = this.mOnSurfaceValidCallbacks[i]

            if (!listener.shouldKeepSurface()) {
                this.mOnSurfaceValidCallbacks.removeAt(i)
                // Stepping back after removeAt keeps the index on the element that shifted into
                // the freed slot; removing index 1 of [a, b, c] moves c to index 1, and c is
                // checked next.
                i--
            }

            i++
        }
    }

    open fun getRotatedHeight(): Int {
        // rotation / 90 % 2 is nonzero for 90, 270 and -90 (270 / 90 = 3, 3 % 2 = 1), which swaps
        // the sides; 0 and 180 keep them. Integer division makes 45 count as 0.
        return if ((rotation / 90 % 2) != 0) videoWidth else videoHeight
    }

    open fun getRotatedWidth(): Int {
        return if ((rotation / 90 % 2) != 0) videoHeight else videoWidth
    }

    /**
     * Unlike onVideoSizeChanged, this pushes the size to the view even when it is zero or
     * unchanged.
     */
    open fun setRotation(rotation: Int) {
        this.rotation = rotation
        updateTextureViewSize()
    }


    private fun setupTextureListener() {
        this.mTextureView.setSurfaceTextureListener(object :
            TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                if (PlayerLog.isEnabled()) {
                    val logInfo = String.format(
                        Locale.getDefault(),
                        "onSurfaceTextureAvailable size: %d , %d",
                        width, height
                    )
                    Log.d(TAG, logInfo)
                }
                // Listeners receive the new texture before this object replaces its own Surface.
                for (index in mOnSurfaceValidCallbacks.indices) {
                    mOnSurfaceValidCallbacks[index].onSurfaceUpdated(surface)
                    PlayerLog.debug("MediaPlayerTextureView -> onSurfaceTextureWillAvailable")
                }

                // Prefers the texture the view reports and falls back to the callback argument.
                val useSurfaceTexture = mTextureView.surfaceTexture ?: surface
                // Only a different texture changes state: the current Surface and texture become
                // deprecated, to be released by the next attach call, and a new Surface wraps the
                // new texture.
                if (useSurfaceTexture != surfaceTexture) {

                    deprecatedSurface = this@TextureViewPlayer.surface
                    deprecatedSurfaceTexture = surfaceTexture

                    surfaceTexture = useSurfaceTexture
                    this@TextureViewPlayer.surface =
                        Surface(surfaceTexture)
                }

                // onSurfaceCreated fires after the Surface field is set, so listeners can attach a
                // player to it.
                for (index in mOnSurfaceValidCallbacks.indices) {
                    mOnSurfaceValidCallbacks[index].onSurfaceCreated()
                    PlayerLog.debug("MediaPlayerTextureView -> onSurfaceTextureAvailable")
                }

                // On API 22 and below, the view size is applied again each time a texture becomes
                // available.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    updateTextureViewSize()
                }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // If any listener returns false, the method returns false, so the view does not
                // release the texture and this object keeps its Surface.
                var shouldDestroy = true
                for (i in mOnSurfaceValidCallbacks.indices) {
                    // Guards against the list shrinking while listeners are being called, since
                    // the index range is computed once before the loop.
                    if (i < mOnSurfaceValidCallbacks.size) {
                        val callback = mOnSurfaceValidCallbacks[i]

                        if (!callback.onSurfaceTextureDestroyed(surface)) {
                            shouldDestroy = false
                        }
                    }
                }
                if (!shouldDestroy) {
                    return false
                }
                // The Surface is released only on KitKat or newer. The texture is left to the
                // view, which releases it itself when this method returns true.
                if (this@TextureViewPlayer.surface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this@TextureViewPlayer.surface!!.release()
                }
                //当系统对[TextureView]销毁后，需要置空
                surfaceTexture = null
                this@TextureViewPlayer.surface = null
                return true
            }


            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                if (PlayerLog.isEnabled()) {
                    val logInfo = String.format(
                        Locale.getDefault(),
                        "onSurfaceTextureSizeChanged size: %d , %d",
                        width, height
                    )
                    Log.d(TAG, logInfo)
                }
                // Size changes are only relayed to listeners; the player view size is not
                // recalculated here.
                for (index in mOnSurfaceValidCallbacks.indices) {
                    mOnSurfaceValidCallbacks[index]
                        .onSurfaceTextureSizeChanged(surface, width, height)
                }
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        })
    }

    /**
     * Releases and clears whatever the last texture change parked; it does nothing when nothing is
     * parked, so repeated attach calls release nothing twice.
     */
    private fun releaseDeprecatedSurface() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged(
                TAG,
                "releaseDeprecatedSurface " + deprecatedSurfaceTexture
            )
        }
        if (deprecatedSurface != null) {
            deprecatedSurface!!.release()
        }
        if (deprecatedSurfaceTexture != null) {
            deprecatedSurfaceTexture!!.release()
        }
        deprecatedSurface = null
        deprecatedSurfaceTexture = null
    }


    open fun updateTextureViewSize() {
        // Passes the rotated size together with the rotation, so the view receives sides already
        // swapped for 90 and 270 degrees.
        this.mTextureView.updateVideoShowSize(getRotatedWidth(), getRotatedHeight(), rotation)
    }

    companion object {
        private const val TAG = "TextureViewPlayer_d"
    }
}
