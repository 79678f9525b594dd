package app.camera.util2;

import java.util.List;

/**
 * Lookups in the camera's capability lists (flash, focus, white-balance modes). A null list
 * supports nothing.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static boolean contains(String value, List<String> values) {
        return values != null && values.contains(value);
    }
}
