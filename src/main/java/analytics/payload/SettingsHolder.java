/*
 * Thin wrapper that builds a PreferencesStore from the upload config and forwards long and string
 * lookups, with the caller's default, to it.
 */
package analytics.payload;

public class SettingsHolder {
    public PreferencesStore store;

    public SettingsHolder(UploadConfig config) {
        store = new PreferencesStore(config);
    }

    public long getLong(String key, long defValue) {
        return store.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return store.getString(key, defValue);
    }
}
