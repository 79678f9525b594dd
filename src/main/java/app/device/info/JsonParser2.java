package app.device.info;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/** Gson for the SDK's beans, and org.json for free objects. */
public final class JsonParser2 {
    private static final Gson GSON = new Gson();

    private JsonParser2() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** The bean in json, or null when json is empty or malformed. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return json == null ? null : fromJson(json.toString(), type);
    }

    /** The object in json as key → text, or an empty map. */
    public static java.util.Map<String, String> parse(String json) {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }
}
