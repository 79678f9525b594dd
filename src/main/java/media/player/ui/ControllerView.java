/*
 * Contract for a playback control bar that shows and auto-hides controls, displays buffering and
 * progress, and reaches the player only through the nested PlayerControl interface.
 */
package media.player.ui;

import android.view.View;

public interface ControllerView {
    /**
     * 播放状态变化时更新控制栏：暂停时一直展示，播放时重新计时自动隐藏。
     */
    void setControllerShown(boolean shown);

    /**
     * 隐藏buffering的进度条
     */
    void hideBuffering();

    /**
     * 设置关联的播放器。
     */
    void setPlayer(PlayerControl player);

    /**
     * 更新buffering的进度
     */
    void setBufferPercent(int percent);

    /**
     * 当视频播放时，展示暂停按钮，否则展示播放按钮。
     */
    void setPlayPauseVisible(boolean playing);

    /**
     * 切换播放器的播放暂停状态。
     */
    void togglePlayPause();

    /**
     * 隐藏自身
     */
    void hide();

    /**
     * 设置播放进度条是否可用。
     */
    void setEnabled(boolean enabled);

    void setOnTouchListener(View.OnTouchListener externalTouchListener);

    /**
     * 展示控制栏，需先设置关联播放器。
     */
    void show();

    /**
     * Player operations the controller calls; positions and durations are treated as milliseconds,
     * matching how MediaController formats them.
     */
    interface PlayerControl {
        void start();

        boolean pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();
    }
}
