/*
 * Reads playback statistics from a bound MTMediaPlayer by numeric config key. Each getter returns
 * zero when no player is bound.
 */
package media.player;

import com.renvozo.mtplayer.MTMediaPlayer;

public class PlayerConfig {

    public float getAudioLevel() {
        // The player is read at call time, so after unbind every getter returns 0 instead of
        // failing.
        if (player != null)
            return player.getConfigFloat(10003, 0.0f);

        return 0.0f;
    }


    public long getCacheSize() {
        if (player != null)
            return player.getConfig(20007, 0L);

        return 0;
    }

    public float getBitrate() {
        if (player != null)
            return player.getConfigFloat(10004, 0.0f);

        return 0.0f;
    }


    public float getFrameRate() {
        if (player != null)
            return player.getConfigFloat(10001, 0.0f);

        return 0.0f;
    }

    public float getDownloadSpeed() {
        if (player != null)
            return player.getConfigFloat(10002, 0.0f);

        return 0.0f;
    }

    public MTMediaPlayer player;

    public void bind(MTMediaPlayer player) {
        this.player = player;
    }

    public void unbind() {
        this.player = null;
    }

}
