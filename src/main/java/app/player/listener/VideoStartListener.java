/*
 * Receives video start, with first-time and ExoPlayer flags, and a ready-state change.
 */
package app.player.listener;

public interface VideoStartListener {
    void onVideoStart(boolean firstTime, boolean isExoPlayer);

    void onVideoReady(boolean ready);
}
