package app.player;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The wrapping players registered by the screens that play them. */
public final class PayResultTracker {
    private static final Set<PlaybackItem> ITEMS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private PayResultTracker() {
    }

    public static void track(PlaybackItem item) {
        ITEMS.add(item);
    }
}
