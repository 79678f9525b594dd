/*
 * Turns a JSON value into a flat string-to-string map for Gson. An object gives a LinkedTreeMap of
 * its primitive members in their order. Anything else gives null, and so does any exception caught
 * while reading: empty or "null" text, other primitives, arrays and JSON null.
 */
package com.renvozo.finance.data.http.gsonadapter;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class MapDefaultAdapter implements JsonDeserializer<Map> {

    @Override
    public Map deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        try{
            if (jsonElement.isJsonPrimitive()) {
                String primitive = jsonElement.getAsString();
                if(TextUtils.isEmpty(primitive) || "null".equalsIgnoreCase(primitive)){
                    return null;
                }
            }else if (jsonElement.isJsonObject()) {// 如果是Json对象
                Set<Map.Entry<String, JsonElement>> entrySet = ((JsonObject) jsonElement).entrySet();
                Map<String, String> map = new LinkedTreeMap<>();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    // 只保留值为基本类型的键
                    if (entry.getValue().isJsonPrimitive()) {
                        // getAsString turns numbers and booleans into text, so
                        // {"a":1,"b":true,"c":{"d":2}} becomes {a="1", b="true"}; nested objects,
                        // arrays and null members are dropped.
                        map.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                return map;
            }
        }catch (Exception e){

        }
        return null;
    }
}
