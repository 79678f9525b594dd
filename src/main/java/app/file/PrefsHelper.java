/*
 * Reads and writes typed values in one private shared-preferences file through a lazily created
 * singleton. getInstance must run before get or put, because both use the static preferences field
 * it fills. The Context from the first call decides the preferences object used after that.
 */
package app.file;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static PrefsHelper instance;
    public static SharedPreferences preferences;

    public static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences("app_cia", Context.MODE_PRIVATE);
        }
        return instance;
    }


    public Object get(String key, Object defaultObject) {
        // The type of the default selects the typed getter, so a Long default reads a long. Any
        // other default type, or null, returns null without reading.
        if (defaultObject instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return preferences.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof String) {
            return preferences.getString(key, (String) defaultObject);
        } else {
            return null;
        }
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Values of other types, or null, are skipped, but apply still runs on the empty edit.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        // apply updates the in-memory values at once, so get sees them immediately, and writes to
        // disk in the background.
        editor.apply();
    }

}
