/*
 * Callback that receives the player once it is attached.
 */
package media.player.ui;

import com.renvozo.mtplayer.MTMediaPlayer;

public interface PlayerAttachListener {

    /**
     * 关联播放器时回调。
     */
    void onPlayerAttached(MTMediaPlayer player);
}
