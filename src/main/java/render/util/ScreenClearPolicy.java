package render.util;

/**
 * Whether the preview window is cleared to its background colour for the first frames after a
 * reset (so a stale frame of the last session never shows). Clearing is always wanted here.
 */
public final class ScreenClearPolicy {

    private ScreenClearPolicy() {
    }

    public static boolean shouldClear() {
        return true;
    }
}
