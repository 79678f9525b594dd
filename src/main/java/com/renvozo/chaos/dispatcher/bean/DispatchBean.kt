/*
 * Turns a dispatch JSON response into one bean holding URL entries and file entries. The string
 * parse takes the first top-level key, uses it as the source URL and passes its object to the
 * JSONObject parse, which builds the UrlBean and FileBean arrays. A result exists only when a
 * non-empty urls array is present. The bean is Serializable, but optimalFile is transient and
 * never set by either parse.
 */
package com.renvozo.chaos.dispatcher.bean

import androidx.annotation.Keep

import java.io.Serializable
import java.util.LinkedList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 解析返回值，包含 gslb的url集合 和 对应的 资源 文件ID以及编码数据集合
 */
@Keep
class DispatchBean() : Serializable {

    var sourceUrl: String? = null

    var urls: Array<UrlBean>? = null

    var files: Array<FileBean>? = null

    /**
     * Java serialization skips this field, so it is null after deserialization.
     */
    @Transient
    var optimalFile: FileBean? = null

    companion object : Serializable {

        const val FIELD_URLS = "urls"

        const val FIELD_FILES = "files"

        @JvmStatic
        fun parse(jsonObject: JSONObject?, sourceUrl: String): DispatchBean? {

            jsonObject?.let {

                val urlArr: JSONArray? = it.optJSONArray(FIELD_URLS)

                urlArr?.let { urlsJsonArray ->

                    if (urlsJsonArray.length() != 0) {
                        val urlList: MutableList<UrlBean> = LinkedList<UrlBean>()

                        for (i in 0 until urlsJsonArray.length()) {

                            // Entries that are not JSON objects are skipped.
                            val urlJson = urlsJsonArray.optJSONObject(i) ?: continue
                            val urlBean = UrlBean.parse(urlJson)

                            // A null bean means its url failed URI validation, so that entry is
                            // dropped.
                            urlBean?.apply {
                                if (url_prefix != null) {
                                    urlList.add(this)
                                }
                            }
                        }

                        // A missing files array yields an empty files array, not null.
                        val jsonfiles = it.optJSONArray(FIELD_FILES)

                        var fileList = arrayListOf<FileBean>()

                        jsonfiles?.let { filesJsonArray ->
                            for (i in 0 until filesJsonArray.length()) {
                                val fileJson = filesJsonArray.optJSONObject(i) ?: continue
                                val fileBean = FileBean.parse(fileJson)
                                fileList.add(fileBean)
                            }
                        }

                        val array: Array<UrlBean> = urlList.toTypedArray()
                        val filesArr: Array<FileBean> = fileList.toTypedArray()

                        return DispatchBean(sourceUrl, array, filesArr)
                    }
                }
            }

            return null
        }


        @JvmStatic
        fun parse(json: String, sourceUrl: String): DispatchBean? {
            try {
                val jsonObj = JSONObject(json)

                // Only the first key the iterator yields is used. For {"host/a": {...}} the bean's
                // sourceUrl becomes "host/a" and the argument is discarded; an object with no keys
                // leads to a null result.
                var key = sourceUrl

                jsonObj.keys().apply {
                    if (hasNext()) {
                        key = next()
                    }
                }

                val value: JSONObject? = jsonObj.optJSONObject(key)

                return parse(value, key)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }

    constructor(sourceUrl: String, urls: Array<UrlBean>, files: Array<FileBean>) : this() {
        this.sourceUrl = sourceUrl
        this.urls = urls
        this.files = files
    }

    /**
     * Output looks like [{url = ...},{...}] , files=[{...}] , optimalFile=null, without the
     * sourceUrl.
     */
    override fun toString(): String {
        var bodyString = "["
        urls?.let {
            for (i in it.indices) {
                bodyString += ("{" + it[i].toString() + "}")
                if (i < it.size - 1) {
                    bodyString += ","
                }
            }
        }
        bodyString += "] , files=["

        files?.let {
            for (i in it.indices) {
                bodyString += ("{" + it[i].toString() + "}")
                if (i < it.size - 1) {
                    bodyString += ","
                }
            }
        }

        bodyString += "] , optimalFile=" + optimalFile
        return bodyString
    }

}
