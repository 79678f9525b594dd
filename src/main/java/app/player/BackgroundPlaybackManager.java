package app.player;

import java.lang.ref.WeakReference;

/** The player last started from a stopped state, for the logs of a later stop. */
public final class BackgroundPlaybackManager {
    private static WeakReference<PlaybackItem> last = new WeakReference<>(null);

    private BackgroundPlaybackManager() {
    }

    public static void attach(PlaybackItem item) {
        last = new WeakReference<>(item);
    }

    public static String describe() {
        PlaybackItem item = last.get();
        return item == null ? "none" : item + " " + item.getStateName();
    }
}
