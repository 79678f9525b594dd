package app.eva.channel;

import android.util.Xml;

import androidx.annotation.NonNull;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads the channel's appconfig.xml into the config map. An element with a name attribute gives
 * the entry name -> text; an element with a key attribute inside a named group gives
 * key(group, key) -> text, the form EvaInfoMap.getValue looks up.
 */
final class TimeUtil {

    private TimeUtil() {
    }

    @NonNull
    static String key(@NonNull String name, @NonNull String key) {
        return name + "/" + key;
    }

    static void readXml(@NonNull InputStream is, @NonNull Map<String, Object> config) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        String group = null;
        boolean pending = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = pending ? parser.getEventType() : parser.next()) {
            pending = false;
            if (event != XmlPullParser.START_TAG) continue;
            String name = parser.getAttributeValue(null, "name");
            String key = parser.getAttributeValue(null, "key");
            if (key != null && group != null) {
                config.put(key(group, key), parser.nextText().trim());
            } else if (name != null) {
                group = name;
                int next = parser.next();
                if (next == XmlPullParser.TEXT) {
                    String text = parser.getText().trim();
                    if (!text.isEmpty()) config.put(name, text);
                }
                pending = next == XmlPullParser.START_TAG;
            }
        }
    }
}
