package app.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    public static Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    public static <T> String toJson(T obj) {
        return gson.toJson(obj);
    }
}
