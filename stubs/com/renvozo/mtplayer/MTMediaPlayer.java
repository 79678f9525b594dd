// Stand-in for the maker's native media player (com.renvozo.mtplayer, a native engine that is not
// available): keeps the surface that a player view attaches and the options it is given.
package com.renvozo.mtplayer;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class MTMediaPlayer {
    private Surface surface;
    private final Map<String, String> options = new HashMap<>();
    private float skipModeRate = 1f;

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setSkipModeRate(float rate) {
        skipModeRate = rate;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }
}
