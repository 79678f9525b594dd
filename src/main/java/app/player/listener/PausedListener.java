/*
 * Receives a no-argument event when the player pauses.
 */
package app.player.listener;

public interface PausedListener {
    void onPaused();
}
