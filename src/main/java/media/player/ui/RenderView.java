/*
 * Contract for a video rendering surface: it takes a player, video size, sample aspect ratio and
 * rotation plus surface and window sizes, applies a layout mode, and can be checked with isValid
 * and freed with release.
 */
package media.player.ui;

import media.player.PlayerControl;

public interface RenderView {

    /*
    * 设置显示裁剪模式。
    */
    void setLayoutMode(int layout);

    boolean isValid();

    void release();

    /**
     * 设置关联播放器。
     */
    void setPlayer(PlayerControl player);


    /**
     * 获取当前surface类型。
     */
    int getRenderViewType();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(final int videoSarNum, final int videoSarDen);

    void setVideoRotation(int videoRotate);

    void setSurfaceSize(int width, int height);

    void setWindowSize(int width, int height);

    /**
     * 设置screen是否一直显示，不允许息屏。
     */
    public void setKeepScreenOn(boolean b);
}
