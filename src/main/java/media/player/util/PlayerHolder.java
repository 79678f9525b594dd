/*
 * Static handoff slot for one player: takePlayer returns the held player and clears both fields,
 * but if a stored tag differs from the requested one it stops and releases the player and returns
 * null.
 */
package media.player.util;

import com.renvozo.mtplayer.MTMediaPlayer;

public class PlayerHolder {

    public static MTMediaPlayer player;
    public static String tag;

    public static MTMediaPlayer takePlayer(String tag) {
        if (PlayerHolder.tag != null && !PlayerHolder.tag.equals(tag)) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
        MTMediaPlayer tmp = PlayerHolder.player;
        PlayerHolder.player = null;
        PlayerHolder.tag = null;
        return tmp;
    }
}
