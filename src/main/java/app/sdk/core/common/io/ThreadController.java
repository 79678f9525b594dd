package app.sdk.core.common.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Named preference tables of the account SDK (the server's init config, the carrier support
 * flags): each table is one SharedPreferences file of the application.
 */
public class ThreadController {

    private ThreadController() {
    }

    public static SharedPreferences getPreferences(String table) {
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    public static String getString(String table, String key, String defValue) {
        return getPreferences(table).getString(key, defValue);
    }

    /** The stored int, or 0 when the key is not set. */
    public static int getInt(String table, String key) {
        return getIntOrDefault(table, key, 0);
    }

    public static int getIntOrDefault(String table, String key, int defValue) {
        return getPreferences(table).getInt(key, defValue);
    }

    public static boolean getBoolean(String table, String key, boolean defValue) {
        return getPreferences(table).getBoolean(key, defValue);
    }

    public static void putString(String table, String key, String value) {
        getPreferences(table).edit().putString(key, value).apply();
    }
}
