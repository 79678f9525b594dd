/*
 * Receives a video-destroy event with its position and duration.
 */
package app.player.listener;

public interface VideoDestroyListener {
    void onVideoDestroy(long position, long duration);
}
