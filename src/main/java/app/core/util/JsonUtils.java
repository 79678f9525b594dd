/*
 * Converts between JSON text and objects through one shared Gson instance, and compares two JSON
 * texts by structure.
 */
package app.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        // Null or empty text gives null without reaching Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    public static <T> String toJson(T obj) {
        return gson.toJson(obj);
    }

    /** Whether both texts parse to the same JSON (key order aside); unparsable text never matches. */
    public static boolean isSameJson(String a, String b) {
        if (a == null || b == null) {
            // Two nulls match; a single null never does.
            return a == b;
        }
        try {
            return com.google.gson.JsonParser.parseString(a).equals(com.google.gson.JsonParser.parseString(b));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
