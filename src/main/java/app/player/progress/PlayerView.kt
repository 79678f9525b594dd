/*
 * Declares what a rendering view offers a player: it supplies a View, binds its Surface to an
 * MTMediaPlayer or SimpleExoPlayer, reacts to rotation and video size changes, and lets listeners
 * follow SurfaceTexture events.
 */
package app.player.progress

import android.view.View
import app.player.PlaybackItem
import app.player.listener.SurfaceTextureListener
import app.player.source.UrlDataSource
import com.google.android.exoplayer2.SimpleExoPlayer
import com.renvozo.mtplayer.MTMediaPlayer

/**
 * 播放器视图接口
 */
interface PlayerView {

    /**
     * The default body does nothing, so implementers need not override it.
     */
    fun bindMedia(source: UrlDataSource?) {

    }

    /**
     * Also empty by default, so overriding is optional.
     */
    fun bindController(controller: PlaybackItem) {

    }

    fun releasePlayer(player: MTMediaPlayer)

    /**
     * 将[Surface]绑定到[MTMediaPlayer]
     */
    fun attachPlayer(player: MTMediaPlayer)

    /**
     * 将[Surface]绑定到[SimpleExoPlayer]
     */
    fun attachExoPlayer(player: SimpleExoPlayer)

    fun getView(): View?

    /**
     * 是否拥有[SurfaceTexture]
     */
    fun hasSurface(): Boolean

    /**
     * 变更自动旋转角度时的实现逻辑
     */
    fun onDegreeChanged(degree: Int)

    /**
     * 变更视频尺寸时的实现逻辑
     */
    fun onVideoSizeChanged(videoWidth: Int, videoHeight: Int)

    /**
     * 开启或关闭屏幕常亮特性
     */
    fun setKeepScreenOn(keepScreenOn: Boolean)

    /**
     * 添加[SurfaceTexture]事件回调
     */
    fun addSurfaceCallback(callback: SurfaceTextureListener?)

    /**
     * 移除[SurfaceTexture]事件回调
     */
    fun removeSurfaceCallback(callback: SurfaceTextureListener?)

    /**
     * 重置（重新创建）[Surface]
     */
    fun resetSurface()
}
