/*
 * Reads a JSON int leniently: a missing, empty or non-digit value, such as "-5", "3.5" or "abc",
 * becomes 0 instead of failing; serialization writes the value unchanged.
 */
package com.renvozo.dalvovia.network.gsonadapter

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

class IntDefaultAdapter : JsonDeserializer<Int>, JsonSerializer<Int>
{

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Int
    {
        try
        {
            val text = json?.asString ?: return 0
            if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) return 0
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        try
        {
            // Digit-only text that does not fit an int, such as "99999999999" sent as a string,
            // makes asInt throw and is reported as JsonSyntaxException.
            return json?.asInt ?: 0
        }
        catch (e: NumberFormatException)
        {
            throw JsonSyntaxException(e)
        }
    }

    override fun serialize(src: Int?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement
    {
        return JsonPrimitive(src)
    }
}
