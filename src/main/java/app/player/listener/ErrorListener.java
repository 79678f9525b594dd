/*
 * Receives a playback error with the position and two integer codes, what and extra.
 */
package app.player.listener;

public interface ErrorListener {
    void onError(long position, int what, int extra);
}
