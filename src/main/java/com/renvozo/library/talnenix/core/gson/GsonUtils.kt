package com.renvozo.library.talnenix.core.gson

import com.google.gson.Gson

/** The SDK's one Gson, and parsing that yields null instead of throwing on bad JSON. */
object GsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun gson(): Gson = gson

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? = gson.fromJson(json, type)

    @JvmStatic
    fun <T> safeParse(json: String?, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: Exception) {
        null
    }
}
