/*
 * Receives seek events: whether a seek came from the user, and a target position.
 */
package app.player.listener;

public interface SeekListener {
    void onSeek(boolean fromUser);

    void seekTo(long position);
}
