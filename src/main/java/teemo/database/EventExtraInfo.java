/*
 * Holds short event attributes and turns them into a compact JSON string keyed by single letters.
 * The string is built lazily by getJson, or right away after readValues.
 */
package teemo.database;

import android.content.ContentValues;

import app.device.info.JsonBuilder;

import org.json.JSONObject;

public class EventExtraInfo {
    public String switchState;
    public String type;
    public String pageName;
    public String eventName;
    public String category;
    public String deviceInfo;
    public String source;
    /**
     * Cached JSON, rebuilt by getJson only when null or empty, so later field changes need an
     * explicit buildJson call.
     */
    public String json = null;

    public String getJson() {
        if (json == null || json.length() == 0) {
            buildJson();
        }
        return json;
    }

    public final void buildJson() {
        JsonBuilder.Builder json = JsonBuilder.create(new JSONObject());
        // Values that are null, empty or too long are omitted, not truncated. Limits: event and
        // page names up to 20, category below 20, device info and type up to 10, source up to 25;
        // switch state has no limit. Example: a 20-character category is dropped while a
        // 20-character page name is kept.
        if (switchState != null && switchState.length() > 0) {
            json.putString("cs", switchState);
        }
        if (eventName != null && eventName.length() > 0 && eventName.length() <= 20) {
            json.putString("n", eventName);
        }
        if (pageName != null && pageName.length() > 0 && pageName.length() <= 20) {
            json.putString("p", pageName);
        }
        if (category != null && category.length() > 0 && category.length() < 20) {
            json.putString("c", category);
        }
        if (deviceInfo != null && deviceInfo.length() > 0 && deviceInfo.length() <= 10) {
            json.putString("d", deviceInfo);
        }
        if (type != null && type.length() > 0 && type.length() <= 10) {
            json.putString("t", type);
        }
        if (source != null && source.length() > 0 && source.length() <= 25) {
            json.putString("s", source);
        }
        this.json = json.toString();
    }

    /**
     * Reads the same single-letter keys that buildJson writes. Absent keys leave the fields null,
     * then the cache is rebuilt.
     */
    public void readValues(ContentValues values) {
        switchState = values.getAsString("cs");
        eventName = values.getAsString("n");
        pageName = values.getAsString("p");
        category = values.getAsString("c");
        deviceInfo = values.getAsString("d");
        type = values.getAsString("t");
        source = values.getAsString("s");
        buildJson();
    }
}
