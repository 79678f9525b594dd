/*
 * Reads a JSON boolean leniently: the text "0" or "null" gives false and a positive integer gives
 * true. Anything else goes to Boolean.parseBoolean, which is true only for "true" in any case.
 */
package com.renvozo.dalvovia.network.gsonadapter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import java.lang.reflect.Type

class BooleanDefaultAdapter : JsonSerializer<Boolean>, JsonDeserializer<Boolean>
{
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Boolean
    {
        try
        {
            if (json?.asString.equals("0") || json?.asString.equals("null")) return false
            // Non-numeric text such as "yes" throws here, is printed and falls through; "-1" is
            // not above zero and ends as false.
            if (json?.asString?.toInt()!! > 0) return true
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        try
        {
            return java.lang.Boolean.parseBoolean(json?.asString ?: null)
        }
        catch (e: NumberFormatException)
        {
            throw JsonSyntaxException(e)
        }
    }

    override fun serialize(src: Boolean?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement
    {
        return JsonPrimitive(src)
    }
}
