/*
 * Reads a string from the app's default shared preferences and returns defaultValue when the key
 * is absent.
 */
package app.image.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils2 {
    public static String getStringPreference(final Context context, String key, String defaultValue) {
        final SharedPreferences sgPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sgPref.getString(key, defaultValue);
    }
}
