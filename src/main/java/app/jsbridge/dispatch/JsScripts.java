/*
 * Builds JavaScript strings that call the page's MPJs bridge: javascript: urls for postMessage and
 * dispatchEvent, plus a plain expression that reads Open Graph meta tags. The three postMessage
 * builders differ in how params are encoded: typed into one JSON object with the handler, nested
 * as strings under data, or pasted in raw. The handler code is always JSON-encoded, so it arrives
 * quoted and escaped.
 */
package app.jsbridge.dispatch;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.share.TokenStore;
import app.image.util.DeviceUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsScripts {

    /**
     * 构建：MPJs.postMessage，handler 与 params 一并放入 JSON 对象
     */
    public static String buildPostMessage(String handlerCode,
                                          @Nullable HashMap<String, Object> params) {
        // Null params produce "javascript:MPJs.postMessage({"handler":...});", the handler alone.
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.postMessage(");
        JsonObject obj = new JsonObject();
        // Added first and JsonObject keeps insertion order, so handler leads the output; a params
        // key named handler replaces it.
        obj.addProperty("handler", handlerCode);
        if (params != null) {
            Set<Map.Entry<String, Object>> entrySet = params.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                Object value = entry.getValue();
                // Primitives keep their JSON type, so status 3 is written as 3, not "3".
                if (value instanceof Number) {
                    obj.addProperty(entry.getKey(), (Number) value);
                } else if (value instanceof Boolean) {
                    obj.addProperty(entry.getKey(), (Boolean) value);
                } else if (value instanceof String) {
                    obj.addProperty(entry.getKey(), (String) value);
                } else if (value instanceof Character) {
                    obj.addProperty(entry.getKey(), (Character) value);
                } else {
                    // Other objects go through Gson and back into a JsonElement, so maps and lists
                    // nest as JSON, and a null value becomes JSON null.
                    obj.add(entry.getKey(), new JsonParser().parse(new Gson().toJson(value)));
                }
            }
        }
        builder.append(obj.toString());
        builder.append(");");
        return builder.toString();
    }


    /**
     * 构建：MPJs.postMessage，params 放在 data 字段中
     */
    public static String buildPostMessageWithData(String handlerCode,
                                                  @Nullable HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.postMessage({");
        // Null params write no data key at all, an empty map gives data:{}, and {a:"1"} gives
        // javascript:MPJs.postMessage({data:{"a":"1"},handler:"h"});
        if (params != null) {
            JsonObject obj = new JsonObject();
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                obj.addProperty(entry.getKey(), entry.getValue());
            }
            builder.append("data:");
            builder.append(obj.toString());
            builder.append(",");
        }
        builder.append("handler:");
        builder.append(new Gson().toJson(handlerCode));
        builder.append("});");
        return builder.toString();
    }

    /**
     * 构建：MPJs.postMessage，params 的值原样拼接
     */
    public static String buildPostMessageFlat(String handlerCode,
                                              @Nullable HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.postMessage({");
        if (params != null) {
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // Keys and values are pasted as source, so values must be valid literals:
                // {local:"2"} gives javascript:MPJs.postMessage({local:2,handler:"h"}); and
                // handler always follows the last comma.
                builder.append(entry.getKey());
                builder.append(":");
                builder.append(entry.getValue());
                builder.append(",");
            }
        }

        builder.append("handler:");
        builder.append(new Gson().toJson(handlerCode));
        builder.append("});");
        return builder.toString();
    }

    /**
     * 构建：提示前台是否可以回退
     */
    public static String buildCanGoBackEvent(String eventName, boolean canGoBack) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.dispatchEvent(");
        // The name is single-quoted without escaping, so it must not contain a quote; ("e", true)
        // gives javascript:MPJs.dispatchEvent('e',{canGoBack:1});
        builder.append("'" + eventName + "'");
        builder.append(",");
        builder.append("{canGoBack:");
        builder.append(canGoBack ? 1 : 0);
        builder.append("})");
        builder.append(";");
        return builder.toString();
    }


    public static String buildDispatchEvent(String eventName, Object params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.dispatchEvent(");
        builder.append("'" + eventName + "'");
        builder.append(",");
        // Null params serialize as null; if Gson throws, an empty object is sent instead.
        try {
            String json = new Gson().toJson(params);
            builder.append(json);
        } catch (Exception e) {
            e.printStackTrace();
            builder.append("{}");
        }
        builder.append(")");
        builder.append(";");
        return builder.toString();
    }


    /**
     * 构建：_update_ 事件
     */
    public static String buildUpdateEvent() {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.dispatchEvent(");
        builder.append("'_update_'");
        builder.append(",");
        builder.append("{access_token");
        builder.append(":");
        // Token and language are read at call time and single-quoted, while the platform code goes
        // in unquoted as a raw value.
        builder.append("'" + TokenStore.getToken() + "'");
        builder.append(", local");
        builder.append(":");
        builder.append(DeviceUtils2.getPlatformCode());
        builder.append(", language");
        builder.append(": ");
        builder.append("'" + DeviceUtils2.getLanguageTag() + "'");
        builder.append("});");
        return builder.toString();
    }


    /**
     * Has no javascript: prefix: an immediately invoked function returning a JSON string of
     * og:title, og:description, og:image and og:url as title, description, image and link, e.g.
     * {"title":"A"}, or {} when none match; a later tag overwrites an earlier one.
     */
    public static String buildMetaScript() {
        StringBuilder builder = new StringBuilder();
        // 形成匿名函数
        builder.append("(");
        builder.append("function(){");
        // 声明变量
        builder.append("var i, metaFields = document.getElementsByTagName(\"meta\"), result = {};");
        // 遍历metas
        builder.append("for (i = 0; i< metaFields.length; i++) {");
        builder.append("var s = metaFields[i].getAttribute('property');");
        // 判断property
        builder.append("switch (s) {");
        builder.append("case 'og:title':");
        builder.append("result['title'] = metaFields[i].content;");
        builder.append("break;");
        builder.append("case 'og:description':");
        builder.append("result['description'] = metaFields[i].content;");
        builder.append("break;");
        builder.append("case 'og:image':");
        builder.append("result['image'] = metaFields[i].content;");
        builder.append("break;");
        builder.append("case 'og:url':");
        builder.append("result['link'] = metaFields[i].content;");
        builder.append("break;");
        builder.append("default:");
        builder.append("break;");
        builder.append("}");
        builder.append("}");
        // 将结果以JSON形式拼接返回
        builder.append(" return JSON.stringify(result);");
        builder.append("}");
        builder.append(")");
        builder.append("()");
        return builder.toString();
    }

}
