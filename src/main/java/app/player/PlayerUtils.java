package app.player;

/** Player helpers of the wrapping player. */
public final class PlayerUtils {
    private PlayerUtils() {
    }

    /** Releases the native player of an item before it is stopped for a new source. */
    public static void release(PlaybackItem item) {
        if (item instanceof DefaultMediaPlayer) {
            ((DefaultMediaPlayer) item).resetPlayer(true);
        }
    }
}
