/*
 * Receives a video stop with position, duration and whether the user caused it.
 */
package app.player.listener;

public interface VideoStopListener {
    void onVideoStop(long position, long duration, boolean byUser);
}
