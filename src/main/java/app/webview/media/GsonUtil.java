/*
 * Wraps one lazily created, shared Gson instance for parsing JSON. fromJson3 lets parse errors
 * propagate, while fromJsonSafe and fromJsonType log them and return null.
 */
package app.webview.media;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Json转换类
 */
public class GsonUtil {

    public static volatile Gson gson = null;

    public static <T> T fromJson3(String source, Class<T> clazz) {
        return getGson().fromJson(source, clazz);
    }

    public static <T> T fromJsonSafe(String source, Class<T> clazz) {
        try {
            return getGson().fromJson(source, clazz);
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
            return null;
        }
    }

    public static <T> T fromJsonType(String source, Type typeOfT) {
        try {
            return getGson().fromJson(source, typeOfT);
        } catch (Exception e) {
            WebViewUtils.logError("CommonWebView", e.toString(), e);
            return null;
        }
    }

    public static Gson getGson() {
        initGson();
        return gson;
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * threads race on first use.
     */
    public static void initGson() {
        if (gson == null) {
            synchronized(GsonUtil.class) {
                if (gson == null) {
                    gson = new Gson();
                }
            }
        }

    }
}
