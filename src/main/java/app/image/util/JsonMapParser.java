/*
 * Turns a flat JSON object string into a map of key to string value, and returns null rather than
 * an empty map when there is nothing to hold.
 */
package app.image.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonMapParser {

    public static HashMap<String, String> parseJsonToMap(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || "{}".equals(jsonStr)) {
            return null;
        }
        HashMap<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values that are not strings come back as text, so nested objects and arrays are
                // kept as JSON strings.
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(key)) {
                    // The map is created only when the first non-empty key arrives, so an object
                    // with only empty keys also yields null.
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
