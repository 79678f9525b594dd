/*
 * Wraps one private SharedPreferences file opened through the application context, so the store
 * never holds on to an activity. Typed reads and writes go through GidKeys, which supply the key
 * name and its default. Every write is applied at once with its own edit.
 */
package analytics.location.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import storage.config.AnalyticsConfig;
import storage.prefs.GidKeys;

/**
 * The analytics SDK's own preferences: ids, cloud switches and counters under {@link GidKeys},
 * and free keys through {@link #getPreferences()} and {@link #getEditor()}.
 */
public class PreferenceStore {

    static final String FILE = "teemo_store";

    private final SharedPreferences preferences;
    private volatile boolean initialized;

    public PreferenceStore(AnalyticsConfig config) {
        this(config.getContext());
    }

    public PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Whether the store was loaded (the analytics context's init marks it). */
    public boolean isInitialized() {
        return initialized;
    }

    public void markInitialized() {
        // getAll blocks until the file is loaded from disk, so once initialized is set, later
        // reads do not wait on the load.
        preferences.getAll();
        initialized = true;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Editor getEditor() {
        return new Editor(preferences);
    }

    public String get(GidKeys<String> key) {
        return preferences.getString(key.key, key.defaultValue);
    }

    public PreferenceStore put(GidKeys<String> key, String value) {
        // apply updates memory at once and writes to disk in the background; the store is returned
        // so that calls can chain.
        preferences.edit().putString(key.key, value).apply();
        return this;
    }

    public String getString(GidKeys<String> key) {
        return get(key);
    }

    public PreferenceStore putString(GidKeys<String> key, String value) {
        return put(key, value);
    }

    /** Writes free keys, each at once. */
    public static final class Editor {
        private final SharedPreferences preferences;

        Editor(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public Editor put(String key, String value) {
            // Each put commits its own edit, so there is no batching and no separate commit step
            // to call.
            preferences.edit().putString(key, value).apply();
            return this;
        }

        public Editor putString(String key, String value) {
            return put(key, value);
        }
    }
}
