package app.player;

/**
 * The player's state as bit flags: several hold at once (prepared and paused, playing and
 * buffering); 0 is stopped.
 */
public interface StateMachine {
    int getState();

    void setState(int state);

    void addFlag(int flag);

    void clearFlag(int flag);

    /** The start requested while the player could not start yet (0x400), or 0. */
    int getPendingState();

    String getStateName();

    boolean isStopped();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isComplete();

    boolean isBuffering();

    boolean isDestroying();

    boolean isSeekRequested();

    boolean isPauseRequested();
}
