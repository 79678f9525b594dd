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

    /** The object in json, or null. */
    public static JSONObject parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
