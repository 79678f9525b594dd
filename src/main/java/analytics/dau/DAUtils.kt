/*
 * Encodes analytics field values into a PayloadWriter stream, each one led by a presence tag. Tag
 * 0 alone stands for an absent, empty, non-positive or unparseable value, and tag 1 followed by
 * the value is written otherwise. Arrays are framed by beginArray, a count, beginItem per element
 * and endArray. Objects are framed the same way with beginObject and endObject, and each entry is
 * written as a key string then a value string. The functions share no state, so the caller fixes
 * field order by the order of its calls.
 */
package analytics.dau

import android.text.TextUtils
import androidx.annotation.RestrictTo
import app.log.Logger2
import app.device.info.JsonBuilder
import crypto.rsa.PayloadWriter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object DAUtils {

    /**
     * ab codes encoder：写入version及ab_codes中每项的code、count
     *
     * @param encoder payload writer
     * @param abCodes json string
     */
    @JvmStatic
    fun encodeAbCodes(encoder: PayloadWriter, abCodes: String?) {
        val json = if (TextUtils.isEmpty(abCodes)) null else JsonBuilder.wrap(abCodes!!)
        // Valid input writes two tags: tag 1 with the version string, then a second tag for the
        // code list. Blank input or an empty JSON object writes a single tag 0 instead.
        if (json != null && json.get().length() > 0) {
            encoder.writeTag(1)
            val version = json.getString("version", "")
            encoder.writeString(version)
            val codes: MutableList<IntArray?> = ArrayList()
            try {
                val array = json.get().getJSONArray("ab_codes")
                val length = array.length()
                for (i in 0 until length) {
                    // A malformed entry, such as one without count, is logged and skipped. The
                    // written count therefore covers only entries where both integers parsed.
                    try {
                        val item = array.getJSONObject(i)
                        codes.add(intArrayOf(item.getInt("code"), item.getInt("count")))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // If ab_codes was missing or not an array, codes stays empty and the second tag is 0,
            // while the version is still written.
            val codesCount = codes.size
            if (codesCount > 0) {
                encoder.writeTag(1)
                encoder.beginArray()
                encoder.writeCount(codesCount)
                for (i in 0 until codesCount) {
                    val item = codes[i]
                    encoder.beginItem()
                    encoder.writeInt(item!![0])
                    encoder.writeInt(item[1])
                }
                encoder.endArray()
            } else {
                encoder.writeTag(0)
            }
        } else {
            encoder.writeTag(0)
        }
    }

    /**
     * 将形如"[1, 2, 3]"的字符串编码为int数组
     *
     * @param encoder payload writer
     * @param values  int list string
     */
    @JvmStatic
    fun encodeIntValues(encoder: PayloadWriter, values: String) {
        val cpus = if (TextUtils.isEmpty(values)) {
            null
        } else run {
            // Brackets and spaces are stripped and the rest is split on commas, so "[1, 2, 3]"
            // becomes "1", "2", "3". Trailing empty pieces left by a final comma are dropped.
            val removeBrackets = values.replace("[", "").replace("]", "")
            val removeSpace = removeBrackets.replace(" ", "")
            val cpu = removeSpace.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Input "[]" leaves no pieces, so cpus is null and only tag 0 is written.
            if (cpu.isNotEmpty()) {
                val integer = IntArray(cpu.size)
                for (ci in cpu.indices) {
                    // A piece that is not an integer keeps the slot value 0 instead of being
                    // removed. "[1,x,3]" therefore encodes as 1, 0, 3, and the count equals the
                    // number of pieces.
                    try {
                        val cv = cpu[ci].toInt()
                        integer[ci] = cv
                    } catch (ignored: Exception) {
                        // ignore
                    }
                }
                integer
            } else {
                null
            }
        }
        if (cpus == null) {
            encoder.writeTag(0)
        } else {
            encoder.writeTag(1)
            encoder.beginArray()
            encoder.writeCount(cpus.size)
            for (item in cpus) {
                encoder.beginItem()
                encoder.writeInt(item)
            }
            encoder.endArray()
        }
    }


    /**
     * double value encoder
     *
     * @param encoder payload encoder
     * @param d       double value
     */
    @JvmStatic
    fun encodeDouble(encoder: PayloadWriter, d: Double) {
        // Zero and negative values write tag 0 alone, the same as an absent value. NaN fails the
        // comparison and is written with tag 1.
        if (d <= 0.0) {
            encoder.writeTag(0)
        } else {
            encoder.writeTag(1)
            encoder.writeDouble(d)
        }
    }

    /**
     * json array encoder
     *
     *
     * 将json array encode为array
     *
     * @param encoder   payload write
     * @param jsonArray json array string
     */
    @JvmStatic
    fun encodeJsonArray(encoder: PayloadWriter, jsonArray: String?) {
        try {
            if (jsonArray == null || jsonArray.isEmpty()) {
                encoder.writeTag(0)
                return
            }
            // Malformed input is logged here and written as tag 0.
            val array = try {
                JSONArray(jsonArray)
            } catch (e: JSONException) {
                Logger2.error("DAUtils", "", e)
                encoder.writeTag(0)
                return
            }
            val length = array.length()
            if (length <= 0) {
                encoder.writeTag(0)
                return
            }
            encoder.writeTag(1)
            encoder.beginArray()
            val itemCount = array.length()
            encoder.writeCount(itemCount)
            for (i in 0 until itemCount) {
                var item: JSONObject?
                item = try {
                    array.getJSONObject(i)
                } catch (e: JSONException) {
                    val placeholder = JSONObject()
                    placeholder.put("e", "parse")
                    placeholder
                }
                if (item != null) {
                    encoder.beginItem()
                    // An empty object still gets beginItem but no beginObject block, so that item
                    // has no object body.
                    if (item.length() > 0) {
                        encoder.beginObject()
                        val itemsCount = item.length()
                        encoder.writeCount(itemsCount)
                        val itemKeys = item.keys()
                        while (itemKeys.hasNext()) {
                            val itemKey = itemKeys.next()
                            encoder.beginItem()
                            encoder.writeString(itemKey)
                            // A value that getString cannot return is written as an empty string,
                            // which keeps each key paired with one value.
                            try {
                                val itemValue = item.getString(itemKey)
                                encoder.writeString(itemValue)
                            } catch (e: JSONException) {
                                encoder.writeString("")
                            }
                        }
                        encoder.endObject()
                    }
                }
            }
            encoder.endArray()
        } catch (e: JSONException) {
            Logger2.error("DAUtils", "", e)
        }
    }

    /**
     * Long 型数据的Encoder
     *
     * @param encoder payload
     * @param l       long
     */
    @JvmStatic
    fun encodeLong(encoder: PayloadWriter, l: Long) {
        // As in encodeDouble, zero and negative values write only tag 0.
        if (l <= 0L) {
            encoder.writeTag(0)
        } else {
            encoder.writeTag(1)
            encoder.writeLong(l)
        }
    }

    /**
     * string encoder
     *
     * @param encoder payload encoder
     * @param value   string value
     */
    @JvmStatic
    fun encodeString(encoder: PayloadWriter, value: String?) {
        // Null and empty strings both write tag 0.
        if (TextUtils.isEmpty(value)) {
            encoder.writeTag(0)
        } else {
            encoder.writeTag(1)
            encoder.writeString(value!!)
        }
    }

    /**
     * json object encoder
     *
     * @param encoder    payload writer
     * @param jsonObject json string
     */
    @JvmStatic
    fun encodeJsonObject(encoder: PayloadWriter, jsonObject: String?) {
        val json = if (TextUtils.isEmpty(jsonObject)) null else JsonBuilder.wrap(jsonObject!!)
        // Blank input and an empty object both write tag 0.
        if (json == null || json.get().length() <= 0) {
            encoder.writeTag(0)
        } else {
            encoder.writeTag(1)
            encoder.beginObject()
            val length = json.get().length()
            encoder.writeCount(length)
            val keys = json.get().keys()
            while (keys.hasNext()) {
                val key = keys.next()
                encoder.beginItem()
                encoder.writeString(key)
                // getString is called with an empty default, so each key is followed by exactly
                // one value string.
                val value = json.getString(key, "")
                encoder.writeString(value)
            }
            encoder.endObject()
        }
    }

    /**
     * optional为正时按json object编码，否则写入空标记
     */
    @JvmStatic
    fun encodeOptionalJson(encoder: PayloadWriter, optional: Int, jsonObject: String?) {
        if (optional > 0) {
            encodeJsonObject(encoder, jsonObject)
        } else {
            encoder.writeTag(0)
        }
    }
}
