/*
 * Reads and writes one boolean in an app-private SharedPreferences file, with no caching here.
 */
package app.camera.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the render feature switch that FeatureFlags caches; on by default.
 */
public final class FeatureFlagStore {

    public static final String PREFS = "render_feature_flags";
    public static final String KEY = "feature_enabled";

    private FeatureFlagStore() {
    }

    public static boolean load(Context context) {
        return prefs(context).getBoolean(KEY, true);
    }

    public static void save(Context context, boolean enabled) {
        // apply updates the in-memory value at once and writes the file later, so a load right
        // after a save already sees the new value.
        prefs(context).edit().putBoolean(KEY, enabled).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
