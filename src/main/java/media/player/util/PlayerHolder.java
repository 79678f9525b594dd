package media.player.util;

import media.player.ui.VideoPlayer;

public class PlayerHolder {

    public static VideoPlayer player;
    public static String tag;

    /**
     * This always clears both static fields, so the next call returns null until something stores
     * a player again.
     */
    public static VideoPlayer takePlayer(String tag) {
        // The player is stopped and released only when a different non-null tag is stored.
        if (PlayerHolder.tag != null && !PlayerHolder.tag.equals(tag)) {
            if (player != null) {
                player.stop();
                player.release();
            }
        }
        VideoPlayer tmp = PlayerHolder.player;
        PlayerHolder.player = null;
        PlayerHolder.tag = null;
        return tmp;
    }
}
