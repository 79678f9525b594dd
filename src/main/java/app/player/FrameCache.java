/*
 * Keeps the set of native players between onPrepare and onStop, ignoring null.
 */
package app.player;

import com.renvozo.mtplayer.MTMediaPlayer;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The native players that hold decoded frames: from prepare to stop.
 */
public final class FrameCache {
    /**
     * Weak keys let a player that is dropped without onStop leave the map. The synchronized
     * wrapper makes each put and remove exclusive across threads.
     */
    private static final Map<MTMediaPlayer, Boolean> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());

    private FrameCache() {
    }

    public static void onPrepare(MTMediaPlayer player) {
        if (player != null) {
            PLAYERS.put(player, Boolean.TRUE);
        }
    }

    public static void onStop(MTMediaPlayer player) {
        if (player != null) {
            PLAYERS.remove(player);
        }
    }
}
