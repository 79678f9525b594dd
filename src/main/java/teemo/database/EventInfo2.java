package teemo.database;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * The geolocation info that the app last handed to the event provider; each event stored after
 * it carries its JSON.
 */
public class EventInfo2 {
    private volatile String json;

    /** Keeps the values (e.g. longitude, latitude) as one JSON object; null clears them. */
    public synchronized void readValues(ContentValues values) {
        if (values == null || values.size() == 0) {
            json = null;
            return;
        }
        JSONObject object = new JSONObject();
        try {
            for (String key : values.keySet()) {
                object.put(key, values.get(key));
            }
        } catch (Exception ignored) {
        }
        json = object.toString();
    }

    /** "" until the app hands in a location (the column takes no null). */
    public String getJson() {
        return json == null ? "" : json;
    }
}
