// Stand-in for the maker's native media player (com.renvozo.mtplayer, a native engine that is not
// available): keeps the surface that a player view attaches.
package com.renvozo.mtplayer;

import android.view.Surface;

public class MTMediaPlayer {
    private Surface surface;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }
}
