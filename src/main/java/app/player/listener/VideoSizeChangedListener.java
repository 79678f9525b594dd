/*
 * Receives the new video width and height when the size changes.
 */
package app.player.listener;

public interface VideoSizeChangedListener {
    void onVideoSizeChanged(int videoWidth, int videoHeight);
}
