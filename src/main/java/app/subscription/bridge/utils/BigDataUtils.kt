package app.subscription.bridge.utils

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The "big data" a web page hands over for the order's tracking: a flat JSON object of strings. */
object BigDataUtils {

    /** Its keys and values (nested values as their JSON text), or null when it is no JSON object. */
    @JvmStatic
    fun parseBigData(bigData: String): ConcurrentHashMap<String, String>? = try {
        val json = JSONObject(bigData)
        val map = ConcurrentHashMap<String, String>()
        for (key in json.keys()) {
            map[key] = json.opt(key)?.toString() ?: ""
        }
        map
    } catch (e: Exception) {
        null
    }
}
