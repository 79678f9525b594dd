/*
 * Gson adapter for Integer. Reading goes through the element's string form, so empty text and the
 * word null give 0 and anything else is parsed as an int; writing wraps the value as a JSON
 * number.
 */
package com.renvozo.pay.internal.network.gsonadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads an int that the server may send empty or as text: "" and "null" read as 0.
 */
public class IntegerDefaultAdapter implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            String text = json.getAsString();
            if (text.isEmpty() || "null".equals(text)) return 0;
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
