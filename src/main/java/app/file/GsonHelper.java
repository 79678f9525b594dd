/*
 * Thin wrappers around Gson that turn JSON text into objects, maps and lists, and objects into
 * JSON, building a new Gson for each call. fromJson2 and toJson3 catch errors and return null or
 * an empty string, while the map and list helpers let parse errors propagate.
 */
package app.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.log.Logger2;

import java.util.HashMap;
import java.util.List;

public class GsonHelper {


    public static <T> T fromJson2(String json, Class<T> classOfT) {
        try {
            return new Gson().fromJson(json, classOfT);
        } catch (Exception e) {
            Logger2.d("GsonHelper", e.toString());
        } catch (Throwable t) {
            // 其他错误同样返回 null
        }
        return null;
    }

    public static <K, V> HashMap fromJsonMap(String json) {
        HashMap<String, String> gsonToHashMap = new Gson().fromJson(json,
                new TypeToken<HashMap<K, V>>() {

                }.getType());
        return gsonToHashMap;
    }

    public static <T> List fromJsonList(String json) {
        List<T> gsonToArrayList = new Gson().fromJson(json,
                new TypeToken<List<T>>() {

                }.getType());
        return gsonToArrayList;
    }

    public static String toJson3(Object src) {
        try {
            if (src instanceof String) {
                // A String is returned unchanged rather than encoded as a quoted JSON string.
                return (String) src;
            }
            // HTML characters such as < and & are written as is, not as unicode escapes.
            return new GsonBuilder().disableHtmlEscaping().create().toJson(src);
        } catch (Exception e) {
            Logger2.d("GsonHelper", e.toString());
            return "";
        }
    }
}
