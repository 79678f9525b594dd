package app.player;

/**
 * Handed in by the host: decides whether a stop only suspends the player (keeping its native
 * player) instead of releasing it.
 */
public interface SuspendChecker {
    boolean isSuspend();

    boolean checkSuspend(PlaybackItem item);

    void reset();
}
