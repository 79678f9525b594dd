/*
 * Turns JSON text into Cpu records and JSON arrays into string lists. parseCpuInfo expects a
 * top-level array of objects; malformed JSON or a non-object element throws JSONException to the
 * caller.
 */
@file:JvmName("CpuInfoParser")

package cpu.loader

import cpu.info.Cpu
import org.json.JSONArray

internal fun parseCpuInfo(jsonData: String): List<Cpu> {
    val jsonArray = JSONArray(jsonData)
    val array = ArrayList<Cpu>(jsonArray.length())
    for (i in 0 until jsonArray.length()) {
        val jsonObj = jsonArray.getJSONObject(i)
        // Missing keys or values of another JSON type fall back to the Cpu defaults, e.g. "level":
        // "8" as a string yields 4.
        val brand = jsonObj.opt("brand") as? String ?: ""
        val major = jsonObj.opt("major") as? String ?: ""
        val minor = jsonObj.opt("minor") as? String ?: ""
        val coreNum = jsonObj.opt("level") as? Int ?: 4
        // The JSON key cpu_product fills the product field.
        val cpuProduct = jsonObj.opt("cpu_product") as? String ?: ""
        array.add(Cpu(brand, major, minor, cpuProduct, coreNum))
    }
    return array
}

internal fun parseStringArray(array: JSONArray): List<String> {
    val strings = ArrayList<String>(array.length())
    for (i in 0 until array.length()) {
        strings.add(array.getString(i))
    }
    return strings
}
