/*
 * Single callback that receives the player's playback-complete event, with no arguments.
 */
package app.player.listener;

public interface CompleteListener {
    /**
     * 播放器播放完成
     */
    void onComplete();
}
