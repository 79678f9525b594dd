/*
 * Reads and writes boolean flags in named shared preference files opened from the application
 * context. The boolean helpers open those files in private mode (0).
 */
package app.prefs;

import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

public class PrefsUtil {
    public static SharedPreferences getPrefs(String name) {
        return openPrefs(name, 0);
    }

    public static SharedPreferences openPrefs(String name, int mode) {
        return BaseApplication.getBaseApplication().getApplicationContext().getSharedPreferences(name, mode);
    }

    public static boolean getBoolean2(String name, String key, boolean defValue) {
        SharedPreferences prefs = getPrefs(name);
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean2(String name, String key, boolean val) {
        SharedPreferences prefs = getPrefs(name);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // failed write is not reported to the caller.
        prefs.edit().putBoolean(key, val).apply();
    }
}
