/*
 * Turns an object into JSON with a fresh Gson. A String is returned unchanged rather than quoted,
 * and any serialization exception yields "" plus a warning log.
 */
package app.pay.errors;

import com.google.gson.Gson;

public class JsonUtils {

    public static String toJsonString(Object object) {
        String result;
        try {
            if (object instanceof String) {
                result = (String) object;
            } else {
                result = new Gson().toJson(object);
            }
        } catch (Exception e) {
            result = "";
            PayLog.logWarning(e.toString());
        }
        return result;
    }

}
