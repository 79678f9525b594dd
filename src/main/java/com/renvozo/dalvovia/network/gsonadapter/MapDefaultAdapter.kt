/*
 * Turns a JSON object into a flat string map that keeps key order; every other input, and any
 * exception, yields null.
 */
package com.renvozo.dalvovia.network.gsonadapter

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.lang.reflect.Type

class MapDefaultAdapter : JsonDeserializer<Map<Any, Any>>
{

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Map<Any, Any>?
    {
        try
        {
            if (json?.isJsonPrimitive ?: false)
            {
                val value = json?.asString ?: ""

                if (TextUtils.isEmpty(value) || "null".equals(value, ignoreCase = true)) return null
            }
            else if (json?.isJsonObject ?: false)
            {
                val jsonObject = json?.asJsonObject
                val entrySet = jsonObject?.entrySet()
                val map = LinkedTreeMap<Any, Any>()
                entrySet?.forEach {
                    val (key, value) = it
                    // Only primitive values are kept, as text: {"a":1,"b":{"c":2},"d":null} gives
                    // {a="1"}, since nested objects, arrays and JSON null are skipped.
                    if (value.isJsonPrimitive)
                    {
                        map[key] = value.asString
                    }
                }

                return map
            }

            // Non-empty primitives and arrays also end here.
            return null

        }
        catch (e: Exception)
        {
            return null
        }

    }
}
