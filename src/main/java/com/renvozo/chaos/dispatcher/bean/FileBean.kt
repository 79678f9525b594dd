/*
 * Value holder for one file entry: name, codec, resolution and bitrate. parse and encode use the
 * same four JSON keys, so encode output parses back into an equal set of fields. copyForm
 * overwrites all four fields from another bean.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

@Keep
class FileBean() : Serializable {

    var filename: String? = null
    var codec: String? = null
    var resolution = 0
    var bitrate = 0

    constructor(filename: String, codec: String, resolution: Int, bitrate: Int) : this() {
        this.filename = filename
        this.codec = codec
        this.resolution = resolution
        this.bitrate = bitrate
    }

    fun copyForm(bean: FileBean) {
        filename = bean.filename
        codec = bean.codec
        resolution = bean.resolution
        bitrate = bean.bitrate
    }

    fun encode(): JSONObject {
        val jsonObject = JSONObject()

        try {

            // org.json's put removes the key when the value is null, so a null filename or codec
            // is left out of the output.
            jsonObject.put(FIELD_FILENAME, filename)
            jsonObject.put(FIELD_CODEC, codec)
            jsonObject.put(FIELD_RESOLUTION, resolution)
            jsonObject.put(FIELD_BITRATE, bitrate)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    override fun toString(): String {
        return "{filename = $filename, codec = $codec, resolution = $resolution, bitrate = $bitrate}"
    }

    companion object {
        private const val FIELD_FILENAME = "filename"

        private const val FIELD_CODEC = "codec"

        private const val FIELD_RESOLUTION = "resolution"

        private const val FIELD_BITRATE = "bitrate"

        fun parse(jsonObject: JSONObject): FileBean {

            // Missing keys become "" or 0, and optInt also coerces numeric strings such as "720"
            // to 720, so parse never returns null.
            val fileName: String = jsonObject.optString(FIELD_FILENAME)
            val codecName: String = jsonObject.optString(FIELD_CODEC)
            val resolutionName: Int = jsonObject.optInt(FIELD_RESOLUTION)
            val bitrateName: Int = jsonObject.optInt(FIELD_BITRATE)

            return FileBean(fileName, codecName, resolutionName, bitrateName)
        }
    }
}
